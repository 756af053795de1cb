// Stand-in for the framework's listener for clients: on NMS_BE_PORT each message is an int length and that many bytes, a request starts with its type (20: the client tree, answered with conf/tree.xml and the maps of the map database kept under a parent; 0: a message for a module, ALERT_CLIENT clears or deletes the alarms of the objects named); the custom-view APIs of events and topology and the map server (MapRemoteAPI) are bound in an RMI registry on port 1099.
package com.adventnet.nms.startnms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.fe.event.EventCustomViewAPIImpl;
import com.adventnet.nms.fe.topo.TopoCustomViewAPIImpl;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.mapdb.MapRemoteAPIImpl;
import com.adventnet.nms.util.NmsUtil;

public class ClientListener extends Thread {

    public static final int TREE_REQUEST = 20;
    private static Registry registry;
    private ServerSocket server;

    public ClientListener(int port) throws Exception {
        server = new ServerSocket(port);
        setDaemon(true);
    }

    public static void start(int port) throws Exception {
        new ClientListener(port).start();
        try {
            registry = LocateRegistry.createRegistry(1099);
            registry.rebind("EventCustomViewAPI", new EventCustomViewAPIImpl());
            registry.rebind("TopoCustomViewAPI", new TopoCustomViewAPIImpl());
            registry.rebind("MapRemoteAPI", new MapRemoteAPIImpl());
            registry.rebind("AlertCustomViewAPI", new com.adventnet.nms.fe.alert.AlertCustomViewAPIImpl());
        } catch (Exception e) {
            System.err.println("The custom-view APIs are not available to clients: " + e);
        }
    }

    public void run() {
        while (true) {
            try {
                final Socket client = server.accept();
                new Thread() {
                    public void run() {
                        serve(client);
                    }
                }.start();
            } catch (Exception e) {
                System.err.println("Client listener: " + e);
                return;
            }
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            while (true) {
                byte[] request = new byte[in.readInt()];
                in.readFully(request);
                byte[] reply = answer(request);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (Exception e) {
            try {
                client.close();
            } catch (Exception ex) {
            }
        }
    }

    /** The reply to a request; an unknown request gets an empty one. The tree is the same whatever the action on nodes the user may not see (there are no per-user privileges). */
    static byte[] answer(byte[] request) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        int type = in.readInt();
        if (type == TREE_REQUEST) {
            return tree();
        }
        if (type == 0 && in.readUTF().equals("ALERT_CLIENT")) {
            alerts(in);
        }
        return new byte[0];
    }

    /** conf/tree.xml with a node for each map of the map database kept under a parent, below the parent's node, whose panel it shares. */
    static byte[] tree() throws Exception {
        Document tree = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new File(NmsUtil.AIM_ROOT + "conf" + File.separator + "tree.xml"));
        Hashtable nodes = new Hashtable();
        NodeList known = tree.getElementsByTagName("NODE");
        for (int i = 0; i < known.getLength(); i++) {
            nodes.put(((Element) known.item(i)).getAttribute("ID"), known.item(i));
        }
        Vector maps = ((MapAPI) NmsUtil.getAPI("MapAPI")).getMapsWithParent();
        // a map under another such map is placed once its parent is
        for (boolean placed = true; placed;) {
            placed = false;
            for (int i = 0; i < maps.size(); i++) {
                Properties map = (Properties) maps.elementAt(i);
                Element parent = (Element) nodes.get(map.getProperty("parent"));
                if (parent != null && !nodes.containsKey(map.getProperty("name"))) {
                    Element node = (Element) parent.cloneNode(false);
                    node.setAttribute("ID", map.getProperty("name"));
                    node.setAttribute("TREE-NAME", map.getProperty("label", map.getProperty("name")));
                    node.setAttribute("PARENT", parent.getAttribute("ID"));
                    nodes.put(map.getProperty("name"), parent.appendChild(node));
                    placed = true;
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(tree), new StreamResult(out));
        return out.toByteArray();
    }

    /** The map's alert request: 35 clears, 36 deletes the alarms of each object named ("name" or "name TAB owner"). */
    static void alerts(DataInputStream in) throws Exception {
        int opcode = in.readInt();
        AlertAPI api = (AlertAPI) NmsUtil.getAPI("AlertAPI");
        for (int n = in.readInt(); n > 0; n--) {
            Properties criteria = new Properties();
            criteria.setProperty("source", in.readUTF().split("\t")[0]);
            Vector alerts = api.getObjects("Alert", criteria);
            for (int i = 0; i < alerts.size(); i++) {
                if (opcode == 35) {
                    api.clearAlert((Alert) alerts.elementAt(i), true);
                } else if (opcode == 36) {
                    api.deleteAlert((Alert) alerts.elementAt(i), true);
                }
            }
        }
    }
}
