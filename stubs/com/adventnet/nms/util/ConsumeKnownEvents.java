// Stand-in for the framework's parser of a command's parameters: "name?key=value&key=value" gives the pairs after the '?'.
package com.adventnet.nms.util;

import java.util.Properties;
import java.util.StringTokenizer;

public class ConsumeKnownEvents {

    public static Properties getParameters(String command) {
        Properties p = new Properties();
        StringTokenizer tok = new StringTokenizer(command.substring(command.indexOf('?') + 1), "&");
        while (tok.hasMoreTokens()) {
            String pair = tok.nextToken();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return p;
    }
}
