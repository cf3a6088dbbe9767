-- Example data for the Cyderix server stand-in that start.sh starts: agency DEMO, user ADMIN, password admin.
INSERT INTO USERS VALUES ('DEMO', 'ADMIN', 'admin');
INSERT INTO REVT_AGENCY_SCRIPT VALUES
 ('DEMO', 'IDE', 'IDE', FILE_READ('src/main/resources/cyderix/remote/emse/IDE.js', 'UTF-8'), 'ADMIN', LOCALTIMESTAMP),
 ('DEMO', 'INCLUDES_CUSTOM', 'Custom functions', 'function hello() { aa.print("hello"); }', 'ADMIN', LOCALTIMESTAMP),
 ('DEMO', 'ASA:Building/Permit/Residential/New', 'After application', 'hello();', 'ADMIN', LOCALTIMESTAMP);
INSERT INTO MODULES VALUES ('DEMO', 'Building');
INSERT INTO RECORD_TYPES (SERV_PROV_CODE, MODULE_NAME, R1_PER_TYPE, R1_PER_SUB_TYPE, R1_PER_CATEGORY, ALIAS, ASI_GROUP, PAGEFLOW_CODE, ENABLED) VALUES
 ('DEMO', 'Building', 'Permit', 'Residential', 'New', 'Home Permit', 'BLD_GRP', 'PF_BLD', 'Y');
INSERT INTO ASI_TABLES VALUES ('DEMO', 'BLD_GRP', -1, 'GENERAL', 1), ('DEMO', 'BLD_GRP', -2, 'CONTRACTORS', 1);
INSERT INTO ASI_FIELDS VALUES ('DEMO', 'BLD_GRP', -1, 'GENERAL', 'Floors', 'Floors', 1),
 ('DEMO', 'BLD_GRP', -2, 'CONTRACTORS', 'Name', 'Name', 1);
INSERT INTO PAGE_FLOW_PAGES VALUES ('DEMO', 'PF_BLD', 'Details', 1, 'Owner', 1, NULL, NULL, NULL);
INSERT INTO EXPRESSIONS VALUES ('DEMO', 'EXP_FLOORS', 'R1', 'BLD_GRP', '-1', 'ASI', 'Building/Permit/Residential/New', 'A',
 'onSubmit', 'Manual', '1', 'var floors = 1;', '[]', 'ADMIN', LOCALTIMESTAMP);
INSERT INTO EVENTS VALUES ('DEMO', 'ApplicationSubmitBefore', 'ASB'), ('DEMO', 'ApplicationSubmitAfter', 'ASA'),
 ('DEMO', 'ApplicationSpecificInfoUpdateAfter', 'ASIUA'), ('DEMO', 'WorkflowTaskUpdateAfter', 'WTUA');
INSERT INTO SERVER_LOG VALUES ('DEMO', 1, 'INFO', 'INCLUDES_CUSTOM', LOCALTIMESTAMP, 'http-1', 'Script loaded', ''),
 ('DEMO', 2, 'ERROR', 'ASA:Building/Permit/Residential/New', LOCALTIMESTAMP, 'http-2', 'ReferenceError: hello is not defined', 'at line 1');
INSERT INTO RECORDS VALUES ('DEMO', 'BLD-0001', 'Building', 'Permit', 'Residential', 'New'),
 ('DEMO', 'BLD-0002', 'Building', 'Permit', 'Residential', 'New');
INSERT INTO ASIT_VALUES VALUES ('DEMO', 'BLD-0001', 'CONTRACTORS', 1, 'Name', 'Acme');
