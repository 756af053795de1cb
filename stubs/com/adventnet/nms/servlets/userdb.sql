-- Users of the client login stand-in and their passwords; the framework's default user root (password public).
CREATE TABLE IF NOT EXISTS UserPasswordTable (
  USERNAME VARCHAR(50) NOT NULL PRIMARY KEY,
  PASSWORD VARCHAR(200)
);
INSERT IGNORE INTO UserPasswordTable (USERNAME, PASSWORD) VALUES ('root', 'public');
