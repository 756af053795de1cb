// Stand-in for the framework's carrier of the messages and error output shared by server and client code; this one is the server's (NmsUtil).
package com.adventnet.nms.util;

public class CommonUtilCarrier {

    private static final CommonUtilCarrier INSTANCE = new CommonUtilCarrier();

    public static CommonUtilCarrier getInstance() {
        return INSTANCE;
    }

    public String GetString(String key) {
        return NmsUtil.GetString(key);
    }

    public void err(String message) {
        System.err.println(message);
    }

    public void showError(String message) {
        err(message);
    }

    public boolean getDEBUG() {
        return "true".equalsIgnoreCase(NmsUtil.getParameter("DEBUG"));
    }
}
