-- Tables of the map database stand-in: the maps, their symbols (a container is a symbol with isContainer 'true') and links,
-- each symbol or link keyed by its map and its name; objName is the managed object it stands for.
CREATE TABLE IF NOT EXISTS MapDB (
  name VARCHAR(150) NOT NULL PRIMARY KEY,
  label VARCHAR(200)
);
CREATE TABLE IF NOT EXISTS MapSymbol (
  mapName VARCHAR(150) NOT NULL,
  name VARCHAR(100) NOT NULL,
  objName VARCHAR(100),
  label VARCHAR(200),
  type VARCHAR(100),
  iconName VARCHAR(100),
  status INT,
  renderingCode INT,
  isContainer VARCHAR(5),
  PRIMARY KEY (mapName, name),
  FOREIGN KEY (mapName) REFERENCES MapDB (name) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS MapLink (
  mapName VARCHAR(150) NOT NULL,
  name VARCHAR(200) NOT NULL,
  objName VARCHAR(100),
  label VARCHAR(200),
  source VARCHAR(100),
  dest VARCHAR(100),
  PRIMARY KEY (mapName, name),
  FOREIGN KEY (mapName) REFERENCES MapDB (name) ON DELETE CASCADE
);
-- The background image of a map (a path under images/), kept since the map client saves it.
ALTER TABLE MapDB ADD COLUMN IF NOT EXISTS backgroundImage VARCHAR(200);
-- The map under which a map is shown in the client's tree (the business views: BusinessView.netmap or another view).
ALTER TABLE MapDB ADD COLUMN IF NOT EXISTS parent VARCHAR(150);
-- The map under which the business views (custom maps) are added.
INSERT IGNORE INTO MapDB (name, label) VALUES ('BusinessView.netmap', 'Business Views');
