/*
 * Builds and drives a Swing panel for viewing and editing an SNMP trap-sending action: a column of
 * header fields (destination, port, community, enterprise, generic and specific type, uptime) plus
 * a list of variable bindings, each held as a three-element String array of OID, SNMP type and
 * value. showDetails fills the panel from a Properties map, or from defaults for a new action, and
 * enableObjects switches editability. actionPerformed runs an Add, Update and Cancel cycle on one
 * binding at a time. Edits go into tempVarbinds when actionAdd is set and into varbinds otherwise,
 * while VarBindListModel keeps one display string per binding at the same index. The actionAdd,
 * actionModify and varbinds fields are set from outside and must be in place before editing
 * starts, because the handlers pick the backing vector from them.
 */
package com.adventnet.nms.eventui;

import com.adventnet.nms.util.NmsClientUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Properties;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Listens to its own three binding buttons; list clicks and key releases reach it through the
 * anonymous adapters registered in jbInit.
 */
public class SendTrapPanel extends JPanel implements ActionListener
{
	    /**
	     * Header fields start read-only in jbInit and only become editable through enableObjects.
	     */
	    public JTextField SendTrapActionNameTxt = new JTextField();
	    public JTextField TrapDestTxt = new JTextField();
	    public JTextField DestPortTxt = new JTextField();
	    public JTextField TrapCommunityTxt = new JTextField();
	    public JTextField EnterpriseTxt = new JTextField();
	    public JTextField GenericTypeTxt = new JTextField();
	    public JTextField SpecificTypeTxt = new JTextField();
	    public JTextField SysUpTimeTxt = new JTextField();
        JButton AddVarBindingButton = new JButton(NmsClientUtil.GetString("Add"));
        JButton ApplyVarBindingButton = new JButton(NmsClientUtil.GetString("Update"));
	    JPanel jPanel1 = new JPanel();
	    public JTextField OIDValueTxt = new JTextField();
	    public JTextField SetValueTxt = new JTextField();
	    /**
	     * Choices for the binding type; a stored type string is shown by matching it against these
	     * with setSelectedItem, and because the combo box is not editable, a string not in this
	     * list leaves the current selection unchanged.
	     */
	    String[] snmpTypes = { "STRING", "IPADDRESS", "OPAQUE", "OBJID", "INTEGER", "GAUGE", "COUNTER", "TIMETICKS" };
	    public JComboBox SNMPTypeCBox = new JComboBox(snmpTypes);
	    JButton CancelVarBindingButton = new JButton(NmsClientUtil.GetString("Cancel"));
	    JScrollPane jScrollPane1 = new JScrollPane();
	    public JList VarBindingList = new JList();
	    /**
	     * Holds one "oid type value" display string per binding; row i must describe element i of
	     * whichever vector is active, because the handlers index both with the same list index.
	     */
	    public DefaultListModel VarBindListModel = new DefaultListModel();

	    /**
	     * Bindings of an action being modified, each a String[3] of OID, type and value; may stay
	     * null until the first binding is applied in modify mode.
	     */
	    public Vector varbinds;
	    /**
	     * Bindings collected for a new action; used instead of varbinds whenever actionAdd is
	     * true.
	     */
	    public Vector tempVarbinds = new Vector();

	    /**
	     * Mode flags set from outside; actionAdd routes edits to tempVarbinds, actionModify routes
	     * them to varbinds and also controls which buttons enableObjects allows.
	     */
	    public boolean actionAdd;
	    public boolean actionModify;
	    /**
	     * True between an Add click and a successful Update, telling the Update handler to append
	     * a new binding instead of overwriting the selected one.
	     */
	    boolean add;
        private Font font = NmsClientUtil.getFont("DIALOG");

        /**
         * An exception from jbInit is only printed, so the panel can end up partly built rather
         * than failing to construct.
         */
        public SendTrapPanel()
        {
        	try
        	{
                	jbInit();
        	}
        	catch(Exception e)
        	{
                	e.printStackTrace();
        	}
        }

        /**
         * Lays out the grid: column 0 holds labels and column 1 the header fields in rows 0 to 7;
         * columns 2 to 4 hold the binding list in rows 0 to 3, the OID, type and value editors in
         * rows 4 to 6, and the Add, Update and Cancel buttons in row 7. Every editor and button
         * starts read-only or disabled.
         */
        void jbInit() throws Exception
        {
                this.setMaximumSize(new Dimension(448, 208));
                SendTrapActionNameTxt.setColumns(10);
                SendTrapActionNameTxt.setEditable(false);
                SendTrapActionNameTxt.setPreferredSize(new Dimension(90, 20));
                SendTrapActionNameTxt.setMinimumSize(new Dimension(90, 20));
                SendTrapActionNameTxt.setMaximumSize(new Dimension(120, 30));
                TrapDestTxt.setColumns(10);
                TrapDestTxt.setEditable(false);
                TrapDestTxt.setPreferredSize(new Dimension(90, 20));
                TrapDestTxt.setMinimumSize(new Dimension(90, 20));
                TrapDestTxt.setMaximumSize(new Dimension(120, 30));
                DestPortTxt.setColumns(10);
                DestPortTxt.setEditable(false);
                DestPortTxt.setPreferredSize(new Dimension(90, 20));
                DestPortTxt.setMinimumSize(new Dimension(90, 20));
                DestPortTxt.setMaximumSize(new Dimension(120, 30));
                TrapCommunityTxt.setColumns(10);
                TrapCommunityTxt.setEditable(false);
                TrapCommunityTxt.setPreferredSize(new Dimension(90, 20));
                TrapCommunityTxt.setMinimumSize(new Dimension(90, 20));
                TrapCommunityTxt.setMaximumSize(new Dimension(120, 30));
                EnterpriseTxt.setColumns(10);
                EnterpriseTxt.setEditable(false);
                EnterpriseTxt.setPreferredSize(new Dimension(90, 20));
                EnterpriseTxt.setMinimumSize(new Dimension(90, 20));
                EnterpriseTxt.setMaximumSize(new Dimension(120, 30));
                GenericTypeTxt.setColumns(10);
                GenericTypeTxt.setEditable(false);
                GenericTypeTxt.setPreferredSize(new Dimension(90, 20));
                GenericTypeTxt.setMinimumSize(new Dimension(90, 20));
                GenericTypeTxt.setMaximumSize(new Dimension(120, 30));
                SpecificTypeTxt.setColumns(10);
                SpecificTypeTxt.setEditable(false);
                SpecificTypeTxt.setPreferredSize(new Dimension(90, 20));
                SpecificTypeTxt.setMinimumSize(new Dimension(90, 20));
                SpecificTypeTxt.setMaximumSize(new Dimension(120, 30));
                SysUpTimeTxt.setColumns(10);
                SysUpTimeTxt.setEditable(false);
                SysUpTimeTxt.setPreferredSize(new Dimension(90, 20));
                SysUpTimeTxt.setMinimumSize(new Dimension(90, 20));
                SysUpTimeTxt.setMaximumSize(new Dimension(120, 30));
                // The three buttons start disabled; showDetails(null), enableObjects and the
                // button handlers turn them on as the editing state allows.
                AddVarBindingButton.setFont(font);
                AddVarBindingButton.setEnabled(false);
                AddVarBindingButton.addActionListener(this);
                ApplyVarBindingButton.setFont(font);
                ApplyVarBindingButton.setEnabled(false);
                ApplyVarBindingButton.addActionListener(this);
                jPanel1.setBorder(new TitledBorder(NmsClientUtil.GetString("Variable Bindings List")));
                OIDValueTxt.setColumns(10);
                OIDValueTxt.setMaximumSize(new Dimension(110, 19));
                OIDValueTxt.setEditable(false);
                SetValueTxt.setColumns(10);
                SetValueTxt.setMaximumSize(new Dimension(110, 19));
                SetValueTxt.setEditable(false);
                SNMPTypeCBox.setFont(font);
                SNMPTypeCBox.setMaximumSize(new Dimension(124, 24));
                SNMPTypeCBox.setEnabled(false);
                CancelVarBindingButton.setFont(font);
                CancelVarBindingButton.setEnabled(false);
                jScrollPane1.setPreferredSize(new Dimension(180, 60));
                jScrollPane1.setMinimumSize(new Dimension(180, 60));
                CancelVarBindingButton.addActionListener(this);
                VarBindingList.setModel(VarBindListModel);
                // Key releases are forwarded so arrow keys refresh the editors and Delete removes
                // the selected bindings.
                VarBindingList.addKeyListener(new KeyAdapter()
                {
                    public void keyReleased(KeyEvent keyevent)
                    {
                        VarBindingList_keyReleased(keyevent);
                    }
                });
                // A click reloads the editors from the binding the click selected.
                VarBindingList.addMouseListener(new MouseAdapter()
                {
                    public void mouseClicked(MouseEvent mouseevent)
                    {
                        VarBindingList_mouseClicked(mouseevent);
                    }
                });
                setLayout(new GridBagLayout());

		// One constraints object is reused for every component; GridBagLayout stores a copy on
		// each add, so later changes to gbc only affect components added afterwards.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 2, 0, 0);
		gbc.ipadx = 0;
		gbc.ipady = 0;

		JLabel label = new JLabel(NmsClientUtil.GetString("Send Trap Action Name"));
        label.setFont(font);
		add(label, gbc);
		gbc.gridy = 1;

		label = new JLabel(NmsClientUtil.GetString("Trap Destination"));
        label.setFont(font);
		add(label, gbc);
		gbc.gridy = 2;

		label = new JLabel(NmsClientUtil.GetString("Destination Port"));
        label.setFont(font);
		add(label, gbc);
		gbc.gridy = 3;

		label = new JLabel(NmsClientUtil.GetString("Trap Community"));
        label.setFont(font);
		add(label, gbc);
		gbc.gridy = 4;

		label = new JLabel(NmsClientUtil.GetString("Enterprise"));
        label.setFont(font);
		add(label, gbc);
		gbc.gridy = 5;

		label = new JLabel(NmsClientUtil.GetString("Generic Type"));
        label.setFont(font);
		add(label, gbc);
		gbc.gridy = 6;

		label = new JLabel(NmsClientUtil.GetString("Specific Type"));
        label.setFont(font);
		add(label, gbc);
		gbc.gridy = 7;

		label = new JLabel(NmsClientUtil.GetString("SysUpTime (secs)"));
        label.setFont(font);
		add(label, gbc);

		// Header fields fill column 1; their vertical insets alternate between 2 and 4 pixels from
		// row to row.
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.insets = new Insets(2, 0, 2, 0);
		add(SendTrapActionNameTxt, gbc);
		gbc.gridy = 1;

		add(TrapDestTxt, gbc);
		gbc.gridy = 2;

		add(DestPortTxt, gbc);

		gbc.gridy = 3;
		gbc.insets = new Insets(4, 0, 4, 0);
		add(TrapCommunityTxt, gbc);
		gbc.gridy = 4;

		gbc.insets = new Insets(2, 0, 2, 0);
		add(EnterpriseTxt, gbc);
		gbc.gridy = 5;

		gbc.insets = new Insets(4, 0, 4, 0);
		add(GenericTypeTxt, gbc);
		gbc.gridy = 6;

		gbc.insets = new Insets(2, 0, 2, 0);
		add(SpecificTypeTxt, gbc);
		gbc.gridy = 7;

		gbc.insets = new Insets(4, 0, 4, 0);
		add(SysUpTimeTxt, gbc);
		gbc.gridx = 2;
		gbc.gridy = 7;

        gbc.insets = new Insets(4, 2, 4, 2);
		add(AddVarBindingButton, gbc);

		gbc.gridx = 3;
		add(ApplyVarBindingButton, gbc);

		// The titled list panel spans columns 2 to 4 and rows 0 to 3, above the binding editors.
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		gbc.gridheight = 4;
		gbc.insets = new Insets(0, 0, 0, 0);
		add(jPanel1, gbc);
        // jPanel1 keeps its default layout, so the scroll pane is added with no constraints and
        // keeps its 180 by 60 size.
        jPanel1.add(jScrollPane1, null);
        jScrollPane1.getViewport().add(VarBindingList, null);

        gbc.gridx = 2;
		gbc.gridy = 4;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
		// Labels use fill NONE so they keep their preferred size inside cells that the editors
		// stretch to fill.
		gbc.fill = GridBagConstraints.NONE;
		label = new JLabel(NmsClientUtil.GetString("OID Value"));
        label.setFont(font);
		add(label, gbc);

        gbc.gridx = 3;
		gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(2, 2, 2, 2);
		add(OIDValueTxt, gbc);

		gbc.gridx = 2;
		gbc.gridy = 5;
        gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(NmsClientUtil.GetString("SNMP Type"));
        label.setFont(font);
		add(label, gbc);

        gbc.gridx = 3;
		gbc.gridy = 6;
        gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(2, 2, 2, 2);
		add(SetValueTxt, gbc);

		gbc.gridx = 2 ;
		gbc.gridy = 6;
        gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);
		label = new JLabel(NmsClientUtil.GetString("Set Value"));
        label.setFont(font);
		add(label, gbc);

		gbc.gridx = 3;
		gbc.gridy = 5;
        gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(3, 3, 3, 3);
		add(SNMPTypeCBox, gbc);

		// The second insets assignment replaces the first, so the Cancel button gets 3 pixels on
		// every side.
		gbc.gridx=4;
		gbc.gridy=7;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(4, 2, 4, 0);
		gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(3, 3, 3, 3);
		add(CancelVarBindingButton, gbc);
    }

    /**
     * A non-null map shows an existing action, and its bindings come from keys "vb[0]"+i,
     * "vb[1]"+i and "vb[2]"+i; for i = 2 the keys are "vb[0]2", "vb[1]2" and "vb[2]2". Only the
     * list model is refilled; neither editability nor the varbinds vector is touched here. A null
     * map prepares a new action with editable fields and defaults.
     */
    public void showDetails(Properties properties)
    {
        if (properties != null)
        {
            SendTrapActionNameTxt.setText((String) properties.get("name"));
            TrapDestTxt.setText((String) properties.get("peername"));
            DestPortTxt.setText((String) properties.get("trap_port"));
            TrapCommunityTxt.setText((String) properties.get("community"));
            EnterpriseTxt.setText((String) properties.get("enterprise"));
            GenericTypeTxt.setText((String) properties.get("generic"));
            SpecificTypeTxt.setText((String) properties.get("specific"));
            SysUpTimeTxt.setText((String) properties.get("timeticks"));

            int vbcount = 0;
            VarBindListModel.clear();
            // Counts bindings by probing OID keys from index 0 and stops at the first missing one,
            // so with "vb[0]0" and "vb[0]2" present but "vb[0]1" absent, only one binding is
            // listed.
            while (properties.get("vb[0]" + vbcount) != null)
            {
                vbcount++;
            }

            for (int i = 0; i < vbcount; i++)
            {
                // If a type or value key is missing, string concatenation puts the text "null" in
                // that part of the row.
                VarBindListModel.addElement((String) properties.get("vb[0]" + i) + " " +
                                            (String) properties.get("vb[1]" + i) + " " +
                                            (String) properties.get("vb[2]" + i));
            }
            VarBindingList.updateUI();
            // With an empty model this selection is ignored, and the editors below receive null,
            // which JTextField treats as empty text.
            VarBindingList.setSelectedIndex(0);
            int index = 0;
            OIDValueTxt.setText((String) properties.get("vb[0]" + index));
            SNMPTypeCBox.setSelectedItem((String) properties.get("vb[1]" + index));
            SetValueTxt.setText((String) properties.get("vb[2]" + index));
        }
        else
        {
            // Enables the header fields first; enableObjects also keeps the binding editors
            // locked, since they open only after Add.
            this.enableObjects(true);

            SendTrapActionNameTxt.setText(NmsClientUtil.GetString("New Action"));

            // Selects up to the first ten characters of the default name, so typing replaces it.
            SendTrapActionNameTxt.setSelectionStart(0);
            SendTrapActionNameTxt.setSelectionEnd(10);
            // Defaults for a new action; 162 is the standard SNMP trap port and generic type 6 is
            // the enterprise-specific trap type.
            TrapDestTxt.setText("localhost");
            DestPortTxt.setText("162");
            TrapCommunityTxt.setText("public");
            EnterpriseTxt.setText("11");
            GenericTypeTxt.setText("6");
            SpecificTypeTxt.setText("1001");
            SysUpTimeTxt.setText("0");
            AddVarBindingButton.setEnabled(true);

            // A new action starts with no bindings, so the list and the binding editors are
            // cleared.
            VarBindListModel.clear();
            VarBindingList.updateUI();
            OIDValueTxt.setText("");
            SetValueTxt.setText("");
            SendTrapActionNameTxt.requestFocus();
        }
    }

    /**
     * Header fields and the Add button follow the enable flag directly. Update, Cancel and the
     * binding editors keep enable only when actionModify is set and varbinds holds at least one
     * binding; in every other case except an empty non-null varbinds they are forced off. For
     * example, with actionAdd set and enable true, the header fields become editable but Update
     * stays disabled. With actionModify set and an empty varbinds, Update and Cancel keep whatever
     * state they had before.
     */
    public void enableObjects(boolean enable)
    {
        this.SendTrapActionNameTxt.setEditable(enable);
        this.TrapDestTxt.setEditable(enable);
        this.DestPortTxt.setEditable(enable);
        this.TrapCommunityTxt.setEditable(enable);
        this.EnterpriseTxt.setEditable(enable);
        this.GenericTypeTxt.setEditable(enable);
        this.SpecificTypeTxt.setEditable(enable);
        this.SysUpTimeTxt.setEditable(enable);
        this.AddVarBindingButton.setEnabled(enable);
        this.OIDValueTxt.setEditable(enable);
        this.SNMPTypeCBox.setEnabled(enable);
        this.SetValueTxt.setEditable(enable);

        // In modify mode, focus goes to the action name so editing can start there.
        if (actionModify)
        {
            SendTrapActionNameTxt.requestFocus();
        }
        if (actionModify && (varbinds != null))
        {
            if (varbinds.size() > 0)
            {
                this.ApplyVarBindingButton.setEnabled(enable);
                this.CancelVarBindingButton.setEnabled(enable);
            }
        }
        else
        {
            this.ApplyVarBindingButton.setEnabled(false);
            this.CancelVarBindingButton.setEnabled(false);
            this.OIDValueTxt.setEditable(false);
            this.SNMPTypeCBox.setEnabled(false);
            this.SetValueTxt.setEditable(false);
        }
    }

    public void actionPerformed(ActionEvent ae)
    {
        // Read before any branch changes the list, so Cancel can restore this row and Update can
        // overwrite the binding at it.
        int selIndex = VarBindingList.getSelectedIndex();

        // Add opens the editors for a new binding with a preset OID and the STRING type, and
        // disables the list so the selection cannot change until Update or Cancel.
        if (ae.getSource() == AddVarBindingButton)
        {
            add = true;
            AddVarBindingButton.setEnabled(false);
            ApplyVarBindingButton.setEnabled(true);
            CancelVarBindingButton.setEnabled(true);
            OIDValueTxt.setEditable(true);
            SNMPTypeCBox.setEnabled(true);
            SetValueTxt.setEditable(true);
            OIDValueTxt.setText("1.1.0");
            SNMPTypeCBox.setSelectedItem("STRING");
            SetValueTxt.setText("");
            VarBindingList.setEnabled(false);
            OIDValueTxt.requestFocus();
        }

        else if (ae.getSource() == CancelVarBindingButton)
        {
            // Cancel drops the typed values; Add is re-enabled whether or not any bindings exist.
            AddVarBindingButton.setEnabled(true);
            ApplyVarBindingButton.setEnabled(false);
            CancelVarBindingButton.setEnabled(false);

            // Stops here when the active vector is null or empty, leaving the editors as they are,
            // because there is no stored binding to reload.
            if (!((actionAdd && (tempVarbinds != null) && (tempVarbinds.size() > 0)) ||
                  (actionModify && (varbinds != null) && (varbinds.size() > 0))))
            {
                return;
            }

            if ((actionAdd && (tempVarbinds.size() > 0)) ||
                (actionModify && (varbinds.size() > 0)))
            {
                // The list must be re-enabled before showVarBindDetails, which does nothing while
                // the list is disabled; that call then restores the stored values of the selected
                // binding.
                VarBindingList.setEnabled(true);
                showVarBindDetails();
                SNMPTypeCBox.setEnabled(true);
                AddVarBindingButton.setEnabled(true);
                VarBindingList.setSelectedIndex(selIndex);
            }
        }

        else if (ae.getSource() == ApplyVarBindingButton)
        {
            // Builds a fresh binding from the editors, with surrounding spaces trimmed from the
            // OID and value.
            String[] vb = new String[3];
            vb[0] = OIDValueTxt.getText().trim();
            vb[1] = (String) SNMPTypeCBox.getSelectedItem();
            vb[2] = SetValueTxt.getText().trim();

            // A blank OID or value is rejected with a dialog; nothing is stored and add mode stays
            // on, so the user can correct the input and press Update again.
            if (vb[0].equals("") || vb[2].equals(""))
            {
                JOptionPane.showMessageDialog(this, NmsClientUtil.GetString("Please Enter OID Value and Set Value"),
                                              NmsClientUtil.GetString("AdventNet") + " -- " + NmsClientUtil.GetString("Error Message"),
                                              JOptionPane.ERROR_MESSAGE);
                SetValueTxt.requestFocus();
                return;
            }

            // Appends to the new action's bindings and selects the new last row; with three
            // existing bindings, selIndex becomes 3.
            if (add && actionAdd) // Adding new entry to tempVarbinds.
            {
                if (tempVarbinds == null)
                {
                    tempVarbinds = new Vector();
                }
                tempVarbinds.addElement(vb);
                VarBindListModel.addElement(vb[0] + " " + vb[1] + " " + vb[2]);
                VarBindingList.updateUI();
                selIndex = tempVarbinds.size() - 1;
                VarBindingList.setEnabled(true);
            }

            else if (add && actionModify) // Adding new entry to varbinds.
            {
                // In modify mode, varbinds is created on the first append if the caller left it
                // null.
                if (varbinds == null)
                {
                    varbinds = new Vector();
                }
                varbinds.addElement(vb);
                VarBindListModel.addElement(vb[0] + " " + vb[1] + " " + vb[2]);
                VarBindingList.updateUI();
                selIndex = varbinds.size() - 1;
                VarBindingList.setEnabled(true);
            }

            else if (!add && actionAdd) // Updating the selected entry of tempVarbinds.
            {
                ((String[]) tempVarbinds.elementAt(VarBindingList.getSelectedIndex()))[0] = vb[0];
                ((String[]) tempVarbinds.elementAt(VarBindingList.getSelectedIndex()))[1] = vb[1];
                ((String[]) tempVarbinds.elementAt(VarBindingList.getSelectedIndex()))[2] = vb[2];
                // Update mode writes the three parts into the existing array of the selected
                // binding, so anything else holding that array sees the change. A row must be
                // selected here, and the display string is replaced at the same index.
                VarBindListModel.setElementAt(vb[0] + " " + vb[1] + " " + vb[2], selIndex);
                VarBindingList.updateUI();
            }

            else // Updating the selected entry of varbinds.
            {
                ((String[]) varbinds.elementAt(VarBindingList.getSelectedIndex()))[0] = vb[0];
                ((String[]) varbinds.elementAt(VarBindingList.getSelectedIndex()))[1] = vb[1];
                ((String[]) varbinds.elementAt(VarBindingList.getSelectedIndex()))[2] = vb[2];
                // Same in-place overwrite for varbinds, used whenever add is false and actionAdd
                // is not set.
                VarBindListModel.setElementAt(vb[0] + " " + vb[1] + " " + vb[2], selIndex);
                VarBindingList.updateUI();
            }
            // Reselects and scrolls to the affected row, then leaves add mode so the next Update
            // overwrites instead of appending.
            VarBindingList.setSelectedIndex(selIndex);
            VarBindingList.ensureIndexIsVisible(selIndex);
            AddVarBindingButton.setEnabled(true);
            ApplyVarBindingButton.setEnabled(false);
            CancelVarBindingButton.setEnabled(false);
            add = false;
        }
    }

    /**
     * The size check keeps an empty list from reaching showVarBindDetails, which indexes the
     * vector with the selected row.
     */
    void VarBindingList_mouseClicked(MouseEvent mouseevent)
    {
        if(VarBindListModel.size()>0)//handled for 0 variable bindings case
        showVarBindDetails();
    }

    /**
     * Runs on key release, after JList has already moved its selection, so showVarBindDetails
     * reads the newly selected row.
     */
    void VarBindingList_keyReleased(KeyEvent keyevent)
    {
        if ((keyevent.getKeyCode() == KeyEvent.VK_UP) || (keyevent.getKeyCode() == KeyEvent.VK_DOWN))
        {
            if (VarBindingList.isEnabled() && (VarBindListModel.size() > 0))
            {
                showVarBindDetails();
            }
        }

        else if (keyevent.getKeyCode() == KeyEvent.VK_DELETE)
        {
            if (VarBindingList.isEnabled())
            {
                /** for deleting the selected variable bindings */
                Vector selVarbinds = null;
                // Chooses the vector the same way showVarBindDetails does, by actionAdd alone.
                if (actionAdd)
                {
                    selVarbinds = tempVarbinds;
                }
                else
                {
                    selVarbinds = varbinds;
                }

                if ((selVarbinds != null) && (selVarbinds.size() > 0))
                {
                    if (VarBindingList.isSelectionEmpty())
                    {
                        JOptionPane.showMessageDialog(this, NmsClientUtil.GetString("Please Select the Variable Binding From The List"),
                                                      NmsClientUtil.GetString("AdventNet") + " -- " + NmsClientUtil.GetString("Error Message"),
                                                      JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                        // getSelectedIndices returns rows in ascending order and each removal
                        // shifts later rows up by one, so i is subtracted. For example, with rows
                        // 1, 3 and 4 selected in five, this removes index 1, then 2 (row 3), then
                        // 2 (row 4), leaving rows 0 and 2.
                        int[] selectedindex = VarBindingList.getSelectedIndices();

                        for (int i = 0; i < selectedindex.length; i++)
                        {
                            selVarbinds.removeElementAt(selectedindex[i] - i);
                            VarBindListModel.removeElementAt(selectedindex[i] - i);
                        }
                        VarBindingList.updateUI();
                        // After deletion the first remaining binding is shown; when none remain,
                        // the editors are cleared and Update and Cancel are disabled.
                        if (VarBindListModel.size() > 0)
                        {
                            VarBindingList.setSelectedIndex(0);
                            showVarBindDetails();
                        }
                        else
                        {
                            OIDValueTxt.setText("");
                            // The combo box is enabled around the reset and disabled again, the
                            // same pattern used in showVarBindDetails.
                            SNMPTypeCBox.setEnabled(true);
                            SNMPTypeCBox.setSelectedItem("");
                            SNMPTypeCBox.setEnabled(false);
                            SetValueTxt.setText("");
                            ApplyVarBindingButton.setEnabled(false);
                            CancelVarBindingButton.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the selected binding's OID, type and value into the editors. It does nothing while
     * the list is disabled, which is the case during an Add, and nothing when the active vector is
     * null. Otherwise it needs a selected row whose index is valid in that vector.
     */
    void showVarBindDetails()
    {
        if (VarBindingList.isEnabled())
        {
            Vector selVarbinds = null;
            if (actionAdd)
            {
                selVarbinds = tempVarbinds;
            }
            else
            {
                selVarbinds = varbinds;
            }

            if (selVarbinds != null)
            {
                OIDValueTxt.setText(((String[]) selVarbinds.elementAt(VarBindingList.getSelectedIndex()))[0]);

                // the combo box is enabled briefly so a disabled one still shows the selection
                if(!SNMPTypeCBox.isEnabled())
                {
                   SNMPTypeCBox.setEnabled(true);
                   SNMPTypeCBox.setSelectedItem(((String[]) selVarbinds.elementAt(VarBindingList.getSelectedIndex()))[1]);
                   SNMPTypeCBox.setEnabled(false);
                }
                else
                {
                  SNMPTypeCBox.setSelectedItem(((String[]) selVarbinds.elementAt(VarBindingList.getSelectedIndex()))[1]);
                }
                SetValueTxt.setText(((String[]) selVarbinds.elementAt(VarBindingList.getSelectedIndex()))[2]);
            }
        }
    }
}
