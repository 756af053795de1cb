// Stand-in for the framework's JDBC launcher: hands the start arguments to the back-end server.
package com.adventnet.launcher.nms;

import com.adventnet.nms.startnms.NmsMainBE;

public class StartNmsJdbc {

    public static void main(String[] args) {
        NmsMainBE.main(args);
    }
}
