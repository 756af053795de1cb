// Stand-in for the framework's data-collection settings.
package com.adventnet.nms.poll;

public interface DataCollectionConstants {

    /** SNMP timeout of data collection, in seconds. */
    int SNMP_TIMEOUT = 5;

    /** How many OIDs one SNMP request asks for at most. */
    int MAX_OIDS_IN_ONE_POLL = 20;
}
