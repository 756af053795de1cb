// Stand-in for the framework's server logs.
package com.adventnet.nms.util;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;

public class NmsLogMgr {

    public static final LogUser MISCERR = LogMgr.MISCERR;
    public static final LogUser NOTIFICATION = LogMgr.getLogUser("NOTIFICATION");
    public static final LogUser OPMMISC = LogMgr.getLogUser("OPMMISC");
    public static final LogUser REPORTS = LogMgr.getLogUser("REPORTS");
    public static final LogUser SCHEDULE = LogMgr.getLogUser("SCHEDULE");
}
