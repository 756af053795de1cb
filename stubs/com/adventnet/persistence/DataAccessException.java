// Stand-in for the persistence layer's checked exception.
package com.adventnet.persistence;

public class DataAccessException extends Exception {

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
