-- Data of the Cyderix server stand-in for the project, tree and wizard tests (agency PRJ).
INSERT INTO USERS VALUES ('PRJ', 'ADMIN', 'secret');
INSERT INTO REVT_AGENCY_SCRIPT VALUES
 ('PRJ', 'IDE', 'IDE', FILE_READ('src/main/resources/cyderix/remote/emse/IDE.js', 'UTF-8'), 'ADMIN', TIMESTAMP '2024-01-01 10:00:00'),
 ('PRJ', 'ASA:Building/Permit/Residential/New', 'After submit', 'aa.print("asa");', 'JANE', TIMESTAMP '2024-02-01 00:00:00'),
 ('PRJ', 'INCLUDES_CUSTOM', 'Custom library', 'function custom() {}', 'JANE', TIMESTAMP '2024-02-02 00:00:00'),
 ('PRJ', 'BATCH_NIGHTLY', 'Nightly batch', 'aa.print("batch");', 'JANE', TIMESTAMP '2024-02-03 00:00:00'),
 ('PRJ', 'PF_LOAD', 'Owner page load', 'aa.print("load");', 'JANE', TIMESTAMP '2024-02-04 00:00:00'),
 ('PRJ', 'PF_CLICK', 'Owner page click', 'aa.print("click");', 'JANE', TIMESTAMP '2024-02-05 00:00:00'),
 ('PRJ', 'MISC', 'Other script', 'function misc() { return 42; }', 'JOHN', TIMESTAMP '2024-02-06 00:00:00');
INSERT INTO MODULES VALUES ('PRJ', 'Building');
INSERT INTO RECORD_TYPES (SERV_PROV_CODE, MODULE_NAME, R1_PER_TYPE, R1_PER_SUB_TYPE, R1_PER_CATEGORY, ALIAS, RES_ID, ASI_GROUP, PAGEFLOW_CODE, ENABLED) VALUES
 ('PRJ', 'Building', 'Permit', 'Residential', 'New', 'Home Permit', 'R100', 'BLD_GRP', 'PF_BLD', 'Y');
INSERT INTO ASI_TABLES VALUES ('PRJ', 'BLD_GRP', -1, 'GENERAL', 1), ('PRJ', 'BLD_GRP', -2, 'CONTRACTORS', 1);
INSERT INTO ASI_FIELDS VALUES ('PRJ', 'BLD_GRP', -1, 'GENERAL', 'Area', 'Area (sqft)', 1),
 ('PRJ', 'BLD_GRP', -2, 'CONTRACTORS', 'Name', 'Name', 1);
INSERT INTO PAGE_FLOW_PAGES VALUES ('PRJ', 'PF_BLD', 'Details', 1, 'Owner', 1, 'PF_LOAD', 'PF_CLICK', NULL);
INSERT INTO EXPRESSIONS VALUES ('PRJ', 'A_LAST', 'R1', 'BLD_GRP', '-1', 'ASI', NULL, 'A', NULL, 'Manual', '2', 'var a = 1;', '[]', 'JANE', TIMESTAMP '2024-03-01 00:00:00'),
 ('PRJ', 'B_FIRST', 'R2', 'BLD_GRP', '-1', 'ASI', NULL, 'A', NULL, 'Manual', '1', 'var b = 1;', '[]', 'JANE', TIMESTAMP '2024-03-02 00:00:00');
INSERT INTO BATCH_JOBS VALUES ('PRJ', 'Nightly', 'BATCH_NIGHTLY', 'Daily');
INSERT INTO EVENTS VALUES ('PRJ', 'ApplicationSubmitBefore', 'ASB'), ('PRJ', 'ApplicationSubmitAfter', 'ASA'),
 ('PRJ', 'ApplicationSpecificInfoUpdateAfter', 'ASIUA'), ('PRJ', 'WorkflowTaskUpdateAfter', 'WTUA');
INSERT INTO SERVER_LOG VALUES ('PRJ', 1, 'INFO', 'MISC', TIMESTAMP '2024-04-01 09:00:00', 'http-1', 'Script MISC ran', ''),
 ('PRJ', 2, 'ERROR', 'PF_LOAD', TIMESTAMP '2024-04-01 09:05:00', 'http-2', 'ReferenceError: owner is not defined', 'at line 3');
INSERT INTO RECORDS VALUES ('PRJ', 'BLD-0001', 'Building', 'Permit', 'Residential', 'New'),
 ('PRJ', 'BLD-0002', 'Building', 'Permit', 'Residential', 'New'), ('PRJ', 'BLD-0003', 'Building', 'Permit', 'Commercial', 'New');
INSERT INTO ASIT_VALUES VALUES ('PRJ', 'BLD-0001', 'CONTRACTORS', 1, 'Name', 'Acme');
