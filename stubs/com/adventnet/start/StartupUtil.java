// Stand-in for the framework's start-up helper: the web server port and the start-up messages, from conf/.
package com.adventnet.start;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class StartupUtil {

    private static Properties messages;

    /** WEBSERVER_PORT of home/conf/Ports.properties, or 80. */
    public static String getServerPort(String home) {
        return load(home + File.separator + "conf" + File.separator + "Ports.properties").getProperty("WEBSERVER_PORT", "80").trim();
    }

    /** The text of key in conf/StartupMessages.properties, or the key itself. */
    public static synchronized String getString(String key) {
        if (messages == null) {
            messages = load("." + File.separator + "conf" + File.separator + "StartupMessages.properties");
        }
        return messages.getProperty(key, key);
    }

    private static Properties load(String file) {
        Properties props = new Properties();
        try {
            FileInputStream in = new FileInputStream(file);
            props.load(in);
            in.close();
        } catch (Exception e) {
        }
        return props;
    }
}
