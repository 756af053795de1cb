// Stand-in for the framework's TL1 responses window: the last response with its header and identification fields, and the autonomous messages received, whose part is made when the window is first shown; closing the window ends the notifications of the TL1 menu.
package com.adventnet.nms.tl1ui;

import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TL1Responses extends JFrame {

    public TL1ResponseMessageUI TL1ResponseMessageUI1 = new TL1ResponseMessageUI();
    public TL1AutonomousMessageUI TL1AutonomousMessageUI1;

    public TL1Responses() {
        super("TL1 Responses");
        setName("TL1Responses");
        getContentPane().setLayout(new GridLayout(2, 1));
        getContentPane().add(TL1ResponseMessageUI1);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                TL1MenuSupport.getHandle().deRegisterOnClose();
            }
        });
    }

    public void setVisible(boolean visible) {
        if (visible && TL1AutonomousMessageUI1 == null) {
            TL1AutonomousMessageUI1 = new TL1AutonomousMessageUI();
            getContentPane().add(TL1AutonomousMessageUI1);
            setSize(600, 500);
        }
        super.setVisible(visible);
    }

    /** The response: source, date, time, (3), correlation tag, completion code, terminator and its text. */
    public static class TL1ResponseMessageUI extends JPanel {
        public JTextArea fields = new JTextArea(3, 50);
        public JTextArea response = new JTextArea(8, 50);

        TL1ResponseMessageUI() {
            super(new GridLayout(2, 1));
            setBorder(BorderFactory.createTitledBorder("Response"));
            add(new JScrollPane(fields));
            add(new JScrollPane(response));
        }

        public void setResponse(String text) {
            response.setText(text);
        }

        public void setValues(String[] values) {
            fields.setText("Source: " + values[0] + "  Date: " + values[1] + "  Time: " + values[2]
                    + "\nTag: " + values[4] + "  Completion: " + values[5] + "  Terminator: " + values[6]);
        }
    }

    /** The autonomous messages, the latest last. */
    public static class TL1AutonomousMessageUI extends JPanel {
        public JTextArea messages = new JTextArea(8, 50);

        TL1AutonomousMessageUI() {
            super(new GridLayout(1, 1));
            setBorder(BorderFactory.createTitledBorder("Autonomous Messages"));
            add(new JScrollPane(messages));
        }

        /** Shows the messages received before the window was shown; null keeps those shown. */
        public void setAutonomous(Vector received) {
            if (received != null) {
                messages.setText("");
            }
            for (int i = 0; received != null && i < received.size(); i++) {
                setAutonomous((String) received.elementAt(i));
            }
        }

        public void setAutonomous(String message) {
            messages.append(message + "\n");
        }
    }
}
