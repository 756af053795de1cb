// Stand-in for the framework's management client: sends a request to its device and gives the answer; a Telnet request logs in and runs its commands over TelnetSession, a TL1 request is sent to the network element's TCP port with a correlation tag and answered by the response of that tag, and the element's autonomous messages go to the listeners of the requests registered for it.
package com.adventnet.management.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.telnet.TelnetProperty;
import com.adventnet.management.tl1.TL1Event;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.telnet.TelnetSession;

public class ManagementClient {

    private static ManagementClient client;

    private Hashtable connections = new Hashtable();
    private Hashtable registered = new Hashtable();
    private int lastId;

    public static synchronized ManagementClient getInstance(String[] args) {
        if (client == null) {
            client = new ManagementClient();
        }
        return client;
    }

    /** The answer of the device, or null when it gives none. */
    public ManagementServerResultEvent syncSend(Property property) {
        if (property instanceof TelnetProperty) {
            return telnet((TelnetProperty) property);
        }
        if (property instanceof TL1Property) {
            return tl1((TL1Property) property);
        }
        return null;
    }

    /** The request's listener gets the notifications of its device until it is unregistered with the id given. */
    public synchronized String registerForNotification(Property property) {
        String id = String.valueOf(++lastId);
        registered.put(id, property);
        if (property instanceof TL1Property) {
            try {
                connection((TL1Property) property);
            } catch (Exception e) {
                System.err.println("TL1: cannot connect to " + key((TL1Property) property) + ": " + e);
            }
        }
        return id;
    }

    public synchronized void unregisterForNotification(String id) {
        if (id != null) {
            registered.remove(id);
        }
    }

    /**
     * Logs in (login name after the login prompt, password after the password prompt) and runs the commands, each
     * answered up to its prompt of the prompt list, else up to the shell prompt; the answer is their output.
     */
    private ManagementServerResultEvent telnet(TelnetProperty property) {
        TelnetSession session = new TelnetSession();
        try {
            session.connect(property.getTargetHost(), Integer.parseInt(property.getTargetPort()));
            session.setSocketTimeout(property.getTimeout() * 1000);
            if (property.getLoginName().length() > 0) {
                session.waitfor(property.getLoginPrompt());
                session.send(property.getLoginName());
                session.waitfor(property.getPasswordPrompt());
                session.send(property.getPassword());
            }
            if (!session.waitfor(property.getShellPrompt()).endsWith(property.getShellPrompt())) {
                return null;
            }
            StringBuffer output = new StringBuffer();
            String[] commands = property.getCommandList();
            String[] prompts = property.getPromptList();
            for (int i = 0; commands != null && i < commands.length; i++) {
                String prompt = prompts != null && i < prompts.length ? prompts[i] : property.getShellPrompt();
                session.send(commands[i]);
                String answer = session.waitfor(prompt);
                if (!answer.endsWith(prompt)) {
                    return null;
                }
                output.append(answer.substring(0, answer.length() - prompt.length()));
            }
            return new ManagementServerResultEvent(output.toString());
        } catch (Exception e) {
            return null;
        } finally {
            try {
                session.disconnect();
            } catch (Exception e) {
            }
        }
    }

    /** The response (its text) to the command, null when none comes within the timeout. */
    private ManagementServerResultEvent tl1(TL1Property property) {
        try {
            String tag;
            synchronized (this) {
                tag = String.valueOf(++lastId);
            }
            String response = connection(property).send(property.getCommand(tag), tag, property.getTimeout() * 1000);
            return response == null ? null : new ManagementServerResultEvent(response);
        } catch (Exception e) {
            return null;
        }
    }

    private static String key(TL1Property property) {
        return property.getTargetHost() + ":" + property.getTargetPort();
    }

    private synchronized TL1Connection connection(TL1Property property) throws Exception {
        TL1Connection connection = (TL1Connection) connections.get(key(property));
        if (connection == null || connection.closed) {
            connection = new TL1Connection(key(property), new Socket(property.getTargetHost(), Integer.parseInt(property.getTargetPort())));
            connections.put(key(property), connection);
            connection.start();
        }
        return connection;
    }

    private void notifyListeners(String key, String message) {
        Vector properties;
        synchronized (this) {
            properties = new Vector(registered.values());
        }
        for (int i = 0; i < properties.size(); i++) {
            if (properties.elementAt(i) instanceof TL1Property) {
                TL1Property property = (TL1Property) properties.elementAt(i);
                if (key.equals(key(property)) && property.getComponent() != null) {
                    property.getComponent().setEventResult(property, new TL1Event(message));
                }
            }
        }
    }

    /** A connection to a TL1 network element: messages end with ';' or '>' outside quotes, acknowledgments with '<'. */
    private class TL1Connection extends Thread {

        private String key;
        private Socket socket;
        private Hashtable responses = new Hashtable();
        boolean closed;

        TL1Connection(String key, Socket socket) {
            super("TL1 " + key);
            setDaemon(true);
            this.key = key;
            this.socket = socket;
        }

        String send(String command, String tag, int timeout) throws Exception {
            synchronized (responses) {
                OutputStream out = socket.getOutputStream();
                out.write(command.getBytes());
                out.flush();
                long end = System.currentTimeMillis() + timeout;
                while (!responses.containsKey(tag) && !closed && end > System.currentTimeMillis()) {
                    responses.wait(end - System.currentTimeMillis());
                }
                return (String) responses.remove(tag);
            }
        }

        public void run() {
            try {
                InputStream in = socket.getInputStream();
                StringBuffer message = new StringBuffer();
                boolean quoted = false;
                for (int c = in.read(); c != -1; c = in.read()) {
                    message.append((char) c);
                    if (c == '"' && (message.length() < 2 || message.charAt(message.length() - 2) != '\\')) {
                        quoted = !quoted;
                    } else if (!quoted && (c == ';' || c == '>' || c == '<')) {
                        if (c != '<') {
                            received(message.toString().trim());
                        }
                        message.setLength(0);
                    }
                }
            } catch (Exception e) {
            }
            closed = true;
            synchronized (responses) {
                responses.notifyAll();
            }
        }

        /** A response ("M <CTAG> ..." after the header) goes to its command, any other message to the listeners. */
        private void received(String message) {
            String[] lines = message.split("[\r\n]+");
            if (lines.length > 1 && lines[1].trim().startsWith("M ")) {
                synchronized (responses) {
                    responses.put(lines[1].trim().split("\\s+")[1], message);
                    responses.notifyAll();
                }
            } else {
                notifyListeners(key, message);
            }
        }
    }
}
