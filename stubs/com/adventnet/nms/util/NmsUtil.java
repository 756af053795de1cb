// Stand-in for the framework's server utility: install root, server parameters, the API registry, the database handle and messages.
package com.adventnet.nms.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import com.adventnet.nms.startnms.NmsMainBE;
import com.adventnet.nms.store.relational.RelationalAPI;

public class NmsUtil {

    public static String AIM_ROOT = "." + File.separator;

    public static RelationalAPI relapi;

    private static Properties parameters = new Properties();
    private static Hashtable apis = new Hashtable();
    private static Properties messages;
    private static boolean freshStart;

    /** Reads "NAME value" lines of conf/serverparameters.conf; parameters set before stay. */
    public static void readServerParams() {
        try {
            BufferedReader in = new BufferedReader(new FileReader(AIM_ROOT + "conf" + File.separator + "serverparameters.conf"));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                StringTokenizer tok = new StringTokenizer(line);
                if (tok.countTokens() >= 2 && !line.trim().startsWith("#")) {
                    String name = tok.nextToken();
                    if (!parameters.containsKey(name)) {
                        parameters.setProperty(name, line.trim().substring(name.length()).trim());
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            System.err.println("Cannot read conf/serverparameters.conf: " + e);
        }
    }

    public static void setParameter(String name, String value) {
        parameters.setProperty(name, value);
    }

    public static String getParameter(String name) {
        return parameters.getProperty(name);
    }

    public static Object getAPI(String name) {
        return apis.get(name);
    }

    /** The instance of a hook class: its static getInstance() when it has one, else a new one. */
    public static Object createInstance(String className) throws Exception {
        Class c = Class.forName(className);
        try {
            return c.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            return c.getDeclaredConstructor().newInstance();
        }
    }

    public static void registerAPI(String name, Object api) {
        apis.put(name, api);
    }

    /** The text of key in conf/NmsResources.properties, or the key itself. */
    public static synchronized String GetString(String key) {
        if (messages == null) {
            messages = new Properties();
            try {
                messages.load(new FileInputStream(AIM_ROOT + "conf" + File.separator + "NmsResources.properties"));
            } catch (Exception e) {
            }
        }
        return messages.getProperty(key, key);
    }

    public static boolean isFreshStart() {
        return freshStart;
    }

    public static void setFreshStart(boolean fresh) {
        freshStart = fresh;
    }

    public static void shutDownServer() {
        NmsMainBE.shutDown();
    }
}
