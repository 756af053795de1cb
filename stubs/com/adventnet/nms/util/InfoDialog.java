// Stand-in for the framework's information window: an ErrorDialog titled as a status message.
package com.adventnet.nms.util;

import java.awt.Window;

public class InfoDialog {

    public Window statusWin;
    private ErrorDialog dialog = new ErrorDialog();

    public InfoDialog() {
        dialog.setTitle(NmsClientUtil.GetString("Status Message"));
        statusWin = dialog;
    }

    public void add(String message) {
        dialog.add(message);
    }
}
