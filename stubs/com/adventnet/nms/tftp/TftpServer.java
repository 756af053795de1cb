// Stand-in for the framework's TFTP server: takes write requests on a UDP port and hands each to TftpReceive, which stores the file under the root directory; other requests are refused.
package com.adventnet.nms.tftp;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Properties;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.nms.util.NmsUtil;

public class TftpServer extends Thread implements Tftp1350 {

    static long id;
    static int clients;
    static Object avoidDeadLock = new Object();
    static LogUser tftpLogger = LogMgr.getLogUser("TFTP");

    private DatagramSocket socket;
    private String root;
    private int timeout;
    private int retries;

    /** A server on the UDP port that keeps the files it receives under root; timeout in milliseconds. */
    public TftpServer(int port, String root, int timeout, int retries) throws Exception {
        super("TftpServer");
        setDaemon(true);
        File dir = new File(root);
        dir.mkdirs();
        this.root = dir.getCanonicalPath();
        this.timeout = timeout;
        this.retries = retries;
        socket = new DatagramSocket(port);
    }

    /** Starts the server of TFTP_PORT and TFTP_ROOT (under the install root) of conf/serverparameters.conf. */
    public static void startServer() {
        try {
            new TftpServer(Integer.parseInt(NmsUtil.getParameter("TFTP_PORT")), NmsUtil.AIM_ROOT + NmsUtil.getParameter("TFTP_ROOT"), 5000, 3).start();
        } catch (Exception e) {
            System.err.println("The TFTP server could not be started: " + e);
        }
    }

    public void run() {
        while (true) {
            DatagramPacket request = new DatagramPacket(new byte[516], 516);
            try {
                socket.receive(request);
                if (new UdpData(request.getData()).get(0) != WRQ) {
                    new TftpError().sendErr((short) 4, "Illegal TFTP operation", request, socket);
                    continue;
                }
                synchronized (avoidDeadLock) {
                    id++;
                    clients++;
                }
                try {
                    new Thread(new TftpReceive(request, root, timeout, retries)).start();
                } catch (TftpException e) {
                    synchronized (avoidDeadLock) {
                        clients--;
                    }
                    logException(e);
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    static void log(Properties p) {
        tftpLogger.log(p.get("message") + " " + p.get("fileName") + " from " + p.get("clientIP") + ":" + p.get("portNo"), 1);
    }

    static void logException(Exception e) {
        tftpLogger.logException(e, 1);
    }
}
