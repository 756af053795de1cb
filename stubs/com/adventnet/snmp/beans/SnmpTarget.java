// Stand-in for the framework's SNMP bean: a GET of one object or a list of them, or a walk of a subtree, through snmp4j (versions 1 and 2c; an OID without a leading dot is under .1.3.6.1.2.1).
package com.adventnet.snmp.beans;

import java.net.InetAddress;
import java.util.List;
import java.util.Vector;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.TreeEvent;
import org.snmp4j.util.TreeUtils;

public class SnmpTarget {

    private String host = "localhost";
    private int port = 161;
    private String community = "public";
    private int timeout = 5;
    private int retries = 0;
    private int version = 0;
    private String oid;
    private String[] oidList = new String[0];
    private boolean attemptPartial;
    private MibOperations mibs = new MibOperations();
    private String error;

    public void setTargetHost(String host) {
        this.host = host;
    }

    public void setTargetPort(int port) {
        this.port = port;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    /** Seconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    /** 0 = v1, 1 = v2c. */
    public void setSnmpVersion(int version) {
        this.version = version;
    }

    public void setObjectID(String oid) {
        this.oid = oid.startsWith(".") ? oid.substring(1) : "1.3.6.1.2.1." + oid;
    }

    public void setSnmpOID(SnmpOID oid) {
        setObjectID(oid.toString());
    }

    private CommunityTarget target() throws Exception {
        CommunityTarget target = new CommunityTarget(new UdpAddress(InetAddress.getByName(host), port), new OctetString(community));
        target.setVersion(version == 1 ? SnmpConstants.version2c : SnmpConstants.version1);
        target.setTimeout(timeout * 1000L);
        target.setRetries(retries);
        return target;
    }

    /** The objects under the OID, one row of one binding each, or null when the walk fails (see getErrorString). */
    public SnmpVarBind[][] snmpGetAllVariableBindings() {
        Snmp snmp = null;
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            TreeUtils walk = new TreeUtils(snmp, new DefaultPDUFactory(PDU.GETNEXT));
            Vector rows = new Vector();
            List events = walk.getSubtree(target(), new OID(oid));
            for (int i = 0; i < events.size(); i++) {
                TreeEvent event = (TreeEvent) events.get(i);
                if (event.isError()) {
                    error = event.getErrorMessage();
                    return null;
                }
                VariableBinding[] vbs = event.getVariableBindings();
                for (int j = 0; vbs != null && j < vbs.length; j++) {
                    rows.addElement(new SnmpVarBind[] {new SnmpVarBind(new SnmpOID(vbs[j].getOid().toDottedString()), new SnmpVar(vbs[j].getVariable().toString()))});
                }
            }
            error = null;
            return (SnmpVarBind[][]) rows.toArray(new SnmpVarBind[0][]);
        } catch (Exception e) {
            error = e.toString();
            return null;
        } finally {
            close(snmp);
        }
    }

    /** The value of the object, or null when the agent does not answer or lacks it (see getErrorString). */
    public String snmpGet() {
        String[] values = get(new String[] {oid});
        return values == null ? null : values[0];
    }

    public void setObjectIDList(String[] oids) {
        oidList = new String[oids.length];
        for (int i = 0; i < oids.length; i++) {
            setObjectID(oids[i]);
            oidList[i] = oid;
        }
    }

    /** With attemptPartial, a list the agent refuses as a whole is asked for object by object. */
    public void setAttemptPartial(boolean attemptPartial) {
        this.attemptPartial = attemptPartial;
    }

    /** The values of the objects of the list, null for those the agent lacks; null when it does not answer. */
    public String[] snmpGetList() {
        String[] values = get(oidList);
        if (values == null && attemptPartial && error != null && !error.startsWith("Request timed out")) {
            values = new String[oidList.length];
            for (int i = 0; i < oidList.length; i++) {
                String[] one = get(new String[] {oidList[i]});
                values[i] = one == null ? null : one[0];
            }
        }
        return values;
    }

    /** The values under the OID, one row each: [i][0] is the value. Null when the walk fails. */
    public String[][] snmpGetAllList() {
        SnmpVarBind[][] rows = snmpGetAllVariableBindings();
        if (rows == null) {
            return null;
        }
        String[][] values = new String[rows.length][1];
        for (int i = 0; i < rows.length; i++) {
            values[i][0] = rows[i][0].getVariable().toString();
        }
        return values;
    }

    /** The MIB modules; the stand-in names objects by their OIDs. */
    public MibOperations getMibOperations() {
        return mibs;
    }

    private String[] get(String[] oids) {
        Snmp snmp = null;
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            PDU pdu = version == 1 ? new PDU() : new PDUv1();
            pdu.setType(PDU.GET);
            for (int i = 0; i < oids.length; i++) {
                pdu.add(new VariableBinding(new OID(oids[i])));
            }
            ResponseEvent event = snmp.send(pdu, target());
            if (event.getResponse() == null) {
                error = "Request timed out to " + host;
                return null;
            }
            if (event.getResponse().getErrorStatus() != 0) {
                error = event.getResponse().getErrorStatusText();
                return null;
            }
            String[] values = new String[oids.length];
            error = null;
            for (int i = 0; i < oids.length; i++) {
                values[i] = text(event.getResponse().get(i).getVariable());
                error = values[i] == null ? event.getResponse().get(i).getVariable().toString() : error;
            }
            return values;
        } catch (Exception e) {
            error = e.toString();
            return null;
        } finally {
            close(snmp);
        }
    }

    /** Null for a missing object; an octet string that is not text as its hex digits. */
    private static String text(Variable value) {
        if (value instanceof Null) {
            return null;
        }
        if (value instanceof OctetString && !((OctetString) value).isPrintable()) {
            return ((OctetString) value).toHexString().replace(":", "");
        }
        return value.toString();
    }

    private static void close(Snmp snmp) {
        try {
            if (snmp != null) {
                snmp.close();
            }
        } catch (Exception e) {
        }
    }

    public String getErrorString() {
        return error;
    }

    public void releaseResources() {
    }
}
