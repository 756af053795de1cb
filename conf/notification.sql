-- Mail servers (ID 1 the primary, ID 2 the secondary one used when the primary does not answer), the interfaces and switch ports whose up/down alarms are not notified (by ifIndex), and the service desk that ticket mails go to.
CREATE TABLE IF NOT EXISTS MailServerSettings (
  ID INT NOT NULL PRIMARY KEY,
  MAILSERVERNAME VARCHAR(100) NOT NULL,
  MAILSERVERPORT VARCHAR(10) NOT NULL,
  EMAILID VARCHAR(100),
  MAILUSERNAME VARCHAR(100),
  MAILPASSWORD VARCHAR(100)
);
CREATE TABLE IF NOT EXISTS NotNotifiedInterfaces (
  DEVICE VARCHAR(100) NOT NULL,
  TYPE VARCHAR(10) NOT NULL,
  IFINDEX VARCHAR(20) NOT NULL,
  PRIMARY KEY (DEVICE, TYPE, IFINDEX),
  FOREIGN KEY (DEVICE) REFERENCES ManagedObject (name) ON DELETE CASCADE
);
CREATE TABLE IF NOT EXISTS SERVICEDESK_CONFIG (
  TO_EMAIL VARCHAR(255),
  FROM_EMAIL VARCHAR(255)
);
