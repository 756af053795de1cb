// Stand-in for the framework's severity table, read from conf/SeverityInfo.conf, on the client from the web server ("number name" lines, most severe first, down to Clear).
package com.adventnet.nms.severity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import com.adventnet.nms.util.NmsUtil;

public class SeverityInfo {

    private static SeverityInfo info;
    private Vector values = new Vector();
    private Vector names = new Vector();

    private SeverityInfo(String url) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                StringTokenizer tok = new StringTokenizer(line);
                if (tok.countTokens() >= 2 && !line.trim().startsWith("#")) {
                    values.addElement(Integer.valueOf(tok.nextToken()));
                    names.addElement(tok.nextToken());
                }
            }
            in.close();
        } catch (Exception e) {
            System.err.println("Cannot read " + url + ": " + e);
        }
    }

    public static synchronized SeverityInfo getInstance() {
        if (info == null) {
            info = new SeverityInfo(new File(NmsUtil.AIM_ROOT + "conf" + File.separator + "SeverityInfo.conf").toURI().toString());
        }
        return info;
    }

    public static synchronized SeverityInfo getInstance(String url) {
        if (info == null) {
            info = new SeverityInfo(url);
        }
        return info;
    }

    public SeverityIterator getIterator() {
        return new SeverityIterator(values, getValue("Clear"));
    }

    public boolean contains(int severity) {
        return values.contains(Integer.valueOf(severity));
    }

    public int getClear() {
        return getValue("Clear");
    }

    public boolean isClear(int severity) {
        return severity == getClear();
    }

    /** The name of a severity number, or its number as text when it has none. */
    public String getName(int severity) {
        int i = values.indexOf(Integer.valueOf(severity));
        return i < 0 ? String.valueOf(severity) : (String) names.elementAt(i);
    }

    /** The number of a severity name, or -1. */
    public int getValue(String name) {
        for (int i = 0; i < names.size(); i++) {
            if (((String) names.elementAt(i)).equalsIgnoreCase(name)) {
                return ((Integer) values.elementAt(i)).intValue();
            }
        }
        return -1;
    }

    /** A severity this table does not rank. */
    public boolean isNoCriticality(int severity) {
        return !contains(severity);
    }

    /** Positive when the first severity is the more severe, negative when the second is. */
    public int compare(int first, int second) {
        return values.indexOf(Integer.valueOf(second)) - values.indexOf(Integer.valueOf(first));
    }
}
