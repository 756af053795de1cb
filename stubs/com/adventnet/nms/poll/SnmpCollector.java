// Stand-in for the poll engine's own collection of SNMP polls: a GET of the poll's OID from its agent (the node's address, snmpport and community, else the poll's), a walk of the column for a multiple poll (one value an instance, the OID's suffix such as ".2"), stored as StoreData stores them.
package com.adventnet.nms.poll;

import java.util.Vector;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;

public class SnmpCollector implements ProtocolProvider {

    public void collectData(Vector polls) {
        for (int i = 0; i < polls.size(); i++) {
            PolledData pd = (PolledData) polls.elementAt(i);
            ManagedObject mo = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName(pd.getAgent());
            TopoObject node = mo instanceof TopoObject ? (TopoObject) mo : new TopoObject();
            SnmpTarget target = new SnmpTarget();
            target.setTargetHost(node.getIpAddress() != null ? node.getIpAddress() : pd.getAgent());
            target.setTargetPort(node.getSnmpport() > 0 ? node.getSnmpport() : pd.getPort());
            target.setCommunity(node.getCommunity() != null ? node.getCommunity() : pd.getCommunity());
            target.setSnmpVersion("v2".equals(pd.getSnmpVersion()) ? 1 : 0);
            target.setObjectID(pd.getOid());
            CollectedInfo info = new CollectedInfo();
            info.setAgent(pd.getAgent());
            info.setTime(System.currentTimeMillis());
            if (pd.getIsMultiplePolledData()) {
                SnmpVarBind[][] rows = target.snmpGetAllVariableBindings();
                for (int r = 0; rows != null && r < rows.length; r++) {
                    value(info, pd, rows[r][0].getVariable().toString(), rows[r][0].getObjectID().toString().substring(new SnmpOID(pd.getOid()).toString().length()));
                }
            } else {
                value(info, pd, target.snmpGet(), pd.getInstance());
            }
            if (info.getKeys().isEmpty()) {
                System.err.println("No value of " + pd.getKey().replace('\t', ' ') + ": " + target.getErrorString());
            } else {
                new StoreData(info);
            }
        }
    }

    /** A value that is no number (or none) is left out. */
    private static void value(CollectedInfo info, PolledData pd, String value, String instance) {
        try {
            info.setValue(pd, Long.parseLong(value.trim()), instance);
        } catch (Exception e) {
        }
    }
}
