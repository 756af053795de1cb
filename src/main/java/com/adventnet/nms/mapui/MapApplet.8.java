package com.adventnet.nms.mapui;

import com.adventnet.nms.common.ActionStatusConstants;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.startclient.NmsMainFrame;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsPanelEvent;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.ResultEventListener;
import com.adventnet.nms.util.XMLNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameListener;

/**
 * This <code>MapApplet</code> class is used for displaying a Map and performing
 * various Map operations like grouping and ordering of Map Symbols.
 * This class uses the <code>EditableMap</code> class for viewing.
 * The default map file is <code>ipnet.netmap</code>.
 * 
 * @see com.adventnet.nms.mapui.EditableMap
 * @see com.adventnet.nms.mapui.DefaultMapModel
 * @see com.adventnet.nms.mapui.MapClientInitializer
 */
public class MapApplet extends AbstractBaseNmsPanel implements PropComponent, WindowListener, MouseListener, PropertyChangeListener,MapListener,ResultEventListener,InternalFrameListener,MapModelListener
{


   
    /**
     * Default Map Model of the MapApplet.  
     */    
    DefaultMapModel model = new  DefaultMapModel();
    

    /**
     * Shared by all instances, and initForNewMap depends on it being set.
     */
    static JApplet applet=null;

    JFrame exFrame = null;

    

    protected JMenuBar menuBar; 
    
  
    
    /**
     * Properties common to the map panels, for example <code>MENU-FILE-NAME</code>.
     *
     *	@see com.adventnet.nms.mapui.MapClientInitializer
     */
    public static  Properties  commonPanelProps = new Properties();
    
  
   /**
    * Map Client Initializer instance
    */

    public static MapClientInitializer mapClientInitializer = null;

  
    
    
    
    /** Map File Name */
    public String mapFile = "ipnet.netmap";

    
    
    
   /** This buffer will hold all the open the submap in the same window requests that will
     * be processed while the response for the first request is awaited.
     */
    static Vector openSubMapSWBuffer = new  Vector();
    
        
    
    
    /** <code>EditableMap</code> instance that will be added to this Applet */

    EditableMap emap;

    boolean openMap = false;

    Hashtable menus = new Hashtable();


    /**
     * Selected List of the <code>MapSymbolComponent</code> added to the
     * <code>SelectionModel</code>.
     */
    public Vector selectedSymbols = new  Vector();

 
    /**
     * The default key matches the "MapApplet" panel name used in single-instance mode.
     */
    public String panelkey = "MapApplet";


    /**
     * Currently viewed map name
     */
    public String currentMapViewed; 

    /**
     * The state of this variable will decide whether to do the menu bar adjusting or not.
     */
    public  boolean changeMenuBar = false;


    protected Vector menusVector = new Vector(); 

    /**
     * The Hashtable that will hold the map name vs the <code>MapApplet</code> object.
     */
    static Hashtable mapAppletObjects = new Hashtable(25);

    /**
     * This will store the map-name vs the desired label for this map. For eg. a map with
     * a name tree-1d221ss1-10.netmap may wish to have map list label something like "Department-Map".
     * 
     *  If the entry is not found in this hashtable, then the map id till the map extension will
     *  be made use of to show the label in Map list.(For eg. for tree-1d221ss1-10.netmap,
     * the map list label will be tree-1d221ss1-10).
     */
    static Hashtable mapNameVsLabel = new Hashtable(25);

    /**
     * This will hold the Map names that are served by the first instance
     * when multiple maps are not opened.
     */
    static Vector  mapNames = new  Vector();

    /**
     * If set , then every request for opening a map will lead to opening a new instance of
     * MapApplet.
     */
    protected static boolean openMultipleMaps = true;

    /**
     * This will hold the MapApplet instance that is created first in the whole run.
     */
    static MapApplet firstInstance=null;


    /**
     * Both flags false makes changeMenuBar do nothing.
     */
    private boolean addObjectMenu = false;
    private boolean addMapSpecificMenu = false;



    JButton button1 = null;

    boolean isMapAppletUsedForNetworkMap = false;
    
    
    /**
     * This method will reassign groups with the given no of symbols in each group. 
     * The symbols are added into the new groups in the serial order.
     */
    public  void reassignGroups(int symbolsInEachGroup)
                
    {          
        this.model.deleteAllGroups();  
        this.model.setNoOfSymbolsInEachGroup(symbolsInEachGroup);
        // When one group can hold every symbol, a single group takes all symbols and all links,
        // and it becomes the current group.
        if(this.model.getNoOfSymbolsInEachGroup() >= this.model.symbols.size())
        {
            MapGroupComponent group = new MapGroupComponent();                        
            this.model.addGroup(group);
            this.model.setCurrentView(MapConstants.GROUP_VIEW);
            this.model.setCurrentGroup(group);
            for(int j = 0; j<this.model.symbols.size();j++)
            {              
                 group.addSymbol((MapSymbolComponent)this.model.symbols.elementAt(j));
            }
            for(int j = 0; j<this.model.links.size();j++)
            {                
                group.addLink((MapLinkComponent)this.model.links.elementAt(j));                
            }
        }
        else
        {
            MapGroupComponent group = new MapGroupComponent();                        
            this.model.addGroup(group);
            this.model.setCurrentView(MapConstants.GROUP_VIEW);         
            for(int j = 0; j<this.model.symbols.size();j++)
            {
                MapSymbolComponent symbolComp = (MapSymbolComponent)this.model.symbols.elementAt(j);
                // Fills each group up to the limit, then starts a new one in symbol order. For
                // example, 10 symbols with 4 per group give groups of 4, 4 and 2.
                if(group.getSymbolCount()< this.model.getNoOfSymbolsInEachGroup())
                {
                    group.addSymbol(symbolComp);
                }
                else
                {
                    group = new MapGroupComponent();                
                    this.model.addGroup(group); 
                    group.addSymbol(symbolComp);        
                }
            }
            for(int j = 0; j<this.model.links.size();j++)
            {   
                MapLinkComponent linkComp = (MapLinkComponent)this.model.links.elementAt(j);  
		MapSymbolComponent sourceSymbol = (MapSymbolComponent)this.model.getSymbolByName(linkComp.getSource()); 
		MapSymbolComponent destSymbol = (MapSymbolComponent)this.model.getSymbolByName(linkComp.getDest());	
		// Links are grouped with their source symbol only when the destination is missing or sits
		// in the same group. Links whose source symbol is missing are never placed in any group.
		// Because of how the condition is evaluated, getGroupName() on the destination is reached
		// only when it is non-null.
		if (sourceSymbol != null && ((sourceSymbol != null) && (destSymbol ==  null) || (sourceSymbol.getGroupName().equals(destSymbol.getGroupName()))))
		 {
					
			MapGroupComponent sgroup = (MapGroupComponent)this.model.getGroupByName(sourceSymbol.getGroupName());
			if(sgroup!=null) {
					sgroup.addLink(linkComp);
            		         }
                            
		 }	
                                
            }
        
        }    
	// Copies the new grouping into the cached model for the map being viewed, so the cache shows
	// the same groups as this panel.
	DefaultMapModel mapModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);           
	mapModel.groups = this.model.groups;           
	mapModel.links = this.model.links;
	mapModel.currentView = this.model.getCurrentView(); 
	mapModel.currentGroup = this.model.getCurrentGroup();
	
        // The layout must be recomputed before alterBuffer() so the redrawn buffer shows the new
        // groups.
        this.model.layoutMap();             
        this.emap.basicMap.alterBuffer();
        
     
    }
    
    
    public void  orderByProperty(String property)	
    {
	Vector symbolsVec =  this.model.getSymbols();
	if(symbolsVec != null)
       {
	 // This is an in-place exchange sort over the model's own symbol vector, so it costs O(n²)
	 // comparisons. A pair is swapped only when the rule for the property says the later symbol
	 // must come first.
	 for ( int m = 0; m < symbolsVec.size()-1; m++ )
	 { 
		for ( int n = m+1; n < symbolsVec.size(); n++ )
		{
			if(property.trim().equalsIgnoreCase("status"))
                        {
                             try{
                                  // A status that is missing or not a number throws here. The
                                  // exception is swallowed and the pair stays where it is.
                                  int m_val   = Integer.parseInt(((MapSymbolComponent)symbolsVec.elementAt(m)).getProperty(property));
                                  int n_val   = Integer.parseInt(((MapSymbolComponent)symbolsVec.elementAt(n)).getProperty(property));
                                    // If either status counts as no-criticality, the two are
                                    // ordered by their raw numbers, lowest first. Otherwise they
                                    // are swapped when SeverityInfo.compare ranks the first below
                                    // the second, so the order follows SeverityInfo's ranking
                                    // rather than the numbers.
                                    if(SeverityInfo.getInstance().isNoCriticality(m_val) || SeverityInfo.getInstance().isNoCriticality(n_val))
                                      {
                                        if(m_val > n_val)
                                                {
                                                    Object temp = symbolsVec.elementAt(m);
                                                    symbolsVec.setElementAt(symbolsVec.elementAt(n), m);
                                                    symbolsVec.setElementAt(temp, n);
                                                }
                                      }

                                  else if(SeverityInfo.getInstance().compare(m_val,n_val) < 0) 
                                               {
                                                  Object temp = symbolsVec.elementAt(m);
                                                  symbolsVec.setElementAt(symbolsVec.elementAt(n), m);
                                                  symbolsVec.setElementAt(temp, n);
                                               }
                                }        
                            catch (Exception e)
                                 {}
                       }
                  else
		     {
                        
			 String umc   = ((MapSymbolComponent)symbolsVec.elementAt(m)).getProperty(property);
			 String unc   = ((MapSymbolComponent)symbolsVec.elementAt(n)).getProperty(property);
			// Other properties are compared as case-sensitive strings in ascending order. A pair
			// where either value is null is left unswapped, so symbols with null values do not
			// sort to one end.
			if((umc != null) && (unc != null))
			if  (umc.compareTo(unc) > 0 ) 
			{
				
				Object temp = symbolsVec.elementAt(m);
				symbolsVec.setElementAt(symbolsVec.elementAt(n), m);
				symbolsVec.setElementAt(temp, n);
				
			}
			}	
		}
	  }
	this.callRepaint(this.model.name,true);
	}

	return;
    }    

  

    /**
     * This property will set the ToolTip names for the <code>MapSymbol</code>
     * added to the <code>MapModel</code>. The ToolTip names will display
     * when the user moves the cursor on the particular <code>MapSymbol</code>.
     * 
     * @param editText  The String that will be set as the ToolTip to the
     *                  <code>MapSymbol</code>.
     */
   public void editToolTipText( String editText) 
    {
        BasicMap.setToolTipProperty( editText) ; 
    }
    
    
   
    public void disableGrouping()                
    {        
        this.model.deleteAllGroups();
        this.model.setCurrentView(MapConstants.DEFAULT_VIEW);
        this.model.setNoOfSymbolsInEachGroup(0);
	// Keeps the cached model for this map in step with ungrouped mode.
	DefaultMapModel mapModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
	mapModel.currentView = this.model.getCurrentView();
	mapModel.noOfSymbolsInEachGroup = this.model.getNoOfSymbolsInEachGroup();
	mapModel.groups = this.model.groups;
	mapModel.currentGroup = this.model.currentGroup;
	mapModel.currentlyOpenGroupSymbols = this.model.currentlyOpenGroupSymbols;
	mapModel.currentlyOpenGroupLinkSymbols = this.model.currentlyOpenGroupLinkSymbols;
	for(int i = 0; i<this.model.symbols.size();i++)
	 {
		((MapSymbolComponent)(this.model.symbols.elementAt(i))).setGroupName("null");
		((MapSymbolComponent)(this.model.symbols.elementAt(i))).setAnchored(false);
	 }
	for(int i = 0; i<this.model.links.size();i++)
	 {
		((MapLinkComponent)(this.model.links.elementAt(i))).setGroupName("null");
	 }

		
		this.model.layoutMap();
		clearAllSelectedSymbols();
		updateMenuBar(true);
		this.emap.basicMap.alterBuffer();
		
     	
    } 
    
    /**
     * This method will refine the menu bar such that the Map specific menu and the 
     * object specific menu are added at appropriate slots in the menu bar.
     */
    protected void changeMenuBar(JMenu[] menuArray)
    {
        // With neither menu flag set, the menu bar is left as it is and no event is fired.
        if(!addObjectMenu && !addMapSpecificMenu)
        {
            return;
        }
        Vector menuVec = new Vector();
        int menuLength = NmsClientUtil.getMainPanel().returnmenusFromBegining().size();
        JFrame frame = null;
        JMenuBar bar = null;
        frame = getFrame(this);
        if(frame != null)
        {
            bar = frame.getJMenuBar();
        }        
        
        int origCount =0;
        if(bar != null) 
        {
            origCount = bar.getMenuCount();
        }
        // The main panel's leading and trailing menus are added only when this panel sits in the
        // main frame. A detached window gets just this panel's menus.
        if(NmsClientUtil.getFrame(this) instanceof NmsMainFrame)
        {
            for(int i =0;i<menuLength;i++)
            {
                menuVec.addElement((JMenu)NmsClientUtil.getMainPanel().returnmenusFromBegining().elementAt(i));
            }
        }
            for(int i =0; i<menusVector.size();i++)
            {
                JMenu tmp = ((JMenu)menusVector.elementAt(i));              
                // The OBJECT-SPECIFIC and MAP-SPECIFIC entries in menusVector are placeholders.
                // Each is swapped for the matching menus, and the placeholder itself is never
                // added.
                if((tmp.getText().equals(NmsClientUtil.GetString("OBJECT-SPECIFIC"))) || (tmp.getText().equals(NmsClientUtil.GetString("MAP-SPECIFIC"))))                    
		 {
                    if(addObjectMenu && tmp.getText().equals(NmsClientUtil.GetString("OBJECT-SPECIFIC"))) 
                    {       
                        for(int j=0;j<menuArray.length;j++)
                        {
                            // With no symbol selected, object menus are still added, but they are
                            // disabled and their popups are hidden.
                            if(selectedSymbols.size() == 0)
                            { 	
                                menuArray[j].setPopupMenuVisible(false);
                                menuArray[j].setEnabled(false);
                            } 
                            JMenu menu = menuArray[j];
                            // Menus that are null or have blank text are dropped, so they never
                            // take a slot.
                            if((menu != null)&&(menu.getText() != null)&&(menu.getText().trim().length() > 0))
                            {
                                menuVec.addElement(menu);
                            }
                        }
                    }
                    if(addMapSpecificMenu && tmp.getText().equals(NmsClientUtil.GetString("MAP-SPECIFIC")))                     
                    {
                        JMenu menus[] = updateMapSpecificMenu();
                        if(menus!= null)
                        {
                            for(int j=0;j<menus.length;j++)
                            {
                                JMenu menu = menus[j];
                                if((menu != null)&&(menu.getText() != null)&&(menu.getText().trim().length() > 0))
                                {
                                    menuVec.addElement(menu);
                                }
                            }
                        }
                    }
                }
                else
                    menuVec.addElement(tmp);                
            }
        if(NmsClientUtil.getFrame(this) instanceof NmsMainFrame)        
        {    
            int  endIndex =  NmsClientUtil.getMainPanel().returnmenusFromEnd().size();
            for(int i=0;i<endIndex;i++)
            {
                menuVec.addElement((JMenu)NmsClientUtil.getMainPanel().returnmenusFromEnd().elementAt(i));
            }        
        }
         
        Hashtable updateMenuVec = new Hashtable();
        updateMenuVec.put("menus",menuVec);
        // The panel key sent is mapFile, not panelkey.
        updateMenuVec.put("panelkey",mapFile);
        // event id 100 carries the updated menus of this panel
        Event eve = new Event(this,100,updateMenuVec); 
        NmsPanelEvent nme = new NmsPanelEvent(eve);        
        fireNmsPanelEvent(nme);        
        return;
    }
    
    
    private void refresh()
    {
        if(mapClientInitializer.connected)
        {             
             NmsClientUtil.busyCursor(this);              
             mapClientInitializer.refreshMap(model.name);                         
        }          
    }
    

    void openSubMapInSameWindow(String mapFile)
    {      
        // The map's tree node is looked up before any branch, because both the branches and the
        // final open step depend on it.
        boolean mapExists = doesTheMapExist(mapFile);    
        if(!mapAppletObjects.containsKey(mapFile))
    	  {      
		// For a map with no panel that is not yet in the tree, the request is buffered and fetched
		// from the server. The buffer is static, so all instances share it.
		if(mapClientInitializer.connected && !mapExists)
    		{ 
		    openSubMapSWBuffer.addElement(mapFile);        
            	    mapClientInitializer.refreshMap(mapFile);
                    showWaitDialog(); 
            	} 
                else
                 {
		    setPanelProperties(mapFile);
                }             
	 } 
	else
         {
              
              if(!mapExists)
              { 
                  Properties props = new Properties();
                  props.put("PANEL_NAME",mapFile);                  
                  // event id 583 asks the main panel to show the named panel
                  Event eve = new Event(this,583,props);
                  NmsPanelEvent nme = new NmsPanelEvent(eve);
                  fireNmsPanelEvent(nme); 
              }
              
         }
        if(mapExists)
        {
            Hashtable keysTable = new Properties();
            // In multi-map mode each map has its own panel named after its file. Otherwise the
            // shared "MapApplet" panel is shown and told which map to open.
            if(openMultipleMaps)
            {
                keysTable.put("PANEL_NAME",mapFile);
                keysTable.put("tobeselected",mapFile);
                
            }
            else
            {
                keysTable.put("PANEL_NAME","MapApplet");
                keysTable.put("OPEN_MAP",mapFile);
            }
            Event eve = new Event(this,583,keysTable);
            NmsPanelEvent nme = new NmsPanelEvent(eve);
            fireNmsPanelEvent(nme); 
        }    
    }


    public void openSubMapInNewWindow(String subMapName)
    {
	boolean mapExists = doesTheMapExist(subMapName);
	String mapNameLabel = getLabelForMap(subMapName);
        // In multi-map mode a known map's panel is detached into a window. An unknown map is first
        // fetched from the server, and only while connected and no panel exists for it.
        if(openMultipleMaps)
        {
	    if(mapExists)
	    {
               setPanelProperties(subMapName);
               ((NmsMainApplet)NmsClientUtil.applet).getNmsMainFrame().mp.detachPanel(subMapName,mapNameLabel);
	    }
	    else if(mapClientInitializer.connected && !mapAppletObjects.containsKey(subMapName))
            {
                 mapClientInitializer.refreshMap(subMapName);
                 showWaitDialog();                 
            } 
       }
      else
       { 
         if(!mapAppletObjects.containsKey(subMapName))
         {  
              MapApplet mapApplet=createNewInstance(subMapName);
              // If createNewInstance has already registered an instance, that entry is kept and
              // not overwritten.
              if(!mapAppletObjects.containsKey(subMapName))
              {  
                      mapAppletObjects.put(subMapName, mapApplet);
              }
              mapApplet.mapFile = subMapName;
              mapApplet.panelkey = subMapName;
              mapApplet.isMapAppletUsedForNetworkMap = true;
              mapApplet.openMap=true;
              mapApplet.openMapInNewWindow(mapNameLabel);
         }
         else
         {
              // A map already open in single-instance mode is not reopened. Its existing window is
              // restored and brought to the front.
              MapApplet applet = (MapApplet)mapAppletObjects.get( subMapName ) ;
              if( applet!= null)
              { 
                if( applet.exFrame != null)
                {
                 // Frame.setState is missing on some runtimes. The error is ignored and the frame
                 // is still shown and raised.
                 try
                      {
                           applet.exFrame.setState(Frame.NORMAL);
                      }  
                        catch(java.lang.NoSuchMethodError e)
                        {
                        }
                        applet.exFrame.show();
                        applet.exFrame.toFront();
                }
                } 
         } 
       }   
    }   
    

    /**
     * This method will open the map of this applet in a different window
     */
    protected  void openMapInNewWindow(String mapNameLabel)
    {    
        // Panel properties are set before the frame is built and this panel is added to it.
        setPanelProperties(mapFile); 
        exFrame = new JFrame();        
        exFrame.setFont(NmsClientUtil.getFont("DIALOG"));
        exFrame.setTitle(mapNameLabel);
        exFrame.setName(mapFile);
        exFrame.addWindowListener(
        new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {                
                // Closing the window goes through onClosingEvent, not a plain dispose.
                onClosingEvent(e);                
            }
        }
        );
        exFrame.getContentPane().add(this,BorderLayout.CENTER);
        createMenuBar(); 
        if(menuBar != null)
        {
            exFrame.setJMenuBar(menuBar); 
        }
        exFrame.setSize(800, 600);
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        NmsClientUtil.setScreenSize(d);
        NmsClientUtil.centerWindow(exFrame);
        exFrame.setVisible(true); 
        exFrame.validate();
    }

    public void constructUI( EditableMap editableMap )
    {
        setLayout(new BorderLayout());
        add( "Center",editableMap);
    }
    
    

    protected void initForNewMap(String mapToLoad)
    {       
        // The model name and currentMapViewed come from mapFile, not mapToLoad, so mapFile must
        // already be set.
        model.name = mapFile;
        currentMapViewed = mapFile;     
        // Needs the static applet to be set first, since its document base is passed to the map.
        emap = new EditableMap(applet.getDocumentBase().toString(), mapToLoad);
	emap.basicMap.addMouseListener(this);
      
        emap.setMapApplet(this);        
        constructUI( (EditableMap)emap);
	String topIPName = "Maps";
	String langString = this.getClass().getName();
	// A MENU-FILE-NAME in commonPanelProps takes precedence. Otherwise the default menu bar titled
	// "Maps" is built.
	if(commonPanelProps.get("MENU-FILE-NAME") != null)
	{
	((NmsMainApplet)NmsClientUtil.applet).getNmsMainFrame().mp.createPanelMenuBar((String)commonPanelProps.get("MENU-FILE-NAME"),this);
        }
	else
 		((NmsMainApplet)NmsClientUtil.applet).getNmsMainFrame().mp.createPanelMenuBar(this,topIPName);
    }
 
    public  String getLabelForMap(String mapName)
    {
        String mapNameLabel = (String)mapNameVsLabel.get(mapName);
        if(mapNameLabel == null)
        {
            // Cuts at the first ".netmap". For example, "tree-1d221ss1-10.netmap" gives
            // "tree-1d221ss1-10", and "a.netmap.bak" gives "a". mapName must not be null, since
            // Hashtable.get rejects null keys.
            int index = mapName.indexOf(".netmap");
            if(index != -1)
            {
                mapNameLabel = mapName.substring(0,index);
            }
            else
            {
                mapNameLabel = mapName;
            }                
        }  
        return mapNameLabel;
    }
    
    
    /**
     * This method will update the UI all the MapApplet Objects that are available.
     */
    public static void updateAllMapAppletObjectsUI()
    {
        if(mapAppletObjects.size() <=0)
        {
            return;
        } 
        Enumeration mapAppletElements = mapAppletObjects.elements();
        while(mapAppletElements.hasMoreElements())
        {
            MapApplet mapApplet = (MapApplet)mapAppletElements.nextElement();
            if(mapApplet != null)
            {
                // Only instances shown in their own frame are refreshed here.
                if(mapApplet.exFrame != null)
                {
                    SwingUtilities.updateComponentTreeUI(mapApplet.exFrame);
                    JMenuBar  menuBar = mapApplet.exFrame.getJMenuBar();
                    if(menuBar != null)
                    {
                        SwingUtilities.updateComponentTreeUI(menuBar);
                    }  
                }                         
            } 
        }
    }

    
    /**
     * Returns the MapApplet instance to be updated for the given map name.
     */
    protected static MapApplet getMapAppletForUpdate(String mapName)
    {    
        if(mapName ==  null)
        {
            return null;
        }
        // In single-instance mode every map listed in mapNames is served by firstInstance. Any
        // other map gives null.
        if(openMultipleMaps)
        {
            return (MapApplet)mapAppletObjects.get(mapName);
        }
        else
        {
            if(mapNames.contains(mapName))
            {
                return firstInstance;
            }  
        } 
        return null;               
    }
    
   
     private  Vector parseAndGetTheTokens( String message, String delimiter )
    {
        try
        {
            // Returns null rather than an empty vector for null or empty input.
            if (message == null || message.equals(""))
                return null;
            // We're going to return a vector of string tokens.
            Vector v = new Vector();
            // Make a temporary duplicate.
            String tmp = new String(message);
            // Assume the length of the delimiter string does not change during processing.
            int j,i=0;
            int offset = delimiter.length();
             // An empty delimiter would match at index 0 forever, so the whole message is returned
             // as one token.
             if(offset == 0)
               {
                   v.addElement(tmp);       
                   return v; 
               }
	     
            // Empty tokens are skipped. For example, "a,,b," with "," gives [a, b], and ",a" gives
            // [a].
            while (true)
            {
                // Find the next occurrence of the delimiter.
                i = tmp.indexOf(delimiter);
                if (i <0)
                {
                    v.addElement(tmp);
                    break;
                }
                // Copy the non-delimiter characters into a temporary.
                String temp = tmp.substring(0,i);
                // If this substring is empty, then don't add it.
                if ( (! (temp == null || temp.equals("")) ) )
		 {
		   v.addElement(temp);
		 }
                // Move past end of delimiter.
                j = i + offset;
                tmp = tmp.substring(j);
                if (tmp == null || tmp.equals(""))
		 {
                    break;
                 }
            }	   
            return v;
        }
        catch(Exception e)
        {
            // Any failure, such as a null delimiter, is reported and gives null.
            System.err.println(NmsClientUtil.GetString(" Error trying to tokenize list in ListFullProp:")+message+" "+e);
            return null;
        } 
    }
    
    
    public static Vector getMapLayouts()
    {
        // Names come out in Hashtable key order, which is not guaranteed.
        Vector mapLayoutNames = new Vector(10,1);
        Enumeration mapLayouts = MapClientInitializer.mapLayouts.keys();
        while(mapLayouts.hasMoreElements())
        {
            mapLayoutNames.addElement((String)mapLayouts.nextElement());
        }                
        return mapLayoutNames;
    }
    
    /**
     * This method will check whether the treeName entered is unique or not.
     * If it is unique, the return value will be true or else the return value will be false
     */
    
    boolean checkTreeName(String mapID, String treeName)
    {
        XMLNode treeRoot = (XMLNode)(NmsUiAPI.getNmsTree().getModel().getRoot());
        // Returns false when the map is not in the tree. Otherwise only siblings under the map's
        // parent node are checked.
        if(doesTheMapExist(mapID))
        {
            XMLNode mapNode = getXMLNode(treeRoot,mapID);
            XMLNode parentNode = mapNode.getParentNode();
            return checkTreeName(parentNode,mapID, treeName);
        }
        return false;
    }
    private boolean checkTreeName(XMLNode node,String  mapID,String treeName)
    {
        Vector children = null;
        if((node != null)&&(treeName != null))
        {
            children = node.getChildNodes();
            if((children == null)||(children.size() == 0))
            {
                return false;
            }
        }
        else
        {
            return false;
        } 
        for(int i =0;i<children.size();i++)
        {
            XMLNode tmp = (XMLNode)children.elementAt(i);
            String tmpTreeName = (String)tmp.getAttribute("TREE-NAME"); 
            String tmpMapID = (String)tmp.getAttribute("ID");   
            // The map's own node with exactly the same tree name gives false at once. Renaming a
            // map to its current name therefore does not count as a clash.
            if((mapID != null)&&(mapID.equalsIgnoreCase(tmpMapID)))
            {
                if(treeName.equals(tmpTreeName))
                return false;
            }
            // Any sibling whose tree name matches ignoring case gives true. The scan stops at the
            // first such match, so child order decides which rule fires first.
            if(treeName.equalsIgnoreCase(tmpTreeName))
            {
                return true;
            } 
        }
        return false;
    }
    

    /**
     * Depth-first, pre-order search. It returns the first node whose ID equals the trimmed name
     * exactly, case-sensitive.
     */
    private XMLNode getXMLNode(XMLNode children,String mapName)
    {
        if((children == null)||(mapName == null))
        {
            return null;
        }
        
        String id = (String)children.getAttribute("ID");
        if(id != null)
        {
            mapName = mapName.trim();
            if(id.equals(mapName))
            { 
                return children;
            }
        }
                
        if(children.isLeaf())
        {
            return null;
        }    
        
        Vector child = children.getChildNodes();
        if((child == null)||(child.size() == 0))
        {
            return null;
        }    
        for(int i=0;i<child.size();i++)
        {
            XMLNode tmp = (XMLNode)child.elementAt(i);
            XMLNode ch = getXMLNode(tmp,mapName);
            if(ch != null)
            {
                return ch; 
            }
        }
        return null;
    }
    
    
    void displayMangedObjectProp()
    {
        // The status label is set before the requests go out. One request is then sent per
        // selected symbol.
        NmsClientUtil.showStatusOnLabel(this,ActionStatusConstants.DATA_FROM_SERVER,1,0);
        int n = selectedSymbols.size();
        for (int i = 0; i < n; i++)
         {
	  MapSymbolComponent comp = (MapSymbolComponent)selectedSymbols.elementAt(i);
		mapClientInitializer.sendReqManagedObjectProperties(comp.getObjName(), model.getMapName());
         }
        
        
    }
    
    
    void stopDiscovery()
    {       
        NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Request is being processed"));
        Vector objNames = getSelectedManagedObjectNames(NmsClientUtil.GetString("Stop Discovery") );
        // A "cancel" entry means the user aborted, and removeElement reports whether it was
        // present. objNames must not be null.
        if(objNames.removeElement("cancel"))
        {
            return;
        } 
        Properties discProps = new Properties();
        // Discovery is stopped by sending discover=false with the selected object names.
        discProps.put("discover","false");
        discProps.put("objNames",objNames);               
        mapClientInitializer.setManagedObjectProperties(discProps);           
    } 

}
