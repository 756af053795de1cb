// Stand-in for the framework's back-end server: reads conf/, connects the database, registers the topology, event, alert, poll and map APIs, listens for clients (ClientListener) and starts status polling, discovery and data polling, runs the processes conf/NmsProcessesBE.conf lists and serves the install root over HTTP on the web server port until NmsUtil.shutDownServer().
package com.adventnet.nms.startnms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import com.adventnet.management.policydb.NmsPolicyAPI;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.AlertFilterAPI;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.discovery.Discovery;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.netwatch.StatusPoller;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.servlets.LoginServlets;
import com.adventnet.nms.store.relational.RelationalAPI;
import com.adventnet.nms.tftp.TftpServer;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.start.StartupUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class NmsMainBE {

    /** "true" when the server runs as a system service. */
    public static String service = "false";

    private static Vector processes = new Vector();
    private static HttpServer webServer;
    private static boolean running;
    private static boolean started;

    public static void main(String[] args) {
        NmsUtil.readServerParams();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i] != null && args[i + 1] != null) {
                NmsUtil.setParameter(args[i], args[i + 1]);
            }
        }
        try {
            initDatabase();
            startTopology();
            startFaultManagement();
            TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            topo.createHooks(NmsUtil.AIM_ROOT + "conf" + File.separator + "TopoHooks.conf");
            startPolling();
            startMaps();
            new StatusPoller(topo).start();
            startWebServer(Integer.parseInt(System.getProperty("webserver.port", StartupUtil.getServerPort("."))));
            ClientListener.start(Integer.parseInt(NmsUtil.getParameter("NMS_BE_PORT")));
            TftpServer.startServer();
            ((PollAPI) NmsUtil.getAPI("PollAPI")).start();
            ((NmsPolicyAPI) NmsUtil.getAPI("NmsPolicyAPI")).start();
            Discovery.fromConf((TopoAPI) NmsUtil.getAPI("TopoAPI"), NmsUtil.AIM_ROOT + "conf" + File.separator + "discovery.conf").start();
        } catch (Exception e) {
            System.err.println("The server could not be started: " + e);
            e.printStackTrace();
            System.exit(1);
        }
        synchronized (NmsMainBE.class) {
            running = true;
        }
        startProcesses();
        started = true;
        System.out.println("Server started. Back-end port " + NmsUtil.getParameter("NMS_BE_PORT") + ", web server port " + webServer.getAddress().getPort());
        synchronized (NmsMainBE.class) {
            while (running) {
                try {
                    NmsMainBE.class.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        System.out.println("Server stopped.");
        System.exit(0);
    }

    /**
     * Sets NmsUtil.relapi and creates the tables that are missing: the framework's (the *.sql
     * resources of the stand-ins, listed in framework-tables.txt) and then the product's (conf/*.sql).
     */
    public static void initDatabase() throws Exception {
        NmsUtil.relapi = new RelationalAPI(ConnectionPool.getInstance());
        ResultSet tables = NmsUtil.relapi.query("show tables");
        NmsUtil.setFreshStart(!tables.next());
        tables.close();
        BufferedReader list = new BufferedReader(new InputStreamReader(NmsMainBE.class.getResourceAsStream("/framework-tables.txt")));
        for (String name = list.readLine(); name != null; name = list.readLine()) {
            if (name.trim().length() > 0 && !name.startsWith("#")) {
                runScript(new String(NmsMainBE.class.getResourceAsStream("/" + name.trim()).readAllBytes(), "UTF-8"));
            }
        }
        list.close();
        File[] scripts = new File(NmsUtil.AIM_ROOT + "conf").listFiles();
        Arrays.sort(scripts);
        for (int i = 0; i < scripts.length; i++) {
            if (scripts[i].getName().endsWith(".sql")) {
                runScript(new String(Files.readAllBytes(scripts[i].toPath()), "UTF-8"));
            }
        }
    }

    /** Registers "TopoAPI"; its hooks (conf/TopoHooks.conf) are created once the alert API is registered, the status poller once the maps are. */
    private static void startTopology() throws Exception {
        NmsUtil.registerAPI("TopoAPI", new TopoAPI());
    }

    /**
     * Registers the event and alert APIs and their filter stores, adds the filters of conf/Filters.conf and creates
     * the alert listeners of conf/AlertListeners.conf.
     */
    public static void startFaultManagement() throws Exception {
        EventFilterAPI eventFilters = new EventFilterAPI();
        AlertFilterAPI alertFilters = new AlertFilterAPI();
        AlertAPI alerts = new AlertAPI(alertFilters);
        EventMgr.eventapi = new EventAPI(eventFilters, alerts);
        EventMgr.setFaultMgr(new FaultMgr(alerts));
        NmsUtil.registerAPI("EventFilterAPI", eventFilters);
        NmsUtil.registerAPI("AlertFilterAPI", alertFilters);
        NmsUtil.registerAPI("AlertAPI", alerts);
        NmsUtil.registerAPI("EventAPI", EventMgr.eventapi);
        String conf = NmsUtil.AIM_ROOT + "conf" + File.separator;
        eventFilters.loadFilters(conf + "Filters.conf");
        alertFilters.loadFilters(conf + "Filters.conf");
        alerts.createListeners(conf + "AlertListeners.conf");
    }

    /**
     * Registers "PollAPI" with the providers, observers and polling objects of conf/Polling.conf, gives the known
     * objects their polls, and registers the policies of the collected data ("NmsPolicyAPI", conf/Policies.conf).
     */
    public static void startPolling() throws Exception {
        PollAPI polls = new PollAPI();
        NmsUtil.registerAPI("PollAPI", polls);
        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        polls.createHooks(NmsUtil.AIM_ROOT + "conf" + File.separator + "Polling.conf", topo);
        topo.addTopoActionListener(polls);
        polls.addPollsFor(topo.getObjects(null, null));
        NmsUtil.registerAPI("NmsPolicyAPI", new NmsPolicyAPI(NmsUtil.AIM_ROOT + "conf" + File.separator + "Policies.conf"));
    }

    /** Registers "MapAPI" with the map filters of conf/MapFilters.conf, tells it of the topology's changes, gives the known nodes their symbols and has it watch conf/mapIcon.data. */
    public static void startMaps() throws Exception {
        MapAPI maps = new MapAPI();
        NmsUtil.registerAPI("MapAPI", maps);
        maps.createFilters(NmsUtil.AIM_ROOT + "conf" + File.separator + "MapFilters.conf");
        TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        topo.addTopoActionListener(maps);
        maps.addSymbolsFor(topo.getObjects("Node", null));
        maps.watchIconData(new File(NmsUtil.AIM_ROOT + "conf" + File.separator + "mapIcon.data"));
    }

    public static boolean isStarted() {
        return started;
    }

    /** Statements end with a semicolon at the end of a line; lines starting with -- are comments. */
    private static void runScript(String script) throws Exception {
        StringBuffer stmt = new StringBuffer();
        StringTokenizer lines = new StringTokenizer(script, "\n");
        while (lines.hasMoreTokens()) {
            String line = lines.nextToken().trim();
            if (line.startsWith("--")) {
                continue;
            }
            stmt.append(line).append(' ');
            if (line.endsWith(";")) {
                NmsUtil.relapi.execute(stmt.substring(0, stmt.lastIndexOf(";")));
                stmt.setLength(0);
            }
        }
    }

    /** Each line: a RunProcessInterface class name, then its arguments; each waits for the one before it to initialise. */
    private static void startProcesses() {
        try {
            BufferedReader in = new BufferedReader(new FileReader(NmsUtil.AIM_ROOT + "conf" + File.separator + "NmsProcessesBE.conf"));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                StringTokenizer tok = new StringTokenizer(line);
                if (!tok.hasMoreTokens() || line.trim().startsWith("#")) {
                    continue;
                }
                String className = tok.nextToken();
                String[] args = new String[tok.countTokens()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = tok.nextToken();
                }
                try {
                    RunProcessInterface process = (RunProcessInterface) Class.forName(className).getDeclaredConstructor().newInstance();
                    processes.addElement(process);
                    process.callMain(args);
                    for (int wait = 0; !process.isInitialized() && wait < 600; wait++) {
                        Thread.sleep(100);
                    }
                    if (!process.isInitialized()) {
                        System.err.println(className + " did not initialise");
                    }
                } catch (Exception e) {
                    System.err.println("Cannot start process " + className + ": " + e);
                }
            }
            in.close();
        } catch (Exception e) {
            System.err.println("Cannot read conf/NmsProcessesBE.conf: " + e);
        }
    }

    /** Serves the files under the install root but the database settings, e.g. conf/NmsPanels.conf for the client, and the login servlets. */
    public static void startWebServer(int port) throws Exception {
        final File root = new File(NmsUtil.AIM_ROOT).getCanonicalFile();
        webServer = HttpServer.create(new InetSocketAddress(port), 0);
        webServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
                    byte[] body = "Not found".getBytes();
                    int code = 404;
                    if (file.isFile() && file.getPath().startsWith(root.getPath()) && !file.getName().equals("database_params.conf")) {
                        body = Files.readAllBytes(file.toPath());
                        code = 200;
                        if (URLConnection.guessContentTypeFromName(file.getName()) != null) {
                            exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(file.getName()));
                        }
                    }
                    exchange.sendResponseHeaders(code, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    exchange.close();
                }
            }
        });
        webServer.createContext("/servlets/", new LoginServlets());
        webServer.start();
    }

    public static void shutDown() {
        for (int i = processes.size() - 1; i >= 0; i--) {
            try {
                ((RunProcessInterface) processes.elementAt(i)).shutDown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (webServer != null) {
            webServer.stop(0);
        }
        ConnectionPool.getInstance().close();
        synchronized (NmsMainBE.class) {
            running = false;
            NmsMainBE.class.notifyAll();
        }
    }
}
