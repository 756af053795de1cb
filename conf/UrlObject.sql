-- The product's URL monitors, beside their ManagedObject rows of the same name.
CREATE TABLE IF NOT EXISTS UrlObject (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  profile TEXT,
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
