// Stand-in for the framework's authentication failure.
package com.adventnet.security.authentication;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
