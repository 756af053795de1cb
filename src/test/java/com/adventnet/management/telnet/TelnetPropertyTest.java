/*
 * Checks that a TelnetProperty copied from a request still carries the connection settings and the
 * command. A one-shot fake device on a loopback port prompts for login and password. Only for the
 * expected credentials does it show the shell prompt, read one line and echo it back, so the
 * client's result must be that echo.
 */
package com.adventnet.management.telnet;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

import org.junit.Test;

import com.adventnet.management.client.ManagementClient;

/**
 * A Telnet command on a device (a small line-based Telnet device on this machine) sent by the management client with a
 * copy of the request's TelnetProperty.
 */
public class TelnetPropertyTest {

    @Test
    public void copiedPropertyRunsCommandOnDevice() throws Exception {
        // Port 0 picks a free port, and backlog 1 suffices because exactly one client connects.
        final ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    Socket s = device.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    OutputStream out = s.getOutputStream();
                    out.write("login: ".getBytes());
                    String user = in.readLine();
                    out.write("Password: ".getBytes());
                    String password = in.readLine();
                    // Wrong credentials close the socket without any shell prompt, so no "ran"
                    // line arrives and the assertion fails.
                    if (user.equals("admin") && password.equals("secret")) {
                        out.write("router> ".getBytes());
                        // The echo is followed by the shell prompt again, which marks where the
                        // command's output ends.
                        out.write(("ran " + in.readLine() + "\r\nrouter> ").getBytes());
                    }
                    s.close();
                } catch (Exception e) {
                }
            }
        }.start();
        Hashtable settings = new Hashtable();
        settings.put("host", "127.0.0.1");
        settings.put("port", String.valueOf(device.getLocalPort()));
        settings.put("loginPrompt", "login: ");
        settings.put("loginName", "admin");
        settings.put("passwordPrompt", "Password: ");
        settings.put("password", "secret");
        settings.put("shellPrompt", "router> ");
        settings.put("timeout", "5");
        TelnetProperty request = new TelnetProperty();
        request.setProperties(settings);
        request.setCommand("show version");
        TelnetProperty copy = new TelnetProperty();
        copy.copy(request);
        Object answer = ManagementClient.getInstance(new String[] {"", "", "", ""}).syncSend(copy).getResult();
        device.close();
        // The expected result is only the text between the command and the next prompt: "ran show
        // version" plus CRLF, without the prompt itself.
        assertEquals("ran show version\r\n", answer);
    }
}
