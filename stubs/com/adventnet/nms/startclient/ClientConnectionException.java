// Stand-in for the framework's failure to connect or log in to the server.
package com.adventnet.nms.startclient;

public class ClientConnectionException extends Exception {

    public ClientConnectionException(String message) {
        super(message);
    }

    public ClientConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
