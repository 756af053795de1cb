/*
 * Fills the e-mail and trap action panels from a Properties object through showDetails, then reads
 * their Swing fields back as the filter-action dialog would. The trap test drives the panel's
 * variable-binding editor the way a user does: it selects a list row, types in the value and OID
 * fields, clicks Add and Apply, and releases the Delete key. After each step it checks that the
 * panel's varbinds vector and its list model still agree.
 */
package com.adventnet.nms.eventui;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.util.Properties;
import java.util.Vector;

import org.junit.Test;

/**
 * The mail and trap panels of the filter-action dialog, filled from a stored action's properties
 * and edited as the dialog lets a user edit them; the dialog reads the panels' fields back.
 */
public class ActionPanelsTest {

    /**
     * Each property key is expected in exactly one field. Values with placeholders such as $text
     * must come back verbatim, so the panel shows them without expanding them.
     */
    @Test
    public void theMailPanelShowsEachPropertyOfTheActionInItsField() {
        Properties action = new Properties();
        action.setProperty("name", "mailAdmin");
        action.setProperty("server", "smtp.local");
        action.setProperty("fromAddress", "nms@local");
        action.setProperty("toAddress", "admin@local");
        action.setProperty("subject", "$severity alarm");
        action.setProperty("message", "$text");
        SendEMailPanel panel = new SendEMailPanel();
        panel.showDetails(action);
        assertEquals("mailAdmin", panel.SendEMailActionNameTxt.getText());
        assertEquals("smtp.local", panel.SMTPServerTxt.getText());
        assertEquals("nms@local", panel.SenderTxt.getText());
        assertEquals("admin@local", panel.RecepientTxt.getText());
        assertEquals("$severity alarm", panel.SubjectTxt.getText());
        assertEquals("$text", panel.MessageTxtArea.getText());
    }

    @Test
    public void theTrapPanelAddsUpdatesAndDeletesVariableBindings() {
        Properties action = new Properties();
        action.setProperty("name", "trapOut");
        action.setProperty("peername", "manager.local");
        action.setProperty("trap_port", "1162");
        action.setProperty("vb[0]0", ".1.3.6.1.2.1.1.5.0");
        action.setProperty("vb[1]0", "STRING");
        action.setProperty("vb[2]0", "router1");
        SendTrapPanel panel = new SendTrapPanel();
        panel.showDetails(action);
        // the dialog hands a stored action's bindings to the panel to modify
        panel.actionModify = true;
        // The vector is replaced outright with one binding held as an {OID, type, value} array,
        // the shape the later checks read back. The list is checked only after enableObjects runs.
        panel.varbinds = new Vector();
        panel.varbinds.addElement(new String[] {".1.3.6.1.2.1.1.5.0", "STRING", "router1"});
        panel.enableObjects(true);
        assertEquals("1162", panel.DestPortTxt.getText());
        // A list row joins the binding's three parts with single spaces.
        assertEquals(".1.3.6.1.2.1.1.5.0 STRING router1", panel.VarBindListModel.get(0));

        panel.VarBindingList.setSelectedIndex(0);
        panel.SetValueTxt.setText("router2");
        // With row 0 selected, Apply overwrites that binding's value, index 2 of its array, rather
        // than adding a binding.
        panel.ApplyVarBindingButton.doClick();
        assertEquals("router2", ((String[]) panel.varbinds.get(0))[2]);

        // Add followed by Apply appends a second binding. No type is entered, yet the new row
        // shows STRING.
        panel.AddVarBindingButton.doClick();
        panel.OIDValueTxt.setText(".1.3.6.1.2.1.1.6.0");
        panel.SetValueTxt.setText("lab");
        panel.ApplyVarBindingButton.doClick();
        assertEquals(2, panel.varbinds.size());
        assertEquals(".1.3.6.1.2.1.1.6.0 STRING lab", panel.VarBindListModel.get(1));

        panel.VarBindingList.setSelectedIndex(1);
        // The key release goes straight to the handler, with no key press before it. It removes
        // the selected second binding from both the vector and the list model, and the OID field
        // is then left holding the remaining binding's OID.
        panel.VarBindingList_keyReleased(new KeyEvent(panel.VarBindingList, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
        assertEquals(1, panel.varbinds.size());
        assertEquals(1, panel.VarBindListModel.size());
        assertEquals(".1.3.6.1.2.1.1.5.0", panel.OIDValueTxt.getText());
    }
}
