// Stand-in for the framework's alarm panel: the event panel's table, of the alerts of the sources it is given, read through ClientAlertAPIImpl.
package com.adventnet.nms.alertui;

import javax.swing.JApplet;

import com.adventnet.nms.eventui.EventBrowser;
import com.adventnet.nms.util.NmsClientUtil;

public class AlertApplet extends EventBrowser {

    public void init(JApplet applet) {
        super.init(applet);
        fields = new String[] {"stringseverity", "source", "modTime", "text"};
        table.setColumnIdentifiers(new String[] {"Severity", "Source", "Time", "Message"});
        api = new ClientAlertAPIImpl(applet.getParameter("HOST"), NmsClientUtil.getUserName());
    }
}
