// Stand-in for the framework's default help viewer: opens the help page, relative to the install root on the web server, in the system browser.
package com.adventnet.nms.util;

import java.net.URL;

public class HelpUserClassImpl implements HelpUserClassInterface {

    public void showHelpURL(String key, String url) {
        try {
            BrowserControl.displayURL(new URL(NmsClientUtil.applet.getDocumentBase(), "../" + url).toString());
        } catch (Exception e) {
            System.err.println(NmsClientUtil.GetString("Cannot open new document:") + e);
        }
    }
}
