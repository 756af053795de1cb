package com.adventnet.me.opmanager;

import java.util.Properties;

import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.server.FilterObject;
import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

/**
 * The topology, event, alert, poll and map APIs as the server start registers them, with the hooks, listeners and providers of conf/
 * (the poll scheduler is not started: tests hand polls to their provider), and row clean-up.
 */
public class TopoTestSupport {

    public static synchronized TopoAPI topo() throws Exception {
        if (NmsUtil.getAPI("TopoAPI") == null) {
            NmsUtil.readServerParams();
            NmsMainBE.initDatabase();
            TopoAPI api = new TopoAPI();
            NmsUtil.registerAPI("TopoAPI", api);
            NmsMainBE.startFaultManagement();
            api.createHooks(NmsUtil.AIM_ROOT + "conf/TopoHooks.conf");
            NmsMainBE.startPolling();
            NmsMainBE.startMaps();
        }
        return (TopoAPI) NmsUtil.getAPI("TopoAPI");
    }

    /** Stores a filter of one action, made from "key=value;..." criteria and action properties. */
    public static void filter(EventFilterAPI api, String name, String criteria, FilterAction action, String props) throws Exception {
        FilterObject fo = new FilterObject();
        fo.filtername = name;
        fo.criteria = pairs(criteria);
        action.setProperties(pairs(props));
        fo.actions = new FilterAction[] {action};
        api.addFilter(fo);
    }

    private static Properties pairs(String text) throws Exception {
        Properties p = new Properties();
        p.load(new java.io.StringReader(text.replace(';', '\n')));
        return p;
    }

    /** The count a query with parameters gives. */
    public static int count(String sql, Object... values) throws Exception {
        java.sql.ResultSet rs = query(sql, values);
        rs.next();
        int n = rs.getInt(1);
        rs.getStatement().close();
        return n;
    }

    /** The rows of a query with parameters. */
    public static java.sql.ResultSet query(String sql, Object... values) throws Exception {
        java.sql.PreparedStatement stmt = NmsUtil.relapi.getPreparedStatement(sql);
        for (int i = 0; i < values.length; i++) {
            stmt.setObject(i + 1, values[i]);
        }
        return stmt.executeQuery();
    }

    public static int freeUdpPort() throws Exception {
        java.net.DatagramSocket socket = new java.net.DatagramSocket(0, java.net.InetAddress.getByName("127.0.0.1"));
        int port = socket.getLocalPort();
        socket.close();
        return port;
    }

    /** Debian's snmpd on the UDP port of 127.0.0.1, readable with community public, with the further configuration lines. */
    public static Process snmpd(int port, String config) throws Exception {
        java.io.File conf = java.io.File.createTempFile("snmpd", ".conf");
        conf.deleteOnExit();
        java.nio.file.Files.write(conf.toPath(), ("rocommunity public 127.0.0.1\n" + config).getBytes());
        Process snmpd = new ProcessBuilder("snmpd", "-f", "-Lo", "-C", "-c", conf.getPath(), "udp:127.0.0.1:" + port)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Thread.sleep(1000);
        return snmpd;
    }

    /** Gives the Windows host stand-in (cscript on the PATH, see the pom) the instances of a WMI class on a machine: a header line, then rows. */
    public static void windowsHost(String machine, String wmiClass, String lines) throws Exception {
        java.io.File dir = new java.io.File(System.getenv("WINDOWS_HOSTS"), machine);
        dir.mkdirs();
        java.nio.file.Files.write(new java.io.File(dir, wmiClass).toPath(), lines.getBytes());
    }

    public static void delete(String[] names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            ManagedObject mo = topo().getByName(names[i]);
            if (mo != null) {
                topo().deleteObject(mo, false, true);
            }
        }
    }

    public static ManagedObject add(ManagedObject mo, String name, String props) throws Exception {
        mo.setName(name);
        mo.setProperties(pairs(props));
        topo().addObject(mo);
        return topo().getByName(name);
    }
}
