// Stand-in for the framework's named log: lines appended to logs/<name>.txt under the install root.
package com.adventnet.management.log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.adventnet.nms.util.NmsUtil;

public class LogUser {

    private String name;

    public LogUser(String name) {
        this.name = name;
    }

    public synchronized void log(String message, int level) {
        try {
            File dir = new File(NmsUtil.AIM_ROOT + "logs");
            dir.mkdirs();
            PrintWriter out = new PrintWriter(new FileWriter(new File(dir, name + ".txt"), true));
            out.println("[" + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + "|" + level + "] " + message);
            out.close();
        } catch (Exception e) {
            System.err.println(name + ": " + message);
        }
    }

    public void logException(Exception e, int level) {
        log(String.valueOf(e), level);
    }
}
