-- Outages of each status poll: when it went down and when it came up again (0 while it is still down), times in ms.
CREATE TABLE IF NOT EXISTS availability_statistics (
  POLLID BIGINT NOT NULL,
  INSTANCE VARCHAR(100) NOT NULL,
  DOWNTIME BIGINT NOT NULL,
  UPTIME BIGINT NOT NULL,
  KEY (POLLID, INSTANCE)
);
