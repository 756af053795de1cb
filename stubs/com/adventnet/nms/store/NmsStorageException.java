// Stand-in for the framework's exception of a failed store operation.
package com.adventnet.nms.store;

public class NmsStorageException extends Exception {

    public NmsStorageException(String message) {
        super(message);
    }
}
