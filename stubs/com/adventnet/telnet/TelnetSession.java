// Stand-in for the framework's Telnet client: a TCP connection whose login reads the banner up to the prompt (system property telnet.port replaces the port asked for, for a local banner source).
package com.adventnet.telnet;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TelnetSession {

    private Socket socket;
    private int timeout = 5000;
    private String prompt = "login";
    private StringBuffer loginMessage = new StringBuffer();

    public void connect(String host, int port) throws Exception {
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, Integer.getInteger("telnet.port", port).intValue()), timeout);
    }

    public void setSocketTimeout(int millis) throws Exception {
        timeout = millis;
        if (socket != null) {
            socket.setSoTimeout(millis);
        }
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /** Reads the banner until the prompt, the end of the stream or the timeout. */
    public void login(String user, String password) throws Exception {
        InputStream in = socket.getInputStream();
        try {
            for (int c = in.read(); c != -1; c = in.read()) {
                loginMessage.append((char) c);
                if (loginMessage.toString().endsWith(prompt)) {
                    break;
                }
            }
        } catch (java.net.SocketTimeoutException e) {
        }
    }

    public String getLoginMessage() {
        return loginMessage.toString();
    }

    public void disconnect() throws Exception {
        if (socket != null) {
            socket.close();
        }
    }
}
