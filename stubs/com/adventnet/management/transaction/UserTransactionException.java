// Stand-in for the framework's exception of a failed storage transaction.
package com.adventnet.management.transaction;

public class UserTransactionException extends Exception {

    public UserTransactionException(String message) {
        super(message);
    }
}
