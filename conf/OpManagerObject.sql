-- The product's device tables, one per object class, beside the topology rows (ManagedObject, TopoObject, Node) of the same name.
CREATE TABLE IF NOT EXISTS OpManagerObject (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  category VARCHAR(50),
  OS VARCHAR(100),
  profile TEXT,
  RAMSIZE INT,
  HARDDISKSIZE INT,
  dependent VARCHAR(100),
  upDependency VARCHAR(5),
  debounceCount INT,
  encoding VARCHAR(30),
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS Printer (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  deviceStatus INT,
  printerStatus INT,
  printerDetectedErrStatus INT,
  consoleDispBufferText VARCHAR(255),
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS PortObject (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  portIfIndex INT,
  portIfDescr VARCHAR(200),
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
