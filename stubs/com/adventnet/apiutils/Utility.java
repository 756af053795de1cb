// Stand-in for the API utilities: a parameter when there is no applet, read from the system properties.
package com.adventnet.apiutils;

public class Utility {

    public static Object getParameter(String name) {
        return System.getProperty(name);
    }
}
