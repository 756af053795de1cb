// Stand-in for the framework's client program (application client): reads the client parameters (conf/clientparameters.conf, then NAME value pairs of the command line), logs the user in over HTTP, calls NmsClientUtil.init, connects to the server's NMS_BE_PORT and shows the main window.
package com.adventnet.nms.startclient;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.adventnet.nms.util.BrowserControl;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PureClientUtils;
import com.adventnet.security.AuthUtil;

public class NmsMainApplet extends JApplet implements AppletContext {

    /** The client's log window; the stand-in has none. */
    public static class LogStream {
        public JFrame frame;
    }

    public LogStream logStream;
    private Properties params = new Properties();
    private NmsMainFrame frame;

    public static void main(String[] args) throws Exception {
        NmsMainApplet applet = new NmsMainApplet();
        applet.readParameters(args);
        applet.login();
        NmsClientUtil.setClientType(applet.getParameter("WebNMSClient"));
        NmsClientUtil.setScreenSize(Toolkit.getDefaultToolkit().getScreenSize());
        NmsClientUtil.init(applet);
        PureClientUtils.connect(applet.getParameter("HOST"), Integer.parseInt(applet.getParameter("NMS_BE_PORT")));
        applet.showMainFrame();
    }

    /** Ports from conf/Ports.properties, then conf/clientparameters.conf, then the pairs of the command line. */
    void readParameters(String[] args) throws Exception {
        InputStream ports = new FileInputStream("conf/Ports.properties");
        params.load(ports);
        ports.close();
        BufferedReader in = new BufferedReader(new FileReader("conf/clientparameters.conf"));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            StringTokenizer tok = new StringTokenizer(line);
            if (tok.countTokens() >= 2 && !line.startsWith("#")) {
                params.setProperty(tok.nextToken(), line.substring(line.indexOf(' ')).trim());
            }
        }
        in.close();
        for (int i = 0; i + 1 < args.length; i += 2) {
            params.setProperty(args[i], args[i + 1]);
        }
    }

    /** Logs USER_NAME in with its PASSWORD; the PASSWORD parameter then holds it as the client keeps it. */
    void login() throws ClientConnectionException {
        Properties p = new Properties();
        p.setProperty("USER_NAME", getParameter("USER_NAME"));
        p.setProperty("PASSWORD", getParameter("PASSWORD"));
        p.setProperty("HOST", getParameter("HOST"));
        p.setProperty("PORT", getParameter("WEBSERVER_PORT"));
        p.setProperty("HOSTADDRESS", getParameter("HOST"));
        NmsClientUtil.authenticateUser(p);
        params.setProperty("jsessionid", String.valueOf(NmsClientUtil.sessionId));
        params.setProperty("PASSWORD", URLEncoder.encode(AuthUtil.encryptString(getParameter("PASSWORD"), "")));
    }

    void showMainFrame() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame = new NmsMainFrame(NmsMainApplet.this);
                frame.setVisible(true);
            }
        });
        frame.mp.init();
    }

    public String getParameter(String name) {
        return params.getProperty(name);
    }

    public void setParameter(String name, String value) {
        params.setProperty(name, value);
    }

    public NmsMainFrame getNmsMainFrame() {
        return frame;
    }

    /** The html folder of the install root on the server's web server, so that "../conf/..." names the server's conf files. */
    public URL getDocumentBase() {
        try {
            return new URL("http://" + getParameter("HOST") + ":" + getParameter("WEBSERVER_PORT") + "/html/");
        } catch (Exception e) {
            return null;
        }
    }

    public URL getCodeBase() {
        return getDocumentBase();
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void showDocument(URL url) {
        BrowserControl.displayURL(url.toString());
    }

    public void showDocument(URL url, String target) {
        BrowserControl.displayURL(url.toString(), "_blank".equals(target) ? "newWindow" : "sameWindow");
    }

    public void showStatus(String status) {
        NmsClientUtil.showStatusOnLabel(status);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return NmsClientUtil.getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration getApplets() {
        return new Vector().elements();
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return new Vector().iterator();
    }
}
