package com.adventnet.nms.mapui;

import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.util.JDK13Util;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsMenu;
import com.adventnet.nms.util.NmsMenuItem;
import com.adventnet.nms.util.NmsPanelEvent;
import com.adventnet.nms.util.NmsPanelEventListener;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.ResultEventListener;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.InternalFrameListener;

/**
 * This is the top level panel class that owns an EditableMap instance and
 * aids in map display and manipulation in client applications.
 * @see EditableMap
 * @see DefaultMapModel
 * @see MapClientInitializer
 */

public class MapApplet extends AbstractBaseNmsPanel implements PropComponent,
                                           WindowListener, MouseListener, 
                                           PropertyChangeListener, MapListener,
                                           ResultEventListener, InternalFrameListener, MapModelListener
{
        public static MapClientInitializer mapClientInitializer=null;
	
	EditableMap emap;
	DefaultMapModel model = new DefaultMapModel();
	static boolean appletLoadingForFirstTime = true;
	public String mapFile = "ipnet.netmap";

	public Vector selectedSymbols = new Vector();


	/* methods to fire and acknowledge nmsPanel events */
	/** List of NmsPanelEventListeners */
	protected static Vector NmsPanelEventListeners = new Vector(5);

	public String panelkey = "MapApplet";
	public String currentMapViewed;
	public boolean changeMenuBar = false;
	static Hashtable mapAppletObjects = new Hashtable( 25);
	static Hashtable mapNameVsLabel = new Hashtable( 25);
	static Vector mapNames = new Vector();

	protected static boolean openMultipleMaps = true;
	static MapApplet firstInstance = null;
	private static FixedSizeVector mapsToBeRemembered = null;

	private Vector eventsToBeFired = null;
	private boolean cacheThreadStarted = false;
	private boolean isTreeConstructed = false;
	JMenu objectMenu = null;
	private boolean disable = false;
	private boolean firsttime = true;
	static Class class$java$awt$event$ActionListener;
	
	private static class CacheThread extends Thread{
		private final MapApplet owner;
		public void run(){
			// wait for the main panel to get initialized
			while(!NmsClientUtil.getMainPanel().isInitialized){
				try{
			    Thread.sleep(50);
				}catch(Exception e)
				{}
			}
			if(owner.eventsToBeFired!=null){
			// Reads firstElement and removes that same event only after it is fired. Events queued
			// while this loop runs are fired by later passes.
			while(owner.eventsToBeFired.size()!=0){
				NmsPanelEvent npe = (NmsPanelEvent)owner.eventsToBeFired.firstElement();
				owner.fireNmsPanelEvent(npe);
				owner.eventsToBeFired.removeElement(npe);
			}
		    // Set only after the queue is drained. Until then addToTree keeps queueing, so tree
		    // events keep their original order.
		    owner.isTreeConstructed = true;
		}
		}
		/**
		 * Runs on the calling thread before start(), so cacheThreadStarted is already true and the
		 * queue already exists when addToTree goes on to queue its first event.
		 */
		public CacheThread(MapApplet owner){
			this.owner = owner;
			owner.cacheThreadStarted = true;
			owner.eventsToBeFired = new Vector();
		}
	}

		/**
   * Get common objectmenu for the multiple objects selected
   */
	private String getCommonObjectMenu(int length){
		String result = "";	
		// A blank or "null" menu name on any symbol, or an empty intersection, gives "objectmenu".
		// A single selection returns its raw menu name, and no selection returns "".
		if( length > 1){
			String menuName1 =((MapSymbolComponent) selectedSymbols.elementAt(0)).getMenuName();

			if(menuName1 == null || menuName1.trim().equals("") || menuName1.trim().equals("null"))
				result = "objectmenu";
			else{
				
				// Each menu name is a comma list whose tokens are cut at the first '.'. For
				// example, "a.x,b" gives [a, b].
				StringTokenizer st = new StringTokenizer(menuName1,",");
				Vector v1 = new Vector();
				while(st.hasMoreTokens()){			
					String temp = st.nextToken();				
					int a = temp.indexOf(".");
					if(a != -1)
					temp=temp.substring(0,a);
					v1.addElement(temp);
				}
				for(int i=1;i<length;i++){
					String menuName2 =((MapSymbolComponent) selectedSymbols.elementAt(i)).getMenuName();
						
					if(menuName2 == null || menuName2.trim().equals("") || menuName2.trim().equals("null")){
						result = "objectmenu";
						break;						
					}
					else{
				
						StringTokenizer st1 = new StringTokenizer(menuName2,",");
						Vector v2 = new Vector();
						while(st1.hasMoreTokens()){
							String temp1 = st1.nextToken();	
							int a = temp1.indexOf(".");
							if(a != -1)
							temp1=temp1.substring(0,a);			
							v2.addElement(temp1);
						}
						// Keeps only the names that every selected symbol shares, ignoring case.
						// With [a, b] and [B, c], only b is left.
						for(int j=0;j<v1.size();j++){
							boolean check = getCommonMenu((String)v1.elementAt(j),v2);
							if(!check){
								v1.removeElementAt(j);
								// removeElementAt shifts the later elements left, so the same
								// index must be tested again.
								j--;	
							}
						}	
					}
				}
				if(result.equals("") && v1.size() > 0){
					// The result keeps a trailing comma, so [b] becomes "b,".
					while(v1.size() > 0)
						result = result+v1.remove(0)+",";
				
				}
			}
			if(result.equals(""))
			result = "objectmenu";
		}
		else if (length == 1)
			result=((MapSymbolComponent) selectedSymbols.firstElement()).getMenuName();
		
		
		return result;
	}				
	private boolean getCommonMenu(String ele,Vector v1){
		for(int i=0;i<v1.size();i++){
			String temp = (String)v1.elementAt(i);
			if(ele.equalsIgnoreCase(temp))
				return true;	
		}
		return false;
	}

        /**
         * This method returns cloned menu
         * @param menu to be cloned
         * @return returns cloned menu
         */
	private JMenu cloneMenu(JMenu menu,boolean isObjectsSelected){
		// The disable decision at 209 reads the firsttime and disable fields, not the parameters.
		// These overloads reset the fields before each call, including the recursive call at 254,
		// so a disabled submenu does not carry over to its siblings.
		firsttime = true;
		disable = false;
		return cloneMenu(menu, disable,firsttime,isObjectsSelected);
	}
	private JMenu cloneMenu( JMenu menu) {

		firsttime = true;
		disable = false;
		return cloneMenu( menu,disable,firsttime,false);
	}
	private  JMenu cloneMenu( JMenu menu,boolean disableState,boolean firstTimeState,boolean isObjectsSelected) {
		boolean isNmsMenu = false;
		JMenu newMenu = null;
		NmsMenuItem menuItem = null;
		if(menu instanceof MapMenu){
			isNmsMenu = true;
			newMenu = new MapMenu(this);
			((MapMenu)newMenu).doubleClickMenuItem=((MapMenu)menu).doubleClickMenuItem;
			((NmsMenu)newMenu).setAppendObjectMenu(((NmsMenu)menu).getAppendObjectMenu());
		}
		else
			newMenu = new JMenu();

		newMenu.setText( menu.getText());
		newMenu.setFont( menu.getFont());
		newMenu.setName( menu.getName());

		if(menu.isEnabled() == false && firsttime == true){
			disable = true;
			firsttime = false;
		}

		if(disable && !isObjectsSelected){
			newMenu.setEnabled(false);
		}
		else if( isNmsMenu && isObjectsSelected ){
			String hideEnableDisable = ((MapMenu)menu).getStateOnMultipleSelection();
			if( "HIDE".equalsIgnoreCase(hideEnableDisable) ){
				// A menu set to HIDE for multiple selection is not cloned at all. The caller at
				// 255 drops the null.
				newMenu = null;
				return newMenu;
			}
			else if("DISABLE".equalsIgnoreCase(hideEnableDisable)){
				newMenu.setEnabled(false);
			}
			else{
				// The object menu itself stays enabled when objects are selected, even if its
				// source is disabled.
				if( menu != objectMenu)
						newMenu.setEnabled(menu.isEnabled() );
				else 
					newMenu.setEnabled(true);
			}
		}
		else {
			newMenu.setEnabled(menu.isEnabled() );
		}



		newMenu.setMnemonic( menu.getMnemonic() );

		Component[] menuItemArray = menu.getMenuComponents();
		Component currentMenuItem = null;
		for(int j=0; j<menu.getMenuComponentCount(); j++){
			currentMenuItem = menuItemArray[j];
			// Null entries are kept as separators so that item positions match the source menu.
			if(currentMenuItem ==null){
				newMenu.addSeparator();
				continue;
			}
			else if( menuItemArray[j] instanceof JSeparator ) {
				newMenu.addSeparator();
				continue;
			}
			else if (menuItemArray[j] instanceof JMenu) {
				JMenu temp = cloneMenu( (JMenu)menuItemArray[j],isObjectsSelected);
				if(temp != null){
					newMenu.add(temp);
				}
				continue;
			}
			else{
				// Any component that is not a menu or a separator must be a MapMenuItem, or the
				// casts here and at 267 throw.
				menuItem = (NmsMenuItem) menuItemArray[j];
				MapMenuItem mapuiMenuItem = new MapMenuItem(menuItem.getText());
				mapuiMenuItem.setAccelerator( menuItem.getAccelerator());
				mapuiMenuItem.setApplet(this);
				mapuiMenuItem.setMnemonic(menuItem.getMnemonic());
				mapuiMenuItem.setFont(menuItem.getFont());
				mapuiMenuItem.types=((MapMenuItem)menuItem).types;
		        	mapuiMenuItem.values=((MapMenuItem)menuItem).values;
				boolean defaultItem = isDefaultMenuItem(menuItem.getText());
				// If the type is user defined, the action values are copied.
				if( defaultItem || menuItem.action_type.trim().equals("")){
				    mapuiMenuItem.setActionCommand( menuItem.getActionCommand());
				}else{
                                   mapuiMenuItem.types=((MapMenuItem)menuItem).types;
                            	   mapuiMenuItem.values=((MapMenuItem)menuItem).values;	
				   mapuiMenuItem.action_type=menuItem.action_type;	
				   mapuiMenuItem.action_value=menuItem.action_value;	
				}
				// Default items are handled by this applet. Other items get every ActionListener
				// of the source item, added from last to first.
				if(defaultItem )
					mapuiMenuItem.addActionListener( this );
				else{
					EventListener[] eventSource =
					JDK13Util.getListeners(
					menuItem.getListenerList(),
					class$java$awt$event$ActionListener == null ?
					(class$java$awt$event$ActionListener = class$("java.awt.event.ActionListener")) : class$java$awt$event$ActionListener);
					if(eventSource!=null)
					{
					for(int k = eventSource.length; k>0;) {
							k--;
							mapuiMenuItem.addActionListener((ActionListener)eventSource[k]);
					}
						}
				}

				if(isObjectsSelected){
					boolean enabled = true;
					String hideEnableDisable = menuItem.getStateOnMultipleSelection();
					// HIDE keeps the item out of the clone, while DISABLE adds it greyed out.
					if( "HIDE".equalsIgnoreCase(hideEnableDisable) ){
						enabled = false;
					}
					else if("DISABLE".equalsIgnoreCase(hideEnableDisable)){
						mapuiMenuItem.setEnabled(false);
					}
					else {
						// An item under a disabled clone is always disabled, whatever its source
						// state.
						if(newMenu.isEnabled())
							mapuiMenuItem.setEnabled(menuItem.isEnabled() );
						else
							mapuiMenuItem.setEnabled( false );
					}

					if(enabled ){
						newMenu.add(mapuiMenuItem);
						if( isNmsMenu )
							((NmsMenu)newMenu).items.addElement(mapuiMenuItem);
					}
				}

				// When no objects are selected, no need to disable the menu item,
				// as map is selected.
				else {
					if(newMenu.isEnabled())
						mapuiMenuItem.setEnabled( menuItem.isEnabled() );
					else
						mapuiMenuItem.setEnabled( false );

					newMenu.add( mapuiMenuItem);
					if( isNmsMenu )
						((NmsMenu)newMenu).items.addElement(mapuiMenuItem);
				}
			}
		}
		return newMenu;
	}

	JFrame frm = null;
	void closeWD(){
		if(frm!=null){
			Cursor c = new Cursor(Cursor.DEFAULT_CURSOR );
			frm.setCursor(c);
		}
	}
	public static boolean doesTheMapExist(String mapKey){
		// Only maps registered through setUpTree are found here.
		if(mapNameVsLabel.containsKey(mapKey))
			return true;
		return false;
	}
	public void openSubmap(String symbolname){
	}
	synchronized void save(){
		if (currentMapViewed == null) return;
		Properties p = getProperties();
		MapModel temp = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
		String mapName = temp.getMapName();
		String key= null;
		
		// Map names may lack the ".netmap" suffix, but the applet table is keyed with it.
		if(mapName.indexOf(".netmap")!=-1){
			key=mapName;
		}
		else{
			key=mapName+".netmap";	
		}
		MapApplet applet = (MapApplet)mapAppletObjects.get(key);
		
		Properties mapCriteriaProps = temp.getMapCriteriaProperties();
		
		// Criteria properties are added after getProperties(), so they override keys of the same
		// name.
		if(mapCriteriaProps!=null){
			Enumeration e = mapCriteriaProps.keys();
			while(e.hasMoreElements()){
				String keyValue=(String)e.nextElement();
				p.put(keyValue,mapCriteriaProps.getProperty(keyValue));	
			}
		}
		
		p.put("zoomRatio",""+applet.emap.basicMap.model.zoomRatio);
		p.put("zoomX",""+applet.emap.basicMap.model.zoomX);
		p.put("zoomY",""+applet.emap.basicMap.model.zoomY);
		
		p.put("windowWidth",""+applet.model.windowWidth);
		p.put("windowHeight",""+applet.model.windowHeight);
		showWaitDialog();							
		int ret = JOptionPane.showConfirmDialog(this, 
						NmsClientUtil.GetString("Saving this Map will be reflected in other clients. Do you want to Proceed?"),
						NmsClientUtil.GetString("WARNING MESSAGE"), JOptionPane.YES_NO_OPTION, 
						JOptionPane.WARNING_MESSAGE);
		// 0 is YES_OPTION. The map is sent for saving only after the user confirms.
		if(ret==0){
						NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Request is being processed"));
						mapClientInitializer.saveMap(currentMapViewed,p);
		}
	}
	
	
	
	private void addMapToTree(Properties p,Properties options){
		String parent = null;
		// The parent comes from options "parentNode" first and otherwise from "parentMapKey". Both
		// keys are removed from their Properties.
		if(options != null)
			parent = (String)options.remove("parentNode");
		if(parent == null) 
			parent = (String)p.remove("parentMapKey");
		String key = (String)p.get("mapName");
		String treeNodeName = (String)p.get("label");
		// The label falls back to the name before ".netmap" only when that suffix does not start
		// the name.
		if(treeNodeName == null && (key.indexOf(".netmap") >0))
			treeNodeName = key.substring(0,key.indexOf(".netmap"));
		int index = -1;
		if(options != null){
			String tmpIndex = (String)options.get("index");
			if(tmpIndex != null){
				try{
					index = Integer.parseInt(tmpIndex);
				}catch(Exception exp){
					// A missing or non-numeric index becomes -1.
					index = -1;
				}
			}
		}
		
		// A missing parent or the text "null" puts the map under the root "Maps".
		if(parent == null || (parent!=null && parent.equals("null"))) 
			parent = "Maps";
		String mapBGColorStr = null;
                if(options != null ){ 
                  if(((String)options.get("BACKGROUND-COLOR")) != null){
                       mapBGColorStr = (String)options.get("BACKGROUND-COLOR");
                   }
                }
		// Maps are always added through firstInstance, whatever instance loaded them.
		firstInstance.addToTree(key,parent,(String)p.get("treeIconFileName"),false,index,mapBGColorStr);
	}
	
	public void addToTree(String key){
		addToTree(key,"Maps",null);
	}
	
	public void addToTree(String key, String parent){
		addToTree(key,parent,null);
	}
	
	public void addToTree(String key, String parent, String iconFileName){
		addToTree(key,parent,iconFileName,false);
	}
	
	public void addToTree(String key, String parent, String iconFileName, boolean tobeselected){
		addToTree(key,parent,iconFileName,tobeselected,-1);
	}
	
	public void addToTree(String key, String parent, String iconFileName, boolean tobeselected,int index){
		addToTree(key,parent,iconFileName,tobeselected,index,null);
	}
	
	/**
	 * The other addToTree overloads default to parent "Maps", no icon, not selected, index -1 and
	 * no background colour.
	 */
	public void addToTree(String key, String parent, String iconFileName, boolean tobeselected,int index,String mapBGColorStr){
		Hashtable tree = new Hashtable();
		Vector nodes = new Vector();
		nodes.addElement(key);
		tree.put("newleafs",nodes);
		if(iconFileName!=null){
			Vector iconFiles = new Vector();
			iconFiles.addElement(iconFileName);
			tree.put("newleafsIconFiles",iconFiles);
		}
		tree.put("panelkey",panelkey);
		tree.put("parent",parent);
		if(tobeselected){
			tree.put("tobeselected",key);
			tree.put("ignoreValueChanged", "false");
		}
		tree.put("index",new Integer(index));
		String labelForMap = getLabelForMap(key);
		if(labelForMap != null){
			Vector names = new Vector();
			tree.put("FRAME-TITLE",labelForMap);
			names.addElement(labelForMap);
			tree.put("newleafsName",names);
		}
		String panelName = (String)getCurrentNodeProperties().get("PANEL-NAME");
		if(panelName != null){
			tree.put("PANEL-NAME",panelName);
		}
                if(mapBGColorStr != null){
                   tree.put("BACKGROUND-COLOR", mapBGColorStr);		
                }
		// 585: add leaf event id
		Event evt = new Event(this,585,tree);
		NmsPanelEvent npe = new NmsPanelEvent(evt);
		// Only the first addToTree call starts the drainer. Its event and every later one wait in
		// eventsToBeFired until the main panel reports it is initialized.
		if(!cacheThreadStarted)
			new CacheThread(this).start();
		if(isTreeConstructed)
			fireNmsPanelEvent(npe);
		else
			eventsToBeFired.addElement(npe);
	}
	
	void removeFromTree(String key){
		removeFromTree(key,"Maps");
	}
	
	void removeFromTree(String key, String parent){
		Vector nodes = new Vector();
		nodes.addElement(key);
		Hashtable tree = new Hashtable();
		tree.put("removeleafs",nodes);
		tree.put("panelkey",panelkey);
		tree.put("parent",parent);
		// 586: remove leaf event id
		Event evt = new Event(this,586,tree);
		NmsPanelEvent npe = new NmsPanelEvent(evt);
		fireNmsPanelEvent(npe);
	}
	void moveNodeToNewIndex(String key,int newIndex,boolean tobeselected){
		Hashtable tree = new Hashtable();
		tree.put("id",key);
		tree.put("newIndex",new Integer(newIndex));
		if(tobeselected)
			tree.put("tobeselected", key);
		// 590: move node event id
		Event evt = new Event(this,590, tree);		
		NmsPanelEvent npe = new NmsPanelEvent(evt);
		fireNmsPanelEvent(npe);
	}

	public void setUpTree(Properties p){
		Hashtable custom = (Properties)p.get("customMaps");
		Hashtable defaultMaps = (Properties)p.get("defaultMaps");
		// Values have the form icon$$$label and must contain "$$$". For example, "m.png$$$Network"
		// gives icon "m.png" and label "Network".
		if(defaultMaps.containsKey("ipnet.netmap")){
			String temp = (String)defaultMaps.get("ipnet.netmap");
			String label = temp.substring(temp.indexOf("$$$")+3);
			String iconFile = temp.substring(0,temp.indexOf("$$$"));
			mapNameVsLabel.put("ipnet.netmap",label);
			// ipnet.netmap is registered first so that it leads both mapNames and the tree.
			mapNames.addElement("ipnet.netmap");
			addToTree(label,"Maps",iconFile);
		}
		Enumeration e1 = defaultMaps.keys();
		while(e1.hasMoreElements()){
			String key = (String)e1.nextElement();
			if(key.equals("ipnet.netmap"))continue;
			String temp = (String)defaultMaps.get(key);
			String label = temp.substring(temp.indexOf("$$$")+3);
			String iconFile = temp.substring(0,temp.indexOf("$$$"));
			mapNameVsLabel.put(key,label);
			mapNames.addElement(key);
			addToTree(label,"Maps",iconFile);
		}
		Enumeration e = custom.keys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			String temp = (String)custom.get(key);
			String label = temp.substring(temp.indexOf("$$$")+3);
			String iconFile = temp.substring(0,temp.indexOf("$$$"));
			mapNameVsLabel.put(key,label);
			mapNames.addElement(key);
			addToTree(label,"Maps",iconFile);
		}
	}
	
	private String getNextMapName(String currMapName){
		String nextMapName="";
		if(MapApplet.mapNames.contains(currMapName)){
			int index = mapNames.indexOf(currMapName);
			// After the last map this wraps to the first one. With only one map it gives "Maps",
			// and for an unknown name it gives "".
			if((index+1)>=0 && (index+1)<MapApplet.mapNames.size())
			nextMapName=(String)MapApplet.mapNames.elementAt(index+1);
			else
				if(MapApplet.mapNames.size()>1)
				   nextMapName= (String)MapApplet.mapNames.elementAt(0);
				else
				   nextMapName="Maps";
		}
		return nextMapName;
	}
	
	public void stop(){
		changeMenuBar=false;
	}
	
	public void destroy(String action_applied){
		
		if("SHUT-DOWN".equals(action_applied))
			cleanupTheStaticVariables();		
		else if("DISPOSE_ON_CLOSE".equals(action_applied) || "DISPOSE_AND_REMOVE_TREENODE_ON_CLOSE".equals(action_applied) || "DISPOSE_AND_REMOVE_TREENODE_FROM_DB_ON_CLOSE".equals(action_applied)){
			// The first instance is never released by a dispose action.
			if( this == firstInstance ) return;
			if(mapsToBeRemembered != null)
			mapsToBeRemembered.removeElement(mapFile);
			removeReferences();
			
		}
	}
	public String key(){
		// With a single map window, every instance shares the key "MapApplet".
		if(!openMultipleMaps){
			panelkey = "MapApplet";
		}
		return panelkey;
	}
	public void cleanupTheStaticVariables(){
		// The statics are replaced with new objects rather than cleared, so references taken
		// earlier keep their old contents.
		mapAppletObjects= new Hashtable();
		mapNameVsLabel = new Hashtable( 25);
		mapNames = new Vector();
		NmsPanelEventListeners = new Vector(5);
		appletLoadingForFirstTime = true;
		System.gc();
	}
 
	/**
	 * Adds a listener to the panel.
	 * @param l listener to be added to the panel.
	 */
        public synchronized void addNmsPanelEventListener(NmsPanelEventListener l){
		// Adding a listener that is already present has no effect.
		if(!NmsPanelEventListeners.contains(l))
			NmsPanelEventListeners.addElement(l);
	}
	/**
	 * Removes a listener from the panel.
	 * @param l listener to be removed from the panel.
	 */
       public synchronized void removeNmsPanelEventListener(NmsPanelEventListener l){
		if(NmsPanelEventListeners.contains(l))
			NmsPanelEventListeners.removeElement(l);
	}
        /**
	 * Fires a NmsPanelEvent.
	 * @param e the Event.
	 */
	public void fireNmsPanelEvent(NmsPanelEvent e){
		Vector listeners;
		synchronized (this){
			// Dispatch runs over a copy, so listeners added or removed during a round do not
			// affect that round.
			listeners = (Vector)NmsPanelEventListeners.clone();
		}
		int numListeners = listeners.size();
		for(int i = 0; i < numListeners; i++){
			((NmsPanelEventListener) listeners.elementAt( i)).handleNmsPanelEvent(e);
		}
	}
}
