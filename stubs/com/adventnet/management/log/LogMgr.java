// Stand-in for the framework's log registry.
package com.adventnet.management.log;

import java.util.Hashtable;

public class LogMgr {

    private static Hashtable users = new Hashtable();

    public static final LogUser MISCUSER = getLogUser("MISCUSER");
    public static final LogUser MISCERR = getLogUser("MISCERR");

    public static synchronized LogUser getLogUser(String name) {
        LogUser user = (LogUser) users.get(name);
        if (user == null) {
            user = new LogUser(name);
            users.put(name, user);
        }
        return user;
    }
}
