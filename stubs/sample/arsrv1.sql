-- Sample data for the AR System stand-in: server arsrv1, major version 8, so both programs read its
-- server group from the server group tables. Load it into the database named after the server.
CREATE TABLE server_info (version_major INT);
INSERT INTO server_info VALUES (8);

-- opNum n is position n of a member's opFlags; operations without a number follow in name order.
CREATE TABLE servgrp_op_mstr (operation VARCHAR(80), opNum INT);
INSERT INTO servgrp_op_mstr VALUES ('Administration', 1), ('Escalation', 2), ('Archive', 3), ('CMDB', 4),
  ('Approval Server', 5), ('Normalization', -1), ('Full Text Index', -1), ('Business Rules Engine', -1);

-- Positions: Administration;Escalation;Archive;CMDB;Approval Server;Business Rules Engine;Full Text Index;Normalization
-- The Administration server's row comes after another's.
CREATE TABLE servgrp_board (serverName VARCHAR(80), opFlags VARCHAR(80));
INSERT INTO servgrp_board VALUES ('arsrv2', '0;0;1;1;1;1;0;1;'), ('arsrv1', '1;1;0;0;0;0;0;0;'), ('arsrv3', '0;0;0;0;0;0;0;0;');

-- Ranking form: 731 operation, 732 server, 733 rank (1 is the primary server)
CREATE TABLE "AR System Server Group Operation Ranking" (C731 VARCHAR(80), C732 VARCHAR(80), C733 INT);
INSERT INTO "AR System Server Group Operation Ranking" VALUES ('Administration', 'arsrv1', 1),
  ('Administration', 'arsrv2', 2), ('Escalation', 'arsrv2', 1), ('Escalation', 'arsrv1', 2), ('CMDB', 'arsrv2', 1),
  ('Archive', 'arsrv1', NULL);

-- Configuration settings: 3204 name, 3205 value
CREATE TABLE "AR System Configuration Setting" (C3204 VARCHAR(80), C3205 VARCHAR(80));
INSERT INTO "AR System Configuration Setting" VALUES ('Disable-Escalations-Global', 'T'),
  ('Disable-Archive-Global', 'F'), ('JMXPort', '61500');

-- Services: 1434 service, 1435 server, 1436 status
CREATE TABLE "Service Whiteboard" (C1434 VARCHAR(80), C1435 VARCHAR(80), C1436 VARCHAR(20));
INSERT INTO "Service Whiteboard" VALUES ('Escalation', 'arsrv2', 'Active'), ('Administration', 'arsrv2', 'Active'),
  ('Archive', 'arsrv1', 'Inactive');
