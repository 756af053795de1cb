// Stand-in for the framework's SNMP bean: a GET of one object through snmp4j (versions 1 and 2c; an OID without a leading dot is under .1.3.6.1.2.1).
package com.adventnet.snmp.beans;

import java.net.InetAddress;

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

    /** The value of the object, or null when the agent does not answer or lacks it (see getErrorString). */
    public String snmpGet() {
        Snmp snmp = null;
        try {
            snmp = new Snmp(new DefaultUdpTransportMapping());
            snmp.listen();
            CommunityTarget target = new CommunityTarget(new UdpAddress(InetAddress.getByName(host), port), new OctetString(community));
            target.setVersion(version == 1 ? SnmpConstants.version2c : SnmpConstants.version1);
            target.setTimeout(timeout * 1000L);
            target.setRetries(retries);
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
            try {
                if (snmp != null) {
                    snmp.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public String getErrorString() {
        return error;
    }

    public void releaseResources() {
    }
}
