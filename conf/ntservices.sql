-- Windows services: the definitions (display name, service name, default action when it goes down) and the services assigned to devices.
CREATE TABLE IF NOT EXISTS NTServicesDefinition (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  serviceName VARCHAR(100) NOT NULL,
  defaultAction INT
);
CREATE TABLE IF NOT EXISTS NTServices (
  deviceName VARCHAR(100) NOT NULL,
  name VARCHAR(100) NOT NULL,
  status INT,
  action INT,
  PRIMARY KEY (deviceName, name),
  FOREIGN KEY (name) REFERENCES NTServicesDefinition (name) ON DELETE CASCADE,
  FOREIGN KEY (deviceName) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
