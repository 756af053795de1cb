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
  private boolean initialized = false;
  private java.applet.Applet applet = null;
  JPanel Top = null;
  JPanel JPanel1 = null;
  JTextField JTextField1 = null;
  JButton JButton1 = null;
  GridBagConstraints cons = new GridBagConstraints();
  java.awt.Insets inset;
  SasFileDialog sas = null;
  JApplet app = null;
  String propValue = null;
 

  public void init() 
  {
    if (initialized)
        return;
    setPreferredSize(new Dimension(this.getPreferredSize().width+358,this.getPreferredSize().height+34));
    this.setSize(this.getPreferredSize());
    Container content = this;
    content.setLayout(new BorderLayout());
    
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
    try
    {
      Top.setMinimumSize(new Dimension(150,20));
      Top.setMaximumSize(new Dimension(32767,20));
      Top.setPreferredSize(new Dimension(150,20));
    }
    catch(Exception e)
    {
      showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+Top,e);
    }
    try
    {
      JPanel1.setMinimumSize(new Dimension(150,20));
      JPanel1.setMaximumSize(new Dimension(265,20));
      JPanel1.setPreferredSize(new Dimension(150,20));
    }
    catch(Exception e)
    {
      showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JPanel1,e);
    }
    try
    {
      JTextField1.setColumns(15);
      JTextField1.setMaximumSize(new Dimension(60,20));
      JTextField1.setMinimumSize(new Dimension(60,20));
      JTextField1.setPreferredSize(new Dimension(165,10));
    }
    catch(Exception e)
    {
      showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JTextField1,e);
    }
    try
    {
      JButton1.setText("");
      JButton1.setPreferredSize(new Dimension(25,20));
      JButton1.setMinimumSize(new Dimension(25,20));
      JButton1.setMaximumSize(new Dimension(25,20));
      JButton1.setBorder(new BevelBorder(BevelBorder.RAISED));
    }
    catch(Exception e)
    {
      showStatus(NmsClientUtil.GetString("Exception while setting properties for bean ")+JButton1,e);
    }
    JTextField1.setPreferredSize(new Dimension(JTextField1.getPreferredSize().width+56,JTextField1.getPreferredSize().height+7));
    
  }
  
  public void start() {
  }
  
  public void stop() {
  }
  
  public void initVariables()
  {
     Top = new JPanel();
     JPanel1 = new JPanel();
     JTextField1 = new JTextField();
     JButton1 = new JButton();

     JButton1.addActionListener(this);
     JButton1.setActionCommand("Browse");
     JButton1.setToolTipText(NmsClientUtil.GetString("Select a File"));

     String imageCodebase = NmsClientUtil.applet.getDocumentBase()+"../images"; 
     try
     {
       String imageName = imageCodebase+"/"+"browse"+NmsClientUtil.getImageType();
       URL url = new URL(imageName);
       ImageIcon imgIcon = NmsClientUtil.getImageIcon(url);
       JButton1.setIcon(imgIcon);
     }
     catch(Exception e)
     {
       System.err.println(e);
     }

     JTextField1.setText(propValue);
  }
  
  public void setUpGUI(Container content)
  {
    //Put all gui special setup (such as assigning layout manager or border to compound or container beans) in this method.
    //Add the main container to the content
     content.add(Top,BorderLayout.CENTER);
     Top.setLayout(new GridBagLayout());
     inset = new Insets(0,0,0,0);
     setConstraints(0,0,1,1,0.1,0,10,2,inset,0,0);
     Top.add(JPanel1,cons);
     JPanel1.setLayout(new BorderLayout(5,5));
     JPanel1.add(JTextField1,BorderLayout.CENTER);
     JPanel1.add(JButton1,BorderLayout.EAST);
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
  
  
  public void showStatus(String str,Exception e)
  {
    System.out.println(NmsClientUtil.GetString("Internal Error :")+str);
    e.printStackTrace();
  }

  public BrowseComponent(Applet applet,String propVal) 
  {
     this.applet = applet;
     this.propValue = propVal;
     init();
  }

  public void actionPerformed(ActionEvent ae)
  {
      if(ae.getActionCommand().equalsIgnoreCase("Browse"))
      {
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
         JTextField1.setText(sas.getSelectedFileName());
      }
  }

  public String getValue()
  {
     return JTextField1.getText();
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
