/*
 * Reads the port settings once from conf/Ports.properties, relative to the working directory, on
 * top of built-in defaults for four keys. getInstance creates the single instance on its first
 * call, and getPortStr returns a key's value trimmed.
 */
package com.adventnet.me.opmanager.server;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Holds the ports the server uses, read from conf/Ports.properties. A port that is not configured
 * has its default.
 */
public class AutomaticPortChanger {

    private static AutomaticPortChanger portChanger;
    private Properties ports;

    private AutomaticPortChanger() {
        Properties defaults = new Properties();
        defaults.setProperty("NMS_BE_PORT", "2000");
        defaults.setProperty("WEBSERVER_PORT", "80");
        defaults.setProperty("WEBCONTAINER_PORT", "8009");
        defaults.setProperty("TOMCAT_SHUTDOWNPORT", "8005");
        // Keys missing from the file fall back to these defaults through getProperty.
        ports = new Properties(defaults);
        try {
            FileInputStream in = new FileInputStream("." + File.separator + "conf" + File.separator + "Ports.properties");
            ports.load(in);
            in.close();
        } catch (Exception e) {
            // If the file cannot be read, only the defaults remain.
            System.out.println("Problem in Loading Ports.properties file");
        }
    }

    public static synchronized AutomaticPortChanger getInstance() {
        if (portChanger == null) {
            portChanger = new AutomaticPortChanger();
        }
        return portChanger;
    }

    public String getPortStr(String key) {
        // The value is trimmed, so "8080 " in the file gives "8080". A key with neither a file
        // value nor a default gives null.
        String port = ports.getProperty(key);
        return port == null ? null : port.trim();
    }

    public String getPortStr(String key, String defaultPort) {
        String port = getPortStr(key);
        // The caller's default applies only when there is no built-in default either. For example,
        // getPortStr("WEBSERVER_PORT", "8080") returns "80" when the file lacks that key.
        return port == null ? defaultPort : port;
    }
}
