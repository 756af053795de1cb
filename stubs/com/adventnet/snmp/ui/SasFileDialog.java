// Stand-in for the SNMP API's file dialog: lists the files of a directory under the install root; Open hands the selected name (and its URL on the web server) to the listeners (command "Open").
package com.adventnet.snmp.ui;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class SasFileDialog extends Frame {

    private List files = new List();
    private ActionListener listener;
    private String directory = "";
    private Applet applet;

    public SasFileDialog(Applet applet) {
        this.applet = applet;
    }

    public void init() {
        add(files, BorderLayout.CENTER);
        Button open = new Button("Open");
        open.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (listener != null && files.getSelectedItem() != null) {
                    listener.actionPerformed(new ActionEvent(SasFileDialog.this, ActionEvent.ACTION_PERFORMED, "Open"));
                }
                setVisible(false);
            }
        });
        add(open, BorderLayout.SOUTH);
    }

    /** Leading slashes are dropped: the directory is taken under the install root. */
    public void setDirectory(String dir) {
        directory = dir.replaceFirst("^/+", "");
        files.removeAll();
        String[] names = new File(directory).list();
        for (int i = 0; names != null && i < names.length; i++) {
            files.add(names[i]);
        }
    }

    public void addActionListener(ActionListener l) {
        listener = l;
    }

    public String getSelectedFileName() {
        return directory + files.getSelectedItem();
    }

    /** The selected file's URL on the web server, which serves the install root. */
    public String getSelectedFileUrl() {
        try {
            return new java.net.URL(applet.getDocumentBase(), "../" + directory.replaceFirst("/*$", "/") + files.getSelectedItem()).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
