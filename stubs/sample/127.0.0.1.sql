-- Sample data for the AR System stand-in: server 127.0.0.1, major version 20, so both programs read its
-- server group over JMX from the endpoints started with endpoint-127.0.0.1.properties and
-- endpoint-127.0.0.2.properties. Member 127.0.0.3 is named in their server lists but has no endpoint.
-- Load it into the database named after the server.
CREATE TABLE server_info (version_major INT);
INSERT INTO server_info VALUES (20);

CREATE TABLE servgrp_op_mstr (operation VARCHAR(80), opNum INT);
INSERT INTO servgrp_op_mstr VALUES ('Administration', 1), ('CMDB', 2);

CREATE TABLE servgrp_board (serverName VARCHAR(80), opFlags VARCHAR(80));
INSERT INTO servgrp_board VALUES ('127.0.0.1', '1;0;'), ('127.0.0.2', '0;1;');

CREATE TABLE "AR System Server Group Operation Ranking" (C731 VARCHAR(80), C732 VARCHAR(80), C733 INT);
INSERT INTO "AR System Server Group Operation Ranking" VALUES ('Administration', '127.0.0.1', 1),
  ('Administration', '127.0.0.2', 2), ('CMDB', '127.0.0.2', 1);

CREATE TABLE "AR System Configuration Setting" (C3204 VARCHAR(80), C3205 VARCHAR(80));
INSERT INTO "AR System Configuration Setting" VALUES ('JMXPort', '61500');

CREATE TABLE "Service Whiteboard" (C1434 VARCHAR(80), C1435 VARCHAR(80), C1436 VARCHAR(20));
INSERT INTO "Service Whiteboard" VALUES ('Administration', '127.0.0.1', 'Active');
