-- The tables of the server that the tools read or write, and the rows of a server stopped cleanly.
DROP TABLE IF EXISTS TableDetails, GlobalConfig, ServerStatus, IncomingMailServer, IncomingEWSServer, OutgoingMailServer, OutgoingEWSServer, GraphMailServer, OAuthCredential, Schedule, CustomTrustStore;
CREATE TABLE TableDetails (TABLE_ID bigint, TABLE_NAME varchar(100), CREATETABLE boolean, TABLE_ORDER int);
CREATE TABLE GlobalConfig (CATEGORY varchar(100), PARAMETER varchar(100), PARAMVALUE varchar(250));
CREATE TABLE ServerStatus (STATUS int);
CREATE TABLE IncomingMailServer (SERVERNAME varchar(100), OAUTHCREDENTIALID bigint);
CREATE TABLE IncomingEWSServer (SERVERNAME varchar(100), OAUTHCREDENTIALID bigint);
CREATE TABLE OutgoingMailServer (SERVERNAME varchar(100), OAUTHCREDENTIALID bigint);
CREATE TABLE OutgoingEWSServer (SERVERNAME varchar(100), OAUTHCREDENTIALID bigint);
CREATE TABLE GraphMailServer (SERVERNAME varchar(100), OAUTHCREDENTIALID bigint);
CREATE TABLE OAuthCredential (CREDENTIALID bigint);
CREATE TABLE Schedule (SCHEDULE_NAME varchar(100));
CREATE TABLE CustomTrustStore (MODULE_NAME varchar(100));
INSERT INTO TableDetails VALUES (1, 'GlobalConfig', true, 1), (2, 'ServerStatus', true, 2), (3, 'OAuthCredential', true, 3), (4, 'IncomingMailServer', true, 4), (5, 'IncomingEWSServer', true, 5), (6, 'OutgoingMailServer', true, 6), (7, 'OutgoingEWSServer', true, 7), (8, 'GraphMailServer', true, 8), (9, 'Schedule', true, 9), (10, 'CustomTrustStore', true, 10), (11, 'TableDetails', true, 11);
INSERT INTO GlobalConfig VALUES ('BUILDINFO', 'BUILDNUMBER', '14000'), ('BUILDTYPE', 'ISPRODUCTION', 'true');
INSERT INTO ServerStatus VALUES (3);
