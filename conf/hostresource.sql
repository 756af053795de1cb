-- Host-resource monitoring settings of the devices: the login used to read their resources.
CREATE TABLE IF NOT EXISTS HostResourceDetails (
  NAME VARCHAR(100) NOT NULL PRIMARY KEY,
  USERNAME VARCHAR(100),
  PASSWORD VARCHAR(100)
);
