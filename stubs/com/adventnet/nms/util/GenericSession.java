// Stand-in for the framework's client session: requests to the server and their replies over PureClientUtils.commonSocket; the messages the server pushes go to the registered listeners.
package com.adventnet.nms.util;

public class GenericSession {

    public static GenericSession genericSession;
    public boolean connected;
    private java.util.Vector listeners = new java.util.Vector();

    public static synchronized GenericSession getInstance() {
        if (genericSession == null) {
            genericSession = new GenericSession();
        }
        return genericSession;
    }

    /** The server's reply, or null when there is none. */
    public byte[] syncSend(byte[] request) {
        CommonSocket socket = PureClientUtils.commonSocket;
        return socket == null ? null : socket.send(request);
    }

    /** A listener of the server's messages (ResultEventObject). */
    public void register(ResultEventListener listener) {
        listeners.addElement(listener);
    }

    /** Hands a message of the server to each listener. */
    public void notifyListeners(ResultEventObject event) {
        for (int i = 0; i < listeners.size(); i++) {
            ((ResultEventListener) listeners.elementAt(i)).callBack(event);
        }
    }
}
