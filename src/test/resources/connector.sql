-- Data of the Cyderix server stand-in for the connector tests. Agency NOIDE has no IDE script.
INSERT INTO USERS VALUES ('AGY', 'ADMIN', 'secret'), ('NOIDE', 'ADMIN', 'secret');
INSERT INTO REVT_AGENCY_SCRIPT VALUES
 ('AGY', 'IDE', 'IDE', FILE_READ('src/main/resources/cyderix/remote/emse/IDE.js', 'UTF-8'), 'ADMIN', TIMESTAMP '2024-01-01 10:00:00'),
 ('AGY', 'LIB_A', 'Library A', 'function a() {}', 'JANE', TIMESTAMP '2024-02-03 04:05:06');
INSERT INTO MODULES VALUES ('AGY', 'Building'), ('AGY', 'Licenses');
INSERT INTO RECORD_TYPES (SERV_PROV_CODE, MODULE_NAME, R1_PER_TYPE, R1_PER_SUB_TYPE, R1_PER_CATEGORY, ALIAS, ASI_GROUP, PAGEFLOW_CODE, ENABLED) VALUES
 ('AGY', 'Building', 'Permit', 'Residential', 'New', 'Home Permit', 'BLD_GRP', 'PF_BLD', 'Y'),
 ('AGY', 'Building', 'Permit', 'Old', 'NA', 'Retired', 'BLD_GRP', NULL, 'N'),
 ('AGY', 'Licenses', 'Business', 'Shop', 'New', 'Shop', NULL, NULL, 'Y');
INSERT INTO ASI_TABLES VALUES ('AGY', 'BLD_GRP', -1, 'GENERAL', 1), ('AGY', 'BLD_GRP', -2, 'CONTRACTORS', 1);
INSERT INTO ASI_FIELDS VALUES ('AGY', 'BLD_GRP', -1, 'GENERAL', 'Area', 'Area (sqft)', 2),
 ('AGY', 'BLD_GRP', -1, 'GENERAL', 'Floors', 'Floors', 1), ('AGY', 'BLD_GRP', -2, 'CONTRACTORS', 'Name', 'Name', 1);
INSERT INTO PAGE_FLOW_PAGES VALUES ('AGY', 'PF_BLD', 'Details', 1, 'Owner', 1, 'PF_LOAD', NULL, NULL),
 ('AGY', 'PF_BLD', 'Details', 1, 'Site', 2, NULL, NULL, NULL), ('AGY', 'PF_BLD', 'Review', 2, 'Summary', 1, NULL, NULL, NULL);
INSERT INTO EXPRESSIONS VALUES ('AGY', 'EXP_AREA', 'R1', 'BLD_GRP', '-1', 'ASI', 'Building/Permit/Residential/New', 'A',
 'onSubmit', 'Manual', '2', 'var x = 1;', '[{"name":"Area"}]', 'JANE', TIMESTAMP '2024-03-04 05:06:07'),
 ('AGY', 'EXP_OLD', NULL, 'BLD_GRP', '-1', 'ASI', NULL, 'I', NULL, NULL, '1', '', NULL, 'JANE', TIMESTAMP '2024-03-04 05:06:07');
INSERT INTO MASTER_SCRIPTS VALUES ('AGY', 'INCLUDES_MASTER', '3', 'function v3() {}', 'JANE', TIMESTAMP '2024-01-02 00:00:00'),
 ('AGY', 'INCLUDES_MASTER', '4', 'function v4() {}', 'JANE', TIMESTAMP '2024-05-06 00:00:00');
INSERT INTO TEMPLATES VALUES ('AGY', 'PERMIT_ISSUED', 'Sent on issue', 'Permit $$id$$ issued', 'Dear $$name$$', 'Issued $$id$$');
