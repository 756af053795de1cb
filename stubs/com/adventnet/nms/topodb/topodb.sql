-- Tables of the topology database stand-in: one table per object class, keyed by the object name; an object has a row in the table of each class of its hierarchy.
-- Columns are named as the object properties; MANAGED and the other flags hold 'true'/'false'.
CREATE TABLE IF NOT EXISTS ManagedObject (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  classname VARCHAR(200),
  displayName VARCHAR(200),
  type VARCHAR(100),
  status INT,
  managed VARCHAR(5),
  isGroup VARCHAR(5),
  groupNames TEXT,
  groupMembers TEXT,
  parentKey VARCHAR(100),
  tester VARCHAR(50),
  uClass VARCHAR(200),
  pollInterval INT,
  statusPollEnabled VARCHAR(5)
);
CREATE TABLE IF NOT EXISTS TopoObject (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  ipAddress VARCHAR(50),
  netmask VARCHAR(50),
  parentNet VARCHAR(100),
  isDHCP VARCHAR(5),
  hostNetmask VARCHAR(50),
  isSNMP VARCHAR(5),
  isRouter VARCHAR(5),
  version VARCHAR(10),
  snmpport INT,
  community VARCHAR(100),
  writeCommunity VARCHAR(100),
  userName VARCHAR(100),
  contextName VARCHAR(100),
  sysName VARCHAR(200),
  sysDescr TEXT,
  sysOID VARCHAR(200),
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS Node (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  ipaddrs TEXT,
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS IpAddress (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  parentNode VARCHAR(100),
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS SnmpInterface (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  ifIndex INT,
  ifDescr VARCHAR(200),
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS InetService (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  interfaceName VARCHAR(100),
  targetAddress VARCHAR(50),
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS TL1Node (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  tl1type VARCHAR(50),
  tl1port VARCHAR(10),
  connectionHandler VARCHAR(200),
  sessionId VARCHAR(100),
  APPEND_FRONT VARCHAR(100),
  APPEND_END VARCHAR(100),
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
