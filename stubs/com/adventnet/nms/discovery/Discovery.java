// Stand-in for the framework's discovery: each seed address of this machine that answers a ping becomes a Node (an SnmpNode when its SNMP agent gives sysDescr) with its interfaces "IF-" + address (SnmpInterfaces, with ifIndex and ifDescr, of the addresses of its agent's ipAddrTable; else the seed's IpAddress); each passes through the registered FoundFilters and what they return is added.
package com.adventnet.nms.discovery;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import com.adventnet.nms.topodb.FoundFilter;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpVarBind;

public class Discovery extends Thread {

    private TopoAPI api;
    private Vector seeds;

    public Discovery(TopoAPI api, Vector seeds) {
        super("Discovery");
        this.api = api;
        this.seeds = seeds;
    }

    /** Reads "NAME value" lines: SEED lines are the addresses, the others the discovery parameters (SNMP_PORT, COMMUNITY, SNMP_TIMEOUT s, SNMP_RETRIES). */
    public static Discovery fromConf(TopoAPI api, String file) throws Exception {
        Vector seeds = new Vector();
        Properties params = new Properties();
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            StringTokenizer tok = new StringTokenizer(line);
            if (tok.countTokens() >= 2 && !line.trim().startsWith("#")) {
                String name = tok.nextToken();
                if (name.equals("SEED")) {
                    seeds.addElement(tok.nextToken());
                } else {
                    params.setProperty(name, tok.nextToken());
                }
            }
        }
        in.close();
        api.setDiscoveryParameters(params);
        return new Discovery(api, seeds);
    }

    public void run() {
        for (int i = 0; i < seeds.size(); i++) {
            try {
                discover((String) seeds.elementAt(i));
            } catch (Exception e) {
                System.err.println("Discovery of " + seeds.elementAt(i) + " failed: " + e);
            }
        }
    }

    private void discover(String address) throws Exception {
        Properties params = api.getDiscoveryParameters();
        int timeout = Integer.parseInt(params.getProperty("SNMP_TIMEOUT", "5"));
        InetAddress inet = InetAddress.getByName(address);
        if (!inet.isReachable(timeout * 1000)) {
            System.out.println(address + " does not answer: not discovered");
            return;
        }
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(address);
        target.setTargetPort(Integer.parseInt(params.getProperty("SNMP_PORT", "161")));
        target.setCommunity(params.getProperty("COMMUNITY", "public"));
        target.setTimeout(timeout);
        target.setRetries(Integer.parseInt(params.getProperty("SNMP_RETRIES", "0")));
        target.setObjectID(".1.3.6.1.2.1.1.1.0");
        String sysDescr = target.snmpGet();
        Node node = sysDescr == null ? new Node() : new SnmpNode();
        if (sysDescr != null) {
            node.setSysDescr(sysDescr);
            node.setCommunity(params.getProperty("COMMUNITY", "public"));
            node.setSnmpport(Integer.parseInt(params.getProperty("SNMP_PORT", "161")));
            target.setObjectID(".1.3.6.1.2.1.1.2.0");
            node.setSysOID(target.snmpGet());
            target.setObjectID(".1.3.6.1.2.1.1.5.0");
            node.setSysName(target.snmpGet());
        }
        String name = inet.getCanonicalHostName();
        node.setName(name);
        node.setDisplayName(name);
        node.setIpAddress(address);
        Vector addresses = new Vector();
        addresses.addElement(address);
        node.setIpaddrs(addresses);
        add(node);
        SnmpVarBind[][] addrs = new SnmpVarBind[0][];
        if (sysDescr != null) {
            target.setObjectID(".1.3.6.1.2.1.4.20.1.2");
            addrs = target.snmpGetAllVariableBindings();
        }
        for (int i = 0; addrs != null && i < addrs.length; i++) {
            SnmpInterface ip = new SnmpInterface();
            ip.setIfIndex(Integer.parseInt(addrs[i][0].getVariable().toString()));
            target.setObjectID(".1.3.6.1.2.1.2.2.1.2." + ip.getIfIndex());
            ip.setIfDescr(target.snmpGet());
            add(ip(ip, addrs[i][0].getObjectID().toString().substring(".1.3.6.1.2.1.4.20.1.2.".length()), name));
        }
        if (addrs == null || addrs.length == 0) {
            add(ip(new IpAddress(), address, name));
        }
        target.releaseResources();
    }

    private static IpAddress ip(IpAddress ip, String address, String node) {
        ip.setName("IF-" + address);
        ip.setDisplayName(address);
        ip.setIpAddress(address);
        ip.setParentNode(node);
        return ip;
    }

    private void add(ManagedObject mo) throws Exception {
        Vector filters = api.getFoundFilters();
        for (int i = 0; i < filters.size() && mo != null; i++) {
            mo = ((FoundFilter) filters.elementAt(i)).filterObject(mo, api);
        }
        if (mo != null && api.addObject(mo)) {
            System.out.println("Discovered " + mo.getName());
        }
    }
}
