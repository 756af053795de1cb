// Stand-in for the framework's question asked for a group of symbols: the group and its members ("default"), the group only ("groupOnly"), the members only ("membersOnly") or "cancel".
package com.adventnet.nms.mapui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.adventnet.nms.util.NmsClientUtil;

public class ConfirmMsgDialog extends JDialog {

    private static final String[] RESULTS = {"default", "groupOnly", "membersOnly", "cancel"};
    private String text;
    private String result;

    public ConfirmMsgDialog(JFrame frame, String text) {
        super(frame, true);
        this.text = text;
    }

    public void setVisible(boolean visible) {
        if (visible) {
            String[] options = {NmsClientUtil.GetString("Group and members"), NmsClientUtil.GetString("Group only"), NmsClientUtil.GetString("Members only"), NmsClientUtil.GetString("Cancel")};
            int i = JOptionPane.showOptionDialog(getOwner(), text, "", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            result = i < 0 ? "cancel" : RESULTS[i];
        }
    }

    public String getResult() {
        return result;
    }
}
