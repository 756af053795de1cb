/*
 * Writes level-tagged, timestamped lines: messages go to standard output, and errors go to
 * standard error with an optional stack trace. Both paths build the same prefix.
 */
package com.adventnet.me.opmanager.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Levelled server log: 1 is the most important, 4 the most detailed.
 */
public class OpManagerLogger {

    public static void printLog(int level, String msg) {
        System.out.println(stamp(level) + msg);
    }

    public static void printErr(int level, Object msg, Throwable t) {
        System.err.println(stamp(level) + msg);
        // A null throwable prints only the prefixed message.
        if (t != null) {
            t.printStackTrace();
        }
    }

    private static String stamp(int level) {
        // A fresh formatter per call means no formatter is shared between threads. Level 2 gives a
        // prefix shaped "[dd/MM/yyyy HH:mm:ss|2] ".
        return "[" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "|" + level + "] ";
    }
}
