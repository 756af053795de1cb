// Stand-in for the API utilities: a parameter when there is no applet, read from the system properties, and the client's resource bundles read from the web server.
package com.adventnet.apiutils;

import java.applet.Applet;
import java.net.URL;
import java.util.Properties;

public class Utility {

    public static Object getParameter(String name) {
        return System.getProperty(name);
    }

    /** The bundle conf/<baseName>[_<locale>].properties of the applet's web server; the bundle without locale when that one is missing. */
    public static BuilderResourceBundle getBundle(String baseName, String locale, Applet applet) {
        Properties texts = new Properties();
        String[] names = locale == null || locale.length() == 0 ? new String[] {baseName} : new String[] {baseName + "_" + locale, baseName};
        for (int i = 0; i < names.length && texts.isEmpty(); i++) {
            try {
                texts.load(new URL(applet.getDocumentBase(), "../conf/" + names[i] + ".properties").openStream());
            } catch (Exception e) {
            }
        }
        return new BuilderResourceBundle(texts);
    }
}
