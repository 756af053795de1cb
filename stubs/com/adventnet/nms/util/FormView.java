// Stand-in for the framework's window of a property form: one row a GUIElement pair; OK hands the form to its component (PropAction) and closes when that accepts it.
package com.adventnet.nms.util;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FormView extends JDialog implements ActionListener {

    private PropForm form;

    public FormView(final PropForm form, JFrame frame) {
        super(frame, form.title, true);
        this.form = form;
        JPanel rows = new JPanel(new GridLayout(0, 2));
        for (int s = 0; s < form.sections.size(); s++) {
            Vector section = (Vector) form.sections.elementAt(s);
            for (int i = 1; i < section.size(); i++) {
                GUIElement e = (GUIElement) section.elementAt(i);
                JComponent c;
                if (e.type.equals("label")) {
                    c = new JLabel(e.value);
                } else if (e.type.equals("choice") || e.type.equals("treecombo")) {
                    c = new JComboBox(e.values == null ? new String[] {e.value} : e.values);
                    ((JComboBox) c).setSelectedItem(e.value);
                } else if (e.type.equals("checkbox")) {
                    c = new JCheckBox("", "true".equals(e.value));
                } else if (e.type.equals("button")) {
                    c = new JButton(e.value);
                    ((JButton) c).addActionListener(this);
                } else {
                    c = new JTextField(e.value == null ? "" : e.value, 20);
                }
                if (e.name != null) {
                    form.fields.put(e.name, c);
                }
                rows.add(c);
            }
        }
        getContentPane().add(rows, BorderLayout.CENTER);
        JButton ok = new JButton(form.okLabel);
        ok.addActionListener(this);
        JPanel buttons = new JPanel();
        buttons.add(ok);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        Event evt = new Event(e.getSource(), Event.ACTION_EVENT, e.getActionCommand());
        if (form.component.PropAction(evt, form) && e.getActionCommand().equals(form.okLabel)) {
            dispose();
        }
    }
}
