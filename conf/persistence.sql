-- Configuration files already loaded by MickeyInit at server start.
CREATE TABLE IF NOT EXISTS ConfFile (
  FILEID BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  URL VARCHAR(255) NOT NULL UNIQUE
);
