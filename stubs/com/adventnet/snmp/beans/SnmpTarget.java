// Stand-in for the framework's SNMP bean: a GET of one object, or a walk of a subtree, through snmp4j (versions 1 and 2c; an OID without a leading dot is under .1.3.6.1.2.1).
package com.adventnet.snmp.beans;

import java.net.InetAddress;
import java.util.List;
import java.util.Vector;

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
        Snmp snmp = null;
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            CommunityTarget target = target();
            PDU pdu = version == 1 ? new PDU() : new PDUv1();
            pdu.setType(PDU.GET);
            pdu.add(new VariableBinding(new OID(oid)));
            ResponseEvent event = snmp.send(pdu, target);
            if (event.getResponse() == null) {
                error = "Request timed out to " + host;
                return null;
            }
            if (event.getResponse().getErrorStatus() != 0) {
                error = event.getResponse().getErrorStatusText();
                return null;
            }
            Variable value = event.getResponse().get(0).getVariable();
            error = value instanceof Null ? value.toString() : null;
            return value instanceof Null ? null : value.toString();
        } catch (Exception e) {
            error = e.toString();
            return null;
        } finally {
            close(snmp);
        }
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
