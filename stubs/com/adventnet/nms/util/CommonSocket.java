// Stand-in for the framework's client socket to the server's NMS_BE_PORT: a message is an int length and that many bytes, and each request waits for its reply.
package com.adventnet.nms.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class CommonSocket {

    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    public CommonSocket(String host, int port) throws IOException {
        socket = new Socket(host, port);
        in = new DataInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
    }

    /** The reply to the request, or null when the server does not answer in time or the connection is lost. */
    public synchronized byte[] send(byte[] request) {
        try {
            out.writeInt(request.length);
            out.write(request);
            out.flush();
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            return reply;
        } catch (IOException e) {
            System.err.println("No reply from the server: " + e);
            return null;
        }
    }

    /** A message for a server module: request type 0, the module's name, then its data. */
    public byte[] send(String module, byte[] data) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        DataOutputStream request = new DataOutputStream(bytes);
        request.writeInt(0);
        request.writeUTF(module);
        request.write(data);
        return send(bytes.toByteArray());
    }

    public long getTimeOutCount() {
        try {
            return socket.getSoTimeout();
        } catch (IOException e) {
            return 0;
        }
    }

    public void setTimeOutCount(long millis) {
        try {
            socket.setSoTimeout((int) millis);
        } catch (IOException e) {
        }
    }

    public void killMeSilently() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }
}
