/*
 * Decides before launch whether the server may start, by probing the ports it needs and reporting
 * conflicts. canStartServer refuses at once if a server already answers on the web port; otherwise
 * a non-service start checks that port and may run the bundled web server's shutdown script, while
 * a service start checks three configured ports and stops at the first occupied one. Occupied UDP
 * trap ports only raise a warning on a separate thread and never change the result. Messages
 * appear as dialogs on a hidden frame, or on stderr when no frame exists. checkArgs separately
 * builds a startup argument array that fills in default port pairs.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.start.StartupUtil;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PortChecker {
    /**
     * Parent for dialogs; it exists only while canStartServer runs and stays null if frame
     * creation failed, which sends messages to stderr.
     */
    private static JFrame dummyFrame;
    /**
     * Holds the array most recently returned by checkArgs.
     */
    static String newArr[];

    public static void main(String args[]) {
    }

    public boolean canStartServer() {
        
        try {
            // Creating a frame can throw where no display is available; the checks then continue
            // with console output.
            dummyFrame = new JFrame();
        } catch (Exception ex) {
            // ignore
        }

        boolean canStart = true;

        int portNo = Integer.parseInt(StartupUtil.getServerPort("."));
        String url = "http://localhost:" + portNo;
        ServerStatusChecker serverstatus = new ServerStatusChecker();
        
        if (!serverstatus.isServerAlreadyRunning(url)) {
            if (!NmsMainBE.service.equals("true")) {
                if (isTCPPortOccupied(portNo)) {
                    // Whether or not the shutdown succeeded, the port is checked again below, so
                    // both messages can be shown.
                    if (!killApacheIfAlreadyRunning()) {
                        String msg = StartupUtil.getString("opmanager.startup.ApacheWarningMessage");
                        showErrorMessage(msg, JOptionPane.ERROR_MESSAGE);
                        canStart = false;
                    }
                    // Rechecked because the port may still be held after the shutdown attempt.
                    if (isTCPPortOccupied(portNo)) {
                        String msg = StartupUtil.getString("opmanager.startup.tcpport") + " " + portNo + " " + StartupUtil.getString("opmanager.startup.tcpportOccupiedMessage");
                        showErrorMessage(msg, JOptionPane.ERROR_MESSAGE);
                        canStart = false;
                    }
                }
            } else {
                // Service start: the else-if chain reports only the first occupied port among the
                // web container, back-end and shutdown ports.
                if (isTCPPortOccupied(Integer.parseInt(AutomaticPortChanger.getInstance().getPortStr("WEBCONTAINER_PORT")))) {
                    String msg = StartupUtil.getString("opmanager.startup.wcport") + " " + AutomaticPortChanger.getInstance().getPortStr("WEBCONTAINER_PORT") + " " + StartupUtil.getString("opmanager.startup.ptOccupiedMessage") + StartupUtil.getString("opmanager.startup.startserver");
                    showErrorMessage(msg, JOptionPane.ERROR_MESSAGE);
                    canStart = false;
                } else if (isTCPPortOccupied(Integer.parseInt(AutomaticPortChanger.getInstance().getPortStr("NMS_BE_PORT")))) {
                     String msg = StartupUtil.getString("opmanager.startup.beport") + " " + AutomaticPortChanger.getInstance().getPortStr("NMS_BE_PORT") + " " + StartupUtil.getString("opmanager.startup.ptOccupiedMessage") + StartupUtil.getString("opmanager.startup.startserver");
                     showErrorMessage(msg, JOptionPane.ERROR_MESSAGE);
                     canStart = false;
                } else if (isTCPPortOccupied(Integer.parseInt(AutomaticPortChanger.getInstance().getPortStr("TOMCAT_SHUTDOWNPORT")))) {
                    String msg = StartupUtil.getString("opmanager.startup.tmport") + " " + AutomaticPortChanger.getInstance().getPortStr("TOMCAT_SHUTDOWNPORT") + " " + StartupUtil.getString("opmanager.startup.ptOccupiedMessage") + StartupUtil.getString("opmanager.startup.startserver");
                    showErrorMessage(msg, JOptionPane.ERROR_MESSAGE);
                    canStart = false;
                }
            }
            // Trap ports are probed only to warn; canStart is untouched. The frame is copied to a
            // final local because dummyFrame is cleared before the thread may run, and break
            // limits this to one warning.
            int[] trapPorts = getTrapPort();
            for (int i = 0; i < trapPorts.length; i++) {
                if (isUDPPortOccupied(trapPorts[i])) {
                    final JFrame frame = dummyFrame;
                    final Thread th = new Thread() {
                        public void run() {
                            showErrorMessage(frame, StartupUtil.getString("opmanager.startup.TrapWarningMessage"), JOptionPane.WARNING_MESSAGE);
                        }
                    };
                    th.start();
                    break;
                }
            }
        } else {
            System.out.println("OpManager Server is already running using the WebServer Port " + portNo);
            String msg = "OpManager Server is already running using the WebServer port " + portNo;
            showErrorMessage(msg, JOptionPane.ERROR_MESSAGE);
            canStart = false;
        }
        // Later messages sent through the two-argument showErrorMessage go to stderr.
        dummyFrame = null;

        return canStart;
    }

    /**
     * Reads the comma-separated trapport attribute of the first PORT element in
     * conf/trapport.conf, e.g. "162,1162" gives {162, 1162}. Only a failure to read or parse the
     * file returns {162}; the element lookup and number parsing run after that try block.
     */
    private static int[] getTrapPort() {
        Document doc = null;
        try {
            File file = new File("./conf/trapport.conf");
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            try {
                // A parser that rejects any of these features throws; the empty catch lets parsing
                // go on with the factory's defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Throwable fe) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder;
            docBuilder = factory.newDocumentBuilder();
            doc = docBuilder.parse(file);
        } catch (Exception e) {
            e.printStackTrace();
            return new int[]{162};
        }
        Element elem = doc.getDocumentElement();
        Node trapport = (Element) elem.getElementsByTagName("PORT").item(0);
        String trapPorts = ((Element) trapport).getAttribute("trapport");
        StringTokenizer str = new StringTokenizer(trapPorts, ",");
        int[] ports = new int[str.countTokens()];

        int index = 0;
        while (str.hasMoreTokens()) {
            ports[index++] = Integer.parseInt(str.nextToken());
        }

        return ports;
    }

    /**
     * Defaults are WEBCONTAINER_PORT 8009, NMS_BE_PORT 2000 and WEBSERVER_PORT 80. The caller's
     * args must be key/value pairs of even length, since each key's value is read at i+1.
     */
    public static String[] checkArgs(String[] args) {
        String props[] = new String[6];
        props[0] = "WEBCONTAINER_PORT";
        props[1] = "8009";
        props[2] = "NMS_BE_PORT";
        props[3] = "2000";
        props[4] = "WEBSERVER_PORT";
        props[5] = "80";
        Properties prop = new Properties();
        int propLength = props.length;
        // Steps two at a time: i++ in the header plus ++i in the body.
        for (int i = 0; i < propLength - 1; i++) {
            String key = props[i];
            String val = props[++i];
            prop.setProperty(key, val);
        }
        int lt = args.length;
        for (int i = 0; i < lt; i = i + 2) {
            String key = args[i];
            // A default key found in args has its value replaced by the AutomaticPortChanger port,
            // or the default if that is null, and is removed so it is not appended again; the
            // caller's own value is discarded.
            if (prop.containsKey(key)) {
                String val = (String) prop.remove(key);
                String port = AutomaticPortChanger.getInstance().getPortStr(key);
                if (port == null) {
                    port = val;
                }
                args[i + 1] = port;
            }
        }
        // Example: args {"NMS_BE_PORT","3000"} leaves two defaults, giving length 2 + 2*2 = 6,
        // with the remaining default pairs first and the caller's pair last.
        newArr = new String[lt + prop.size() * 2];
        int k = 0;
        // Properties is hash-based, so the order of these default pairs is not fixed.
        for (Enumeration e = prop.keys(); e.hasMoreElements();) {
            String key = String.valueOf(e.nextElement());
            newArr[k++] = key;
            String val = prop.getProperty(key);
            String port = AutomaticPortChanger.getInstance().getPortStr(key);
            if (port == null) {
                port = val;
            }
            newArr[k++] = port;
        }
        for (int i = 0; i < lt; i++) {
            newArr[k++] = args[i];
            newArr[k++] = args[++i];
        }
        return newArr;
    }

    public boolean isTCPPortOccupied(int port) {
        ServerSocket socket = null;
        boolean result;
        try {
            // Binding fails for any reason, including lack of permission for a low port, and each
            // failure is reported as occupied; a successful probe socket is closed in finally.
            socket = new ServerSocket(port);
            result = false;
        } catch (Exception e) {
            result = true;
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception e1) {
            }
        }
        return result;
    }

    /**
     * Runs the shutdown script under ./apache if it exists, waits for it and then 5 seconds more
     * so the port can be released before the caller rechecks. Only a positive exit code returns
     * false; a missing script or any exception returns true.
     */
    public boolean killApacheIfAlreadyRunning() {
        String ApacheShutdown = "";
        String apacheShutDownFile = "";
        String file = "";
        try {
            String osName = System.getProperty("os.name");
            if (osName.startsWith("Win")) {
                apacheShutDownFile = "./apache/ShutdownWebSvr.bat";
                String osAppSpecificFilePath = apacheShutDownFile.replace('/', '\\');
                // Builds cmd /c ""<script>" "<dir>"": the outer quote pair wraps the whole command
                // line for cmd, so the quoted paths survive.
                apacheShutDownFile = new StringBuffer().append("cmd /c \"\"").append(osAppSpecificFilePath).append("\"").toString();
                File shutownApache = new File("./apache/ShutdownWebSvr.bat");
                if (shutownApache.exists()) {
                    file = "./apache".replace('/', '\\');
                    ApacheShutdown = new StringBuffer(apacheShutDownFile)
                            .append(" ")
                            .append("\"").append(file)
                            .append("\"")
                            .append("\"")
                            .toString();
                    Process p = Runtime.getRuntime().exec(ApacheShutdown);
                    p.waitFor();
                    try {
                        Thread.currentThread().sleep(5000);
                    } catch (Exception e) {
                    }

                    int exitVal = p.exitValue();
                    if (exitVal > 0) {
                        System.err.println("OpManager : Web Server Port No : " + Integer.parseInt(StartupUtil.getServerPort(".")) + "is occupied by some Application. Change the WebServer Port by executing the ChangeWebServer Script present under OpManager Home/bin Directory.");
                        return false;
                    }
                }
            } else {
                apacheShutDownFile = "./apache/ShutdownWebSvr.sh";
                File shutownApache = new File(apacheShutDownFile);
                if (shutownApache.exists()) {
                    // file is still empty on this branch, so the command is just sh followed by
                    // the script path.
                    file = file.replace('\\', '/');
                    ApacheShutdown = new StringBuffer(apacheShutDownFile).append(" ").append(file).toString();
                    Process p = Runtime.getRuntime().exec(new StringBuffer("sh ").append(ApacheShutdown).toString());
                    p.waitFor();
                    try {
                        Thread.currentThread().sleep(5000);
                    } catch (Exception e) {
                    }

                    int exitVal = p.exitValue();
                    if (exitVal > 0) {
                        System.err.println("OpManager : Web Server Port No : " + Integer.parseInt(StartupUtil.getServerPort(".")) + "is occupied by some Application. Change the WebServer Port by executing the ChangeWebServer Script present under OpManager Home/bin Directory.");
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("ShutDown :Exception in shutting down WebServer");
            e.printStackTrace();
        }
        return true;
    }

    private static boolean isUDPPortOccupied(int port) {
        DatagramSocket socket;
        boolean result;
        socket = null;
        try {
            result = false;
            // Same probe as the TCP check, using a datagram socket.
            socket = new DatagramSocket(port);
            socket.close();
            socket = null;
        } catch (Exception e) {
            result = true;
        } finally {
            try {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            } catch (Exception e1) {
            }
        }
        return result;
    }

    static void showErrorMessage(String msg, int msgStatus) {
        // Uses the current dummyFrame, so outside canStartServer this prints to stderr.
        showErrorMessage(dummyFrame, msg, msgStatus);
    }

    /** On the given frame; without one the message goes to stderr. */
    private static void showErrorMessage(JFrame frame, String msg, int msgStatus) {

        if (frame == null) {
            System.err.println(msg + " " + msgStatus);
        } else {
            try {
                JOptionPane.showMessageDialog(frame, msg, StartupUtil.getString("ProductName"), msgStatus);
            } catch (Exception e) {
                // If the dialog cannot be shown, the text goes to stderr with the numeric message
                // type appended.
                System.err.println(msg + " " + msgStatus);
            }
        }

    }
}
