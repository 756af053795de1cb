// Stand-in for the framework's message dialog: the messages added, one a line, with a Close button.
package com.adventnet.nms.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ErrorDialog extends JDialog {

    private JTextArea text = new JTextArea(6, 40);

    public ErrorDialog() {
        this(null);
    }

    public ErrorDialog(JFrame owner) {
        super(owner);
        text.setEditable(false);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        JButton close = new JButton(NmsClientUtil.GetString("Close"));
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        getContentPane().add(close, BorderLayout.SOUTH);
        pack();
    }

    public void add(String message) {
        text.append(message + "\n");
    }

    public String getText() {
        return text.getText();
    }
}
