/*
 * Returns true when any HTTP server answers at the URL within three seconds, whatever status it
 * returns.
 */
package com.adventnet.me.opmanager.server;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells whether a web server already answers at a URL.
 */
public class ServerStatusChecker {

    public ServerStatusChecker() {
    }

    public boolean isServerAlreadyRunning(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(3000);
            con.setReadTimeout(3000);
            try {
                // Any status code, even an error status, counts as running. Only an exception,
                // such as a refused connection, a timeout or a malformed URL, gives false.
                con.getResponseCode();
            } finally {
                con.disconnect();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
