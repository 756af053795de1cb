/*
 * Builds a compact file-picker widget: a text field with a small icon button beside it, whose text
 * getValue returns. init builds it once, in a fixed order: initVariables creates the components,
 * setUpGUI lays them out, setUpProperties sizes them, and setUpConnections runs last. Clicking the
 * button opens a SasFileDialog. When that dialog reports "Open", the chosen file name is copied
 * into the field. The same listener serves both the button and each dialog, and the sas field
 * holds the latest dialog between the two events.
 */
package com.adventnet.nms.util;

import com.adventnet.apiutils.Utility;
import com.adventnet.snmp.ui.SasFileDialog;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;

public class BrowseComponent extends javax.swing.JPanel implements java.awt.event.ActionListener
{
  /**
   * Guards init so a second call returns at once instead of adding another set of components to
   * the panel.
   */
  private boolean initialized = false;
  private java.applet.Applet applet = null;
  JPanel topPanel = null;
  JPanel fieldPanel = null;
  JTextField fileField = null;
  JButton browseButton = null;
  GridBagConstraints cons = new GridBagConstraints();
  java.awt.Insets inset;
  /**
   * Only the dialog from the latest click is kept, so "Open" always reads the selection of the
   * most recently created dialog.
   */
  SasFileDialog sas = null;
  JApplet app = null;
  /**
   * Initial field text, set only by the two-argument constructor; it must be assigned before init,
   * because initVariables copies it into fileField.
   */
  String propValue = null;
 

  public void init() 
  {
    if (initialized)
        return;
    // Enlarges whatever preferred size the empty panel reports by 358 wide and 34 high; for
    // example, 10x10 becomes 368x44.
    setPreferredSize(new Dimension(this.getPreferredSize().width+358,this.getPreferredSize().height+34));
    this.setSize(this.getPreferredSize());
    Container content = this;
    // The BorderLayout must be in place before setUpGUI, which adds topPanel at
    // BorderLayout.CENTER.
    content.setLayout(new BorderLayout());
    
    // The order matters: initVariables creates the components that the next two steps dereference.
    // An exception skips the remaining steps, yet initialized is still set, so init is never
    // retried.
    try
    {
       initVariables();
       setUpGUI(content);
       setUpProperties();
       setUpConnections();
    }
    catch(Exception e)
    {
       showStatus(NmsClientUtil.GetString("Error in init method"),e);
    }
    initialized = true;
  }
  
  /**
   * Reads from the applet when one was given, otherwise from Utility's parameter store, casting
   * the result to String.
   */
  public String getParameter(String paramName)
  {
    String paramValue = null;
    if (applet != null)
    {
      paramValue = applet.getParameter(paramName);
    }
    else 
    {
      paramValue = (String) Utility.getParameter(paramName);
    }
    return paramValue;
  }
  
  public void setUpProperties()
  {
    // Each component is sized in its own try, so a failure in one is reported and the rest are
    // still sized.
    try
    {
      topPanel.setMinimumSize(new Dimension(150,20));
      topPanel.setMaximumSize(new Dimension(32767,20));
      topPanel.setPreferredSize(new Dimension(150,20));
    }
    catch(Exception e)
    {
      showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+topPanel,e);
    }
    try
    {
      fieldPanel.setMinimumSize(new Dimension(150,20));
      fieldPanel.setMaximumSize(new Dimension(265,20));
      fieldPanel.setPreferredSize(new Dimension(150,20));
    }
    catch(Exception e)
    {
      showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+fieldPanel,e);
    }
    try
    {
      fileField.setColumns(15);
      fileField.setMaximumSize(new Dimension(60,20));
      fileField.setMinimumSize(new Dimension(60,20));
      fileField.setPreferredSize(new Dimension(165,10));
    }
    catch(Exception e)
    {
      showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+fileField,e);
    }
    try
    {
      // The text is cleared so the button shows only its icon within the fixed 25x20 size.
      browseButton.setText("");
      browseButton.setPreferredSize(new Dimension(25,20));
      browseButton.setMinimumSize(new Dimension(25,20));
      browseButton.setMaximumSize(new Dimension(25,20));
      browseButton.setBorder(new BevelBorder(BevelBorder.RAISED));
    }
    catch(Exception e)
    {
      showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+browseButton,e);
    }
    // Adds to the preferred size set just above, so 165x10 becomes 221x17. It sits outside any
    // try, so a failure here reaches init's catch.
    fileField.setPreferredSize(new Dimension(fileField.getPreferredSize().width+56,fileField.getPreferredSize().height+7));
    
  }
  
  public void start() {
  }
  
  public void stop() {
  }
  
  public void initVariables()
  {
     topPanel = new JPanel();
     fieldPanel = new JPanel();
     fileField = new JTextField();
     browseButton = new JButton();

     // The panel is its own listener; the "Browse" command selects the dialog branch of
     // actionPerformed.
     browseButton.addActionListener(this);
     browseButton.setActionCommand("Browse");
     browseButton.setToolTipText(NmsClientUtil.GetString("Select a File"));

     // The path comes from the document base of the shared NmsClientUtil.applet, not this.applet,
     // with "../images" appended as plain text. If the URL or icon fails, the error is printed and
     // the button keeps no icon.
     String imageCodebase = NmsClientUtil.applet.getDocumentBase()+"../images"; 
     try
     {
       String imageName = imageCodebase+"/"+"browse"+NmsClientUtil.getImageType();
       URL url = new URL(imageName);
       ImageIcon imgIcon = NmsClientUtil.getImageIcon(url);
       browseButton.setIcon(imgIcon);
     }
     catch(Exception e)
     {
       System.err.println(e);
     }

     fileField.setText(propValue);
  }
  
  public void setUpGUI(Container content)
  {
    //Put all gui special setup (such as assigning layout manager or border to compound or container beans) in this method.
    //Add the main container to the content
     content.add(topPanel,BorderLayout.CENTER);
     // fieldPanel sits in a single GridBag cell with horizontal fill, so it stretches across
     // topPanel. Inside it, the field takes the centre and the button sits east, with 5-pixel
     // gaps.
     topPanel.setLayout(new GridBagLayout());
     inset = new Insets(0,0,0,0);
     // cons is one shared object, so it must be filled just before each add that uses it.
     setConstraints(0,0,1,1,0.1,0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,inset,0,0);
     topPanel.add(fieldPanel,cons);
     fieldPanel.setLayout(new BorderLayout(5,5));
     fieldPanel.add(fileField,BorderLayout.CENTER);
     fieldPanel.add(browseButton,BorderLayout.EAST);
  }
  
  public void setUpConnections()
  {
    //Initialize all connections here
  }

  //This method is a special method to display status.
  public void showStatus(String str)
  {
    System.out.println(NmsClientUtil.GetString("Internal Error :")+str);
    
  }  
  
  
  /**
   * Same message as the one-argument form, followed by the exception's stack trace on standard
   * error.
   */
  public void showStatus(String str,Exception e)
  {
    System.out.println(NmsClientUtil.GetString("Internal Error :")+str);
    e.printStackTrace();
  }

  public BrowseComponent(Applet applet,String propVal) 
  {
     this.applet = applet;
     this.propValue = propVal;
     // applet and propValue are stored before init, because getParameter and initVariables read
     // them while the component is being built.
     init();
  }

  public void actionPerformed(ActionEvent ae)
  {
      // Commands are matched ignoring case: "Browse" comes from the button and "Open" from the
      // file dialog.
      if(ae.getActionCommand().equalsIgnoreCase("Browse"))
      {
           // Each click creates a new dialog and registers this panel on it, so its "Open" event
           // returns to this method.
           sas=new SasFileDialog(applet);
           sas.init();
           NmsClientUtil.centerWindow(sas);
           ((Frame)sas).setTitle(NmsClientUtil.GetString("Nms File Dialog"));
           sas.setDirectory("////images/");
           ((Frame)sas).setIconImage(NmsClientUtil.getFrameIcon());
           sas.setSize(460,300);
           sas.setVisible(true);
           sas.addActionListener(this);
    
      }
      else if(ae.getActionCommand().equalsIgnoreCase("Open"))
      {
         // Uses the dialog saved by the latest "Browse" click.
         fileField.setText(sas.getSelectedFileName());
      }
  }

  public String getValue()
  {
     return fileField.getText();
  }
 
  public BrowseComponent()
  {
    init();
  } 
  
  public BrowseComponent(Applet applet)
  {
    this.applet = applet;
    init();	
  }
  
  /**
   * Overwrites every field of the shared cons; the Insets object is stored by reference, not
   * copied.
   */
  public void setConstraints(int x ,int y ,int w ,int h ,double wx ,double wy ,int a ,int f,Insets i, int ix ,int iy )
  {
     cons.gridx = x; 
     cons.gridy = y;
     cons.gridwidth = w;
     cons.gridheight = h;
     cons.weightx = wx; 
     cons.weighty = wy;
     cons.anchor = a;
     cons.fill = f;
     cons.insets = i;
     cons.ipadx = ix;
     cons.ipady = iy;
  }

} //end of class
