// Stand-in for the framework's error of a poll operation.
package com.adventnet.nms.poll;

public class NmsPollException extends Exception {

    public NmsPollException(String message) {
        super(message);
    }
}
