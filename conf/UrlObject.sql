-- The product's URL monitors, beside their ManagedObject rows of the same name: the notification profiles, the address to check,
-- its timeout in seconds and the text its page must contain (none when empty).
CREATE TABLE IF NOT EXISTS UrlObject (
  name VARCHAR(100) NOT NULL PRIMARY KEY,
  profile TEXT,
  urlAddress VARCHAR(1000),
  timeout INT,
  matchContent VARCHAR(1000),
  FOREIGN KEY (name) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
