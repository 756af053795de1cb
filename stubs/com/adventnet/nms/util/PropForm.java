// Stand-in for the framework's property form: titled sections of GUIElements edited in a FormView; its OK button hands the form to the component's PropAction.
package com.adventnet.nms.util;

import java.applet.Applet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JCheckBox;
import javax.swing.text.JTextComponent;

public class PropForm {

    public String title;
    public String helpURL;
    public String okLabel = "OK";
    public Applet applet;
    public Vector sections = new Vector();
    public PropComponent component;
    /** Name to the field that edits it, once the form is shown. */
    public Hashtable fields = new Hashtable();

    public PropForm(String title, Vector sections, PropComponent component) {
        this.title = title;
        this.sections = sections;
        this.component = component;
    }

    public PropForm(String title, GUIElement[] elements, PropComponent component) {
        this.title = title;
        this.component = component;
        Vector section = new Vector();
        section.addElement(title);
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] != null) {
                section.addElement(elements[i]);
            }
        }
        sections.addElement(section);
    }

    /** The current text of the named field, or null when the form has none. */
    public String getTextFieldVal(String name) {
        Object field = fields.get(name);
        if (field instanceof JTextComponent) {
            return ((JTextComponent) field).getText();
        } else if (field instanceof JComboBox) {
            return (String) ((JComboBox) field).getSelectedItem();
        } else if (field instanceof JCheckBox) {
            return String.valueOf(((JCheckBox) field).isSelected());
        }
        return null;
    }
}
