// Stand-in for the framework's Telnet client: a TCP connection whose login reads the banner up to the prompt, then lines sent and text read up to a prompt (system property telnet.port replaces the port asked for, for a local banner source).
package com.adventnet.telnet;

import java.io.InputStream;
import java.io.OutputStream;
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
        loginMessage.append(waitfor(prompt));
    }

    /** Reads until the text ends with the prompt, the end of the stream or the timeout, and gives the text. */
    public String waitfor(String prompt) throws Exception {
        InputStream in = socket.getInputStream();
        StringBuffer text = new StringBuffer();
        try {
            while (!text.toString().endsWith(prompt)) {
                int c = in.read();
                if (c == -1) {
                    break;
                }
                text.append((char) c);
            }
        } catch (java.net.SocketTimeoutException e) {
        }
        return text.toString();
    }

    /** Sends a line of text. */
    public void send(String line) throws Exception {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\r\n").getBytes());
        out.flush();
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
