// Stand-in for the TL1 API's browser bean: a panel where the user types a TL1 command for a network element's host and port and sees its response, sent through the management client.
package com.adventnet.tl1.beans;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.client.ManagementClient;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;

public class TL1Browser extends JPanel implements ActionListener {

    JTextField host = new JTextField("localhost", 12);
    JTextField port = new JTextField(5);
    JTextField command = new JTextField(30);
    JTextArea response = new JTextArea(20, 60);

    public TL1Browser(JApplet applet) {
        super(new BorderLayout());
        JPanel fields = new JPanel(new java.awt.GridLayout(2, 1)), target = new JPanel(), typed = new JPanel(new BorderLayout());
        target.add(new JLabel("Host"));
        target.add(host);
        target.add(new JLabel("Port"));
        target.add(port);
        typed.add(new JLabel("Command"), BorderLayout.WEST);
        typed.add(command, BorderLayout.CENTER);
        JButton send = new JButton("Send");
        typed.add(send, BorderLayout.EAST);
        fields.add(target);
        fields.add(typed);
        send.addActionListener(this);
        command.addActionListener(this);
        response.setEditable(false);
        add(fields, BorderLayout.NORTH);
        add(new JScrollPane(response), BorderLayout.CENTER);
    }

    /** The browser has no help button: the location is not used. */
    public void setHelpLocation(String helpLocation) {
    }

    /** Sends the command typed and shows the response, or why there is none. */
    public void actionPerformed(ActionEvent e) {
        TL1Property request = new TL1Property();
        request.setTargetHost(host.getText().trim());
        request.setTargetPort(port.getText().trim());
        try {
            TL1InputMessage tl1 = new TL1InputMessageParser(command.getText()).getObject();
            request.setCommandCode(tl1.getCommandCode());
            request.setTargetId(tl1.getTargetId());
            request.setAccessId(tl1.getAccessId());
            request.setGeneralBlock(tl1.getGeneralBlock());
            request.setMessagePayloadBlock(tl1.getMPBString());
        } catch (Exception ex) {
            response.setText("Not a TL1 command: " + ex.getMessage());
            return;
        }
        ManagementServerResultEvent result = ManagementClient.getInstance(new String[] {"", "", "", ""}).syncSend(request);
        response.setText(result == null ? "The device is not responding" : String.valueOf(result.getResult()));
    }
}
