package test;

import com.adventnet.nms.topodb.ManagedObject;

/**
 * A port of a switch, named "<switch>_Port<ifIndex>", with the switch as parentKey. Its fields
 * are stored in table PortObject.
 */
public class PortObject extends ManagedObject
{
    public int getPortIfIndex()
    {
        return getInt("portIfIndex");
    }

    public String getPortIfDescr()
    {
        return get("portIfDescr");
    }
}
