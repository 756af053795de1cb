/*
 * Hosts a TL1Browser component as a panel in the NMS client. init turns on TL1
 * internationalization, sets the locale from the applet's LANGUAGE and COUNTRY parameters and the
 * resource search path, then builds the browser with the help location and places it in the center
 * of a BorderLayout. Every other panel method either does nothing, returns null for the menu bar,
 * or returns a fixed key, so init is the only call that changes state.
 */
package com.adventnet.nms.tl1;

import com.adventnet.nms.startclient.NmsPanel;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsPanelEvent;
import com.adventnet.nms.util.NmsPanelEventListener;
import com.adventnet.tl1.beans.TL1Browser;
import com.adventnet.tl1.utils.TL1Utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JApplet;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class TL1NMSBrowser extends JPanel implements NmsPanel{

	private TL1Browser tl1browser=null;
	private String helpURL = null;
	/**
	 * Relative directory handed to TL1Utils.setSearchPath; it starts non-null, so the null check
	 * in init passes unless this value is changed.
	 */
	private String path = "../html";
        
	/**
         * Creates the TL1Browser component and places it in this panel
         * @param parentApplet the applet supplying the locale parameters
	 */
	public void init(JApplet parentApplet)
	{
		helpURL=NmsClientUtil.getHelpURL("TL1_Main_Help");
        try
        {
            TL1Utils.INTERNATIONALIZE =true;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
            // Both LANGUAGE and COUNTRY must be supplied by the applet, because a missing
            // parameter makes getParameter return null and the Locale constructor rejects null
            // arguments.
            Locale locale = new Locale(parentApplet.getParameter("LANGUAGE"), parentApplet.getParameter("COUNTRY"));        
            TL1Utils.setLocale(locale);                        
        // Locale and search path are set before the TL1Browser is constructed, so both are already
        // in place when it is built.
        if (path != null) TL1Utils.setSearchPath(path);
                
                tl1browser=new TL1Browser(parentApplet);
				tl1browser.setHelpLocation(helpURL);
				tl1browser.setVisible(true);
                
                setLayout(new BorderLayout());
                add("Center",tl1browser);
                setVisible(true);
	}
	/**
	 * Method to start the TL1Browser Componenent Instance
	 */
	public void start()
	{
	}
	/**
	 * Method to stop the TL1Browser Componenent Instance
	 */
	public void stop()
	{
	}
	/**
	 * Method to destroy the TL1Browser Componenent Instance
	 */
	public void destroy(String key)
	{
	}
	/**
	 * Returns the name of the given Instance
	 */
	public String key()
	{
		// Fixed key naming this panel, the same for every instance.
		return "TL1Browser";
	}
        
        public void actionPerformed(ActionEvent evt) {            
        }
        	
	public void setProperties(Properties prop)
        {            
        }

	public void setPanelMenuBar(JMenuBar menubar) {
		
	}
        
        public JMenuBar getPanelMenuBar()
        {
            // This panel supplies no menu bar of its own, so callers always get null.
            return null;
            
        }
		
		public void addNmsPanelEventListener(NmsPanelEventListener listener){
		}
		public void removeNmsPanelEventListener(NmsPanelEventListener listener){
		}
		public void fireNmsPanelEvent(NmsPanelEvent evt)
		{}
       
}
