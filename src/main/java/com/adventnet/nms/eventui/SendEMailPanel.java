/*
 * Provides a Swing form for the settings of an e-mail sending action: action name, SMTP server,
 * recipient, sender, subject and message. The constructor builds the form once through jbInit,
 * with every field read-only. showDetails fills the fields, either from a Properties object or
 * with defaults for a new action. enableObjects switches all six text components between read-only
 * and editable. The text components are public fields, so callers read the entered values from
 * them directly.
 */
package com.adventnet.nms.eventui;

import com.adventnet.nms.util.NmsClientUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class SendEMailPanel extends JPanel
{
    /**
     * Every text component starts read-only, and the user cannot type until enableObjects(true) is
     * called.
     */
    public javax.swing.JTextField SendEMailActionNameTxt =  new javax.swing.JTextField();
    public javax.swing.JTextField SMTPServerTxt = new javax.swing.JTextField();
    public javax.swing.JTextField RecepientTxt =  new javax.swing.JTextField();
    public javax.swing.JTextField SenderTxt = new javax.swing.JTextField();
    public javax.swing.JTextField SubjectTxt = new javax.swing.JTextField();
    public javax.swing.JTextArea MessageTxtArea = new javax.swing.JTextArea();
	private Font font = NmsClientUtil.getFont("DIALOG");

    /**
     * Construct the panel
     */
    public SendEMailPanel()
    {
        try
        {
            // A failure here is only printed, which can leave the panel partly built.
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Component initialization
     */
    void jbInit() throws Exception
    {
        this.setMaximumSize(new Dimension(379, 193));
		// Message Panel
		JPanel MessagePanel = new JPanel(new GridBagLayout());
		JScrollPane MessageScroll = new JScrollPane();

		//SendEMailActionName field
		//----------------------------------------------------------------
        SendEMailActionNameTxt.setPreferredSize(new Dimension(180, 19));
        SendEMailActionNameTxt.setMaximumSize(new Dimension(110, 19));
        SendEMailActionNameTxt.setEditable(false);
        
        //SMTPServer field
        //----------------------------------------------------------------------
        SMTPServerTxt.setPreferredSize(new Dimension(180, 19));
        SMTPServerTxt.setMaximumSize(new Dimension(110, 19));
        SMTPServerTxt.setEditable(false);
        
        //RecepientAddress field
        //------------------------------------------------------------------------
        RecepientTxt.setPreferredSize(new Dimension(180, 19));
        RecepientTxt.setMaximumSize(new Dimension(110, 19));
        RecepientTxt.setEditable(false);
        
        //SenderAddress field
        //-------------------------------------------------------------------------
        SenderTxt.setPreferredSize(new Dimension(180, 19));
        SenderTxt.setMaximumSize(new Dimension(110, 19));
        SenderTxt.setEditable(false);

        //Subject field
        //--------------------------------------------------------------------------
        SubjectTxt.setPreferredSize(new Dimension(180, 19));
        SubjectTxt.setMinimumSize(new Dimension(50, 19));
        SubjectTxt.setMaximumSize(new Dimension(110, 19));
        SubjectTxt.setEditable(false);

		//MessagePanel
		//--------------------------------------------------------------------------
		MessagePanel.setMaximumSize(new Dimension(379, 88));
		MessagePanel.setBorder(new TitledBorder(NmsClientUtil.GetString("Message")));
		
		//MessageTextArea
		//--------------------------------------------------------------------------
		MessageScroll.setPreferredSize(new Dimension(250, 50));
		MessageTxtArea.setColumns(30);
		MessageTxtArea.setRows(1);
		MessageTxtArea.setEditable(false);

		//Labels go in the first column, fields in the second, and the message panel below them.
		//---------------------------------------------------------------------------
        setLayout(new GridBagLayout());
        // One constraints object is reused for every add. Each later add therefore inherits
        // whatever earlier steps left set, such as fill BOTH and zero weights.
        GridBagConstraints gbc = new GridBagConstraints();

		//Labels of the first column.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.BOTH;
		// Labels get a 10-pixel left inset. The text fields later use 1 pixel on all sides.
		gbc.insets = new Insets(1, 10, 1, 1);
		gbc.ipadx = 0;
		gbc.ipady = 0;
		JLabel EMailActionNamePanel = new JLabel(NmsClientUtil.GetString("Send E-Mail Action Name"));
		EMailActionNamePanel.setFont(font);
		add(EMailActionNamePanel, gbc);

		gbc.gridy = 1;
		// The CENTER anchor stays for every later component. Because fill is BOTH, each component
		// fills its cell and the anchor has no visible effect.
		gbc.anchor = GridBagConstraints.CENTER;
		JLabel SMTPServerPanel =  new JLabel(NmsClientUtil.GetString("SMTP Server"));
		SMTPServerPanel.setFont(font);
		add(SMTPServerPanel, gbc);

		gbc.gridy = 2;
		JLabel RecepientAddressPanel = new JLabel(NmsClientUtil.GetString("Recepient's Address"));
		RecepientAddressPanel.setFont(font);
		add(RecepientAddressPanel, gbc);

		gbc.gridy = 3;
		JLabel SenderAddressPanel = new JLabel(NmsClientUtil.GetString("Sender's Address"));
		SenderAddressPanel.setFont(font);
		add(SenderAddressPanel, gbc);

		gbc.gridy = 4;
		JLabel SubjectPanel = new JLabel(NmsClientUtil.GetString("Subject"));
		SubjectPanel.setFont(font);
		add(SubjectPanel, gbc);

		// Column 1 holds the text fields, in the same rows 0 to 4 as their labels.
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(1, 1, 1, 1);
		add(SendEMailActionNameTxt, gbc);
		
		gbc.gridy = 1;
		add(SMTPServerTxt, gbc);

		gbc.gridy = 2;
		add(RecepientTxt, gbc);

		gbc.gridy = 3;
		add(SenderTxt, gbc);

		gbc.gridy = 4;
		add(SubjectTxt, gbc);

		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 2;
		// A gridheight of 0 equals GridBagConstraints.REMAINDER, which makes the message panel the
		// last cell of its column. A gridwidth of 2 spans it across both columns below the form.
		gbc.gridheight = 0;
		gbc.insets = new Insets(0,0,0,0);
		add(MessagePanel,gbc);

		// The same constraints are now reused inside MessagePanel's own GridBagLayout: one cell at
		// row 0, column 0, with no fill. The internal padding makes the scroll pane at least 137
		// pixels wider and 25 pixels taller than its minimum size.
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.ipadx = 137;
		gbc.ipady = 25;
		MessagePanel.add(MessageScroll, gbc);
		// The text area becomes the scroll pane's view through its viewport.
		MessageScroll.getViewport().add(MessageTxtArea, null);
	}

	public void showDetails(java.util.Properties showProperties)
	{
		if(showProperties == null)
		{
			// A null argument means a new action, so defaults are filled in and the name is
			// selected for typing to replace it.
			SendEMailActionNameTxt.setText((NmsClientUtil.GetString("New Action")));
			SendEMailActionNameTxt.setSelectionStart(0);
			// The selection end is clamped to the text length. For the English label New Action,
			// which is 10 characters long, the whole name is selected.
			SendEMailActionNameTxt.setSelectionEnd(10);
			SMTPServerTxt.setText("localhost");
			RecepientTxt.setText("");
			SenderTxt.setText("");
			SubjectTxt.setText("");
			MessageTxtArea.setText("");
			SendEMailActionNameTxt.requestFocus();
		}
		else
		{
			// The keys read here are name, server, fromAddress, toAddress, subject and message. A
			// missing key yields null, which setText treats as empty text.
			SendEMailActionNameTxt.setText((String)showProperties.get("name"));
			SMTPServerTxt.setText((String)showProperties.get("server"));
			SenderTxt.setText((String)showProperties.get("fromAddress"));
			RecepientTxt.setText((String)showProperties.get("toAddress"));
			SubjectTxt.setText((String)showProperties.get("subject"));
			MessageTxtArea.setText((String)showProperties.get("message"));
		}
	}

	public void enableObjects(boolean isEnable)
	{
		// Applies the same editable flag to all six text components, including the action name.
		SendEMailActionNameTxt.setEditable(isEnable);
		SMTPServerTxt.setEditable(isEnable);
		RecepientTxt.setEditable(isEnable);
		SenderTxt.setEditable(isEnable);
		SubjectTxt.setEditable(isEnable);
		MessageTxtArea.setEditable(isEnable);
	}
}
