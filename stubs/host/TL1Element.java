// Stand-in for a TL1 network element on a TCP port: answers the commands addressed to its TID (RTRV-HDR, and RTRV-ALM-ALL with its alarms; others are denied) and, when an alarm is raised, sends the autonomous message REPT ALM to each connected client.
package host;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;

public class TL1Element extends Thread {

    private ServerSocket server;
    private String tid;
    private Vector clients = new Vector();
    private Vector alarms = new Vector();
    private int atag;

    public TL1Element(int port, String tid) throws Exception {
        super("TL1Element " + tid);
        setDaemon(true);
        server = new ServerSocket(port);
        this.tid = tid;
    }

    /** Arguments: port, TID. Each line of the standard input, "<AID> <CR|MJ|MN> <condition>", raises an alarm. */
    public static void main(String[] args) throws Exception {
        TL1Element element = new TL1Element(Integer.parseInt(args[0]), args[1]);
        element.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] alarm = line.trim().split("\\s+");
            if (alarm.length == 3) {
                element.alarm(alarm[0], alarm[1], alarm[2]);
            }
        }
    }

    public void run() {
        while (true) {
            try {
                final Socket socket = server.accept();
                new Thread() {
                    public void run() {
                        serve(socket);
                    }
                }.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Keeps the alarm and reports it to the connected clients. */
    public void alarm(String aid, String severity, String condition) throws Exception {
        String line = aid + ":" + severity + "," + condition;
        // Alarms are only ever added here and never cleared, unlike a real TL1 element, so
        // RTRV-ALM-ALL lists every alarm raised since start-up.
        alarms.addElement(line);
        String code = severity.equals("CR") ? "*C" : severity.equals("MJ") ? "**" : "* ";
        synchronized (this) {
            atag++;
        }
        Vector to = (Vector) clients.clone();
        for (int i = 0; i < to.size(); i++) {
            write((OutputStream) to.elementAt(i), code + " " + atag + " REPT ALM EQPT\r\n   \"" + line + "\"\r\n");
        }
    }

    private void serve(Socket socket) {
        try {
            OutputStream out = socket.getOutputStream();
            clients.addElement(out);
            InputStream in = socket.getInputStream();
            StringBuffer command = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                command.append((char) c);
                if (c == ';') {
                    answer(out, command.toString());
                    command.setLength(0);
                }
            }
            clients.removeElement(out);
            socket.close();
        } catch (Exception e) {
        }
    }

    /** A command that does not parse is not answered. */
    private void answer(OutputStream out, String text) throws Exception {
        TL1InputMessage command;
        try {
            command = new TL1InputMessageParser(text).getObject();
        } catch (Exception e) {
            return;
        }
        String code = "COMPLD";
        String lines = "";
        if (command.getTargetId().length() > 0 && !command.getTargetId().equals(tid)) {
            code = "DENY";
            lines = "   IITA\r\n";
        } else if (command.getCommandCode().equals("RTRV-ALM-ALL")) {
            for (int i = 0; i < alarms.size(); i++) {
                lines += "   \"" + alarms.elementAt(i) + "\"\r\n";
            }
        } else if (!command.getCommandCode().equals("RTRV-HDR")) {
            code = "DENY";
            lines = "   IICM\r\n";
        }
        write(out, "M  " + command.getCorrelationTag() + " " + code + "\r\n" + lines);
    }

    private void write(OutputStream out, String body) throws Exception {
        String header = "\r\n\n   " + tid + " " + new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date()) + "\r\n";
        synchronized (out) {
            out.write((header + body + ";").getBytes());
            out.flush();
        }
    }
}
