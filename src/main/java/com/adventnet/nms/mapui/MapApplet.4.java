package com.adventnet.nms.mapui;

import com.adventnet.nms.common.ActionStatusConstants;
import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsMenu;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.ResultEventListener;
import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameListener;

public class MapApplet extends AbstractBaseNmsPanel implements PropComponent,WindowListener,MouseListener,PropertyChangeListener,MapListener,ResultEventListener,InternalFrameListener,MapModelListener
{
    EditableMap emap = null;
    DefaultMapModel model = new DefaultMapModel();
    Hashtable menus = new Hashtable();
    Properties userProperties = new Properties();
    public Vector selectedSymbols = new Vector();
    public String currentMapViewed;
    /**
     * Static, so map name to label entries are shared by every MapApplet in the JVM.
     */
    static Hashtable mapNameVsLabel = new Hashtable(25);

    private boolean mapBeingLoaded = false;


    JMenu currentMenu = null;

    public String webNMS="";
    public String groupName="";

    private String tempTopo = "grid";

    public Properties getProperties()
    {
	if(model.name != null){
	    userProperties.put("name",model.name);
	}else{
	    userProperties.put("name","null");
	}
	if(model.mapTitle != null){
            userProperties.put("label",model.mapTitle);
        }else{
	    userProperties.put("label","null");
	}
	if(groupName != null){
	    userProperties.put("groupName",groupName);
	}else{
	    userProperties.put("groupName","null");
	}
	if(webNMS != null){
	    userProperties.put("webNMS",webNMS);
	}else{
	    userProperties.put("webNMS","null");
	}
	if(model.menuName != null){
	    userProperties.put("menuName",model.menuName);
	}else{
	    userProperties.put("menuName","null");
	}
	if(model.backgroundImage != null){
	    userProperties.put("imageName",model.backgroundImage);
	}else{
	    userProperties.put("imageName","null");
	}
	if(model.helpDoc != null){
	    userProperties.put("helpDoc",model.helpDoc);
	}else{
	    userProperties.put("helpDoc","null");
	}
	if(model.topology != null){
	    userProperties.put("topology",model.topology);
	}else{
	    // A missing topology is written as "grid", not "null".
	    userProperties.put("topology","grid");
	}
	if(model.layout != null){
		// Reading the properties also sets model.currentLayout as a side effect.
		model.currentLayout = MapClientInitializer.getLayoutInstanceByKeyName(model.layout);
            if(model.currentLayout != null ){
		String tempStr = model.currentLayout.getName();
		if(tempStr != null){
		    userProperties.put("currentTopology",tempStr);
		}
		else{	// layout without a name: fall back to its class name
			  userProperties.put("currentTopology",model.currentLayout.getClass().getName());
		}
	    }else{
		userProperties.put("currentTopology","grid");
	    }
	}else{
	    userProperties.put("currentTopology","grid");
	}

        if(model.mapSymbolRenderer!=null){
            userProperties.put("mapSymbolRenderer",model.mapSymbolRenderer.getClass().getName());
         }else{
            userProperties.put("mapSymbolRenderer","null");
         }

        if(model.mapLinkRenderer!=null){
            userProperties.put("mapLinkRenderer",model.mapLinkRenderer.getClass().getName());
         }else{
            userProperties.put("mapLinkRenderer","null");
         }


	userProperties.put("autoPlacement",String.valueOf(model.autoPlacement));
	userProperties.put("anchored",String.valueOf(model.anchored));


        if(model.treeIconFileName != null){
             userProperties.put("treeIconFileName",model.treeIconFileName);
        }else{
             userProperties.put("treeIconFileName","null");
        }



	return userProperties;
    }

    public void createNewMap(Properties props)
    {
	setUpTree ( props ) ;
    }

    /**
     * Returns the first group whose name matches, or null if none does.
     */
    private MapGroupComponent getTheGroup(String groupName, Vector mapGroups)
    {
	for( int i=0; i< mapGroups.size(); i++ )
	{
	    if( ( ( MapGroupComponent ) mapGroups.elementAt(i)).getName().equals ( groupName ) )
	    {
		return ( ( MapGroupComponent ) mapGroups.elementAt ( i ) ) ;
	    }
	}
	return null;
    }

    void setParameter(String key, String value)
    {
	setParameter( model, key, value );
    }

    private void setParameter(DefaultMapModel aModel,String key, String value)
    {
       
	// A null key or value leaves the model untouched.
	if((key==null)||(value==null))
		return;

	String valStr = null;

	// An empty value and the literal "null", after trimming, both mean null. This is what lets
	// getProperties write "null" for absent values and read them back.
	if ( value.trim().equals(""))
	    valStr = null;
	else if ( value.trim().equals ( "null") )
	    valStr = null;
	else
	    valStr = value.trim();

	 if(key.equals("name"))
        {
	    aModel.name=valStr;
        }
	else if(key.equals("label"))
        {
		String aOldMapName = aModel.getMapName();
		String aNewMapLabel = null;
		if ( valStr != null ){
			aNewMapLabel = valStr;
		}else{
			String aMapName = aModel.getMapName();
			// With no label given, the map name less any ".netmap" part is used. For example,
			// "office.netmap" gives "office".
			int indx = aMapName.indexOf(".netmap");
			if(indx != -1)
				aMapName = aMapName.substring(0,indx);
			aNewMapLabel=aMapName;
		}

		// A map not yet in the tree gets its label set directly. An existing map is relabelled
		// only when the title differs, updating both mapNameVsLabel and the tree node.
		if( doesTheMapExist(aModel.getMapName() ) == false )
		{
			changeLabel(aOldMapName, aNewMapLabel);
			aModel.setTitle( aNewMapLabel );
		}

		if( (aModel.getTitle()!=null)&&(!aModel.getTitle().equals("")))
		{
			if( ! aModel.getTitle().equals(aNewMapLabel)  )
			{
				if ( doesTheMapExist ( aOldMapName ) )
				{
					String groupName = getParentMapName(aModel);
					mapNameVsLabel.remove ( aOldMapName ) ;
					mapNameVsLabel.put( aOldMapName, aNewMapLabel );
					modifyTreeLabel( aOldMapName, groupName, aNewMapLabel );
					aModel.setTitle( aNewMapLabel );
				}
			}
		}
		else
			aModel.setTitle( aNewMapLabel );

        }else if(key.equals("treeIconFileName"))
        {
	   String mapName = aModel.getMapName();
	   if ( doesTheMapExist ( mapName ) == false )
	   {
		   changeTreeIcon(aModel.getMapName(), valStr);
		   aModel.setTreeIconFileName( valStr );
	   }
	   else
	   {
		   // For an existing map, a null icon or one equal to the current icon is ignored.
		   if ( ( valStr != null )&&( valStr.equals(aModel.treeIconFileName) == false  )  )
			   changeTreeIconFileName( mapName, "Maps", valStr );
	   }

        }
	else if(key.equals("helpDoc"))
        {
	    aModel.helpDoc=valStr;
        }
	else if(key.equals("menuName"))
        {
	    aModel.menuName=valStr;
        }
	else if(key.equals("imageName"))
        {
	    aModel.backgroundImage=valStr;
        }
	else if(key.equals("groupName"))
        {
	    groupName = valStr;
        }
	else if(key.equals("webNMS"))
        {
	    webNMS = valStr;
        }
	else if(key.equals("autoPlacement"))
        {
	    aModel.autoPlacement = getBool(valStr);
        }
	else if(key.equals("currentTopology"))
        {
            String oldTopology=aModel.layout;
        	if(valStr!=null)
		{

	    // Leading '$' characters are dropped and everything from the first comma on is cut, so
	    // "$$circle,3" becomes "circle".
	    if(valStr.startsWith("$"))
		{
		    while(valStr.startsWith("$"))
		    	valStr = valStr.substring(1);
		}
	    int indx = valStr.indexOf(",");
	    if(indx != -1)
		valStr = valStr.substring(0,indx);
	}
		else if(tempTopo != null){
		    if(tempTopo.startsWith("$"))
		    {
			while(tempTopo.startsWith("$"))
			    tempTopo = tempTopo.substring(1);
		    }
		    int indx = tempTopo.indexOf(",");
		    if(indx != -1)
			tempTopo = tempTopo.substring(0,indx);

		    // strip any "(...)" part from the topology name
		    if((tempTopo.indexOf("(")!=-1)&&(tempTopo.indexOf(")")!=-1)){
			tempTopo = tempTopo.substring(0,tempTopo.indexOf("("));
		    }
		    valStr = tempTopo;
        	}
		else
		{
	    	   valStr = "grid";
		}

	    // A name registered in mapLayouts is replaced by that layout's own name. An unknown name
	    // is kept as given.
	    AutoLayout layout1 = (AutoLayout)MapClientInitializer.mapLayouts.get(valStr);
	    if(layout1 != null){
		aModel.layout=layout1.getName();
	    }else{
		aModel.layout=valStr;
	    }
		// The map is set up again only when the layout really changes. Repeating the same topology
		// costs nothing.
		if((aModel.layout!=null)&&(aModel.layout.equals(oldTopology)==false))
		{
			setupMap(aModel, true);
		}

        }else if(key.equals("topology"))
	{
	    aModel.topology = valStr;
	} else if(key.equals("mapSymbolRenderer"))
	{
        if((valStr == null)||(valStr.equals("null"))){
            valStr = "com.adventnet.nms.mapui.MapSymbolRendererImpl";
        }

        String symbolRendererName = null;
        String symbolRendererProps = null;
        symbolRendererName = valStr;
        // A value of the form "Class(props)" is split. For example, "a.b.R(x=1)" gives class
        // "a.b.R" and props "x=1". Without parentheses the props are cleared.
        if((symbolRendererName.indexOf("(")>-1)&&(symbolRendererName.indexOf(")")>-1)){
            symbolRendererProps =  symbolRendererName.substring(symbolRendererName.indexOf("(")+1,symbolRendererName.indexOf(")"));
            symbolRendererName = symbolRendererName.substring(0,symbolRendererName.indexOf("("));
            aModel.setSymbolRendererProps(symbolRendererProps);
        }else{
            aModel.setSymbolRendererProps(null);
        }


        if(aModel.mapSymbolRenderer!=null){
            // If the renderer already in use has the same class, it is kept. Only its props, set
            // above, change.
            if(!aModel.mapSymbolRenderer.getClass().getName().equals(symbolRendererName)){
		try{
		    aModel.mapSymbolRenderer = (MapSymbolRendererInterface)Class.forName(symbolRendererName).newInstance();
		}catch(Exception ex){
		    System.err.println(NmsClientUtil.GetString("Error occurred while trying to instantiate MapSymbolRenderer : ")+symbolRendererName+" "+ex);
		    String defaultMapRendererImplName = "com.adventnet.nms.mapui.MapSymbolRendererImpl";
			try{
			    aModel.mapSymbolRenderer = (MapSymbolRendererInterface)Class.forName(defaultMapRendererImplName).newInstance();
			}catch(Exception ex1){
			    System.err.println(NmsClientUtil.GetString("Error occurred while trying to set default MapSymbolRenderer : ")+defaultMapRendererImplName+" "+ex1);
			}
		    }
                }
            }else{

                try{
        	    aModel.mapSymbolRenderer = (MapSymbolRendererInterface)Class.forName(symbolRendererName).newInstance();
        	}catch(Exception ex){
	            System.err.println(NmsClientUtil.GetString("Error occurred while trying to instantiate MapSymbolRenderer : ")+symbolRendererName+" "+ex);
		    String defaultMapRendererImplName = "com.adventnet.nms.mapui.MapSymbolRendererImpl";

            if((defaultMapRendererImplName.indexOf("(")>-1)&&(defaultMapRendererImplName.indexOf(")")>-1)){
                String symbolRendererPropsDef = null;
                symbolRendererPropsDef =  defaultMapRendererImplName.substring(defaultMapRendererImplName.indexOf("(")+1,defaultMapRendererImplName.indexOf(")"));
                defaultMapRendererImplName = defaultMapRendererImplName.substring(0,defaultMapRendererImplName.indexOf("("));
                aModel.setLinkRendererProps(symbolRendererPropsDef);
            }else{
                aModel.setLinkRendererProps(null);
            }        

		    try{
		        aModel.mapSymbolRenderer = (MapSymbolRendererInterface)Class.forName(defaultMapRendererImplName).newInstance();
		    }catch(Exception ex1){
		        System.err.println(NmsClientUtil.GetString("Error occurred while trying to set default MapSymbolRenderer : ")+defaultMapRendererImplName+" "+ex1);
		    }
        	}
            }

        } else if(key.equals("mapLinkRenderer"))
	{
            if((valStr == null)||(valStr.equals("null"))){
		valStr = "com.adventnet.nms.mapui.MapLinkRendererImpl";
	    }

        // Unlike the symbol renderer, no "(props)" part is parsed here. The whole value must be a
        // class name.
        if(aModel.mapLinkRenderer!=null){
            if(!aModel.mapLinkRenderer.getClass().getName().equals(valStr)){
		try{
		    aModel.mapLinkRenderer = (MapLinkRendererInterface)Class.forName(valStr).newInstance();
		}catch(Exception ex){
		    System.err.println(NmsClientUtil.GetString("Error occurred while trying to instantiate MapLinkRenderer : ")+valStr+" "+ex);
		    String defaultMapLinkRendererImplName = "com.adventnet.nms.mapui.MapLinkRendererImpl";
		    try{
			aModel.mapLinkRenderer = (MapLinkRendererInterface)Class.forName(defaultMapLinkRendererImplName).newInstance();
		    }catch(Exception ex1){
			System.err.println(NmsClientUtil.GetString("Error occurred while trying to set default MapLinkRenderer : ")+defaultMapLinkRendererImplName+" "+ex1);
		    }
                }
            }
        }else{
	    try{
		aModel.mapLinkRenderer = (MapLinkRendererInterface)Class.forName(valStr).newInstance();
	    }catch(Exception ex){
	        System.err.println(NmsClientUtil.GetString("Error occurred while trying to instantiate MapLinkRenderer : ")+valStr+" "+ex);
		String defaultMapLinkRendererImplName = "com.adventnet.nms.mapui.MapLinkRendererImpl";
	        try{
		    aModel.mapLinkRenderer = (MapLinkRendererInterface)Class.forName(defaultMapLinkRendererImplName).newInstance();
		}catch(Exception ex1){
		    System.err.println(NmsClientUtil.GetString("Error occurred while trying to set default MapLinkRenderer : ")+defaultMapLinkRendererImplName+" "+ex1);
		}
            }
        } }else if(key.equals("mapListener"))
	{
	   if(valStr==null) return;
	   String listenerClassName = valStr.trim();
	   if(listenerClassName.equals("null")) return;
	   // Each call creates and adds a fresh listener instance.
	   try{
		aModel.addMapListener((MapListener)Class.forName(listenerClassName).newInstance());
		}catch(Exception ex){
		System.err.println(NmsClientUtil.GetString("Error occurred while trying to instantiate MapListener : ")+listenerClassName+" "+ex);
            }
	}else if(key.equals("anchored"))
        {
	    aModel.anchored = getBool(valStr);
        }
    }

    boolean getBool(String key)
    {
       // Only "true" in any case, after trimming, gives true. Null and every other text give
       // false.
       if(( key != null )&&( key.trim().equalsIgnoreCase("true")))
		return true;
       return false;
    }

    public void mouseExited( MouseEvent e){}
    public void mouseEntered( MouseEvent e){}

    public void mousePressed( MouseEvent e )
    {
	// Selection handling runs only when the map is set for double click handling.
	if ( emap.isDoubleClick == false)
	    return;
	if( currentMapViewed == null )
	    return;
	// The selection is copied into the cached model of the map being viewed. With no such map
	// cached, nothing happens.
	DefaultMapModel aModel = ( DefaultMapModel ) MapClientInitializer.cacheMapTable.get( currentMapViewed ) ;
	if( aModel== null ) return;
	aModel.selectedSymbols = selectedSymbols;
	updateMenuBar();
    }

    public void mouseReleased( MouseEvent e )
    {
	if ( emap.isDoubleClick == false)
	    return;
	if( currentMapViewed == null )
	    return;
	DefaultMapModel aModel = ( DefaultMapModel ) MapClientInitializer.cacheMapTable.get( currentMapViewed ) ;
	if( aModel== null ) return;
	aModel.selectedSymbols = selectedSymbols;
	// On release the menu bar is refreshed only when something is selected.
	int drawing = getNumOfSelectedSymbols();
	if( drawing > 0 )
	    updateMenuBar();
    }

    public void mouseClicked( MouseEvent e )
    {
		// Clicks are ignored while a map is loading.
		if ( mapBeingLoaded == true ) return;
		if ( emap.isDoubleClick == false) return;
		// Click handling runs on its own thread, not on the Swing event thread.
		new ActionThread(this,e).start();
    }

    /**
     * Static nested class that holds its panel through an explicit field. A null event does
     * nothing.
     */
    private static class ActionThread extends Thread
    {
	MouseEvent mE = null;
	private final MapApplet mapApplet;
	public ActionThread(MapApplet mapApplet, MouseEvent mE )
	{
	    this.mapApplet = mapApplet;
	    this.mE=mE;
	}
	public void run()
	{
	    if( mE != null )
	        mapApplet.handleMouseClick( mE ) ;
	}
    }

	private void handleMouseClick( MouseEvent e )
    {
		// Only a plain left double click counts. Any extra modifier key in the mask makes the test
		// fail.
		if ((e.getClickCount() == 2)&&(e.getModifiers()==InputEvent.BUTTON1_MASK))
		{
			NmsClientUtil.showStatusOnLabel(this, ActionStatusConstants.EXECUTE_CMD, 1, 0);
				// with no symbols selected, the map specific menu becomes the current menu
				boolean noMapSymbolSelection = false;
				if (selectedSymbols.size()==0)
				{
					JMenu menus[] = updateMapSpecificMenu();
					if ((menus!=null))
					{
						noMapSymbolSelection = true;
						currentMenu = menus[0];
					}
				}
				MapMenu menu = null;
				if ((currentMenu != null)&&(currentMenu instanceof MapMenu))
				{
					menu = (MapMenu)currentMenu;
					MapSymbolComponent symbolComp = null;
					// A symbol is passed to actions only when exactly one is selected. Zero or
					// several give null.
					if (selectedSymbols.size()==1)
					    symbolComp = (MapSymbolComponent)selectedSymbols.firstElement();
					// Priority order: the menu's double click item, then the default "properties"
					// function for a lone symbol without its own menu, then the menu's first item.
					if( menu.doubleClickMenuItem != null )
					{
					    menu.doubleClickMenuItem.actions(symbolComp);
					}
					else
					{

					    if( symbolComp!=null && symbolComp.getMenuName() == null )
					    {
						MapMenuItem defaultMapMenuItem = new MapMenuItem(this,null);
						Vector types = new Vector();
						types.addElement("function");
						Vector values = new Vector();
						values.addElement("properties");
						defaultMapMenuItem.types = types;
						defaultMapMenuItem.values = values;
						defaultMapMenuItem.actions(symbolComp);
					    }
					    else
					    {
							if (menu.items != null)
							{
								if ( ( noMapSymbolSelection == true ) || ( selectedSymbols.size() != 0 ) )
								{
						            if (menu.getItemCount() > 0)
									{
										MapMenuItem menuItem = ( MapMenuItem ) menu.items.firstElement();
										menuItem.actions(symbolComp);
									}
								}
							}
					    }			
					}
				}
				NmsClientUtil.showStatusOnLabel(this, ActionStatusConstants.DATA_RECEIVED, 0, 0);
		}
		else if((e.getModifiers() & InputEvent.BUTTON3_MASK) == InputEvent.BUTTON3_MASK)
		{
	    	// This section is for popping up the menu
           	    NmsClientUtil.normalCursor( this );
	    	    JMenu[] tempMenus = null;
            	   String modelMenuName  = null;
	    	    boolean isMultipleSelection = false;
				int drawingNum = selectedSymbols.size();
                if (drawingNum > 0) {
                    if(drawingNum >1){
                        isMultipleSelection = true;
                    }
            		// With a selection, the menu names come from the objects. Without one, they
            		// come from the map. The text "null" means no popup.
            		modelMenuName = getCommonObjectMenu(drawingNum);
                }else {
            		modelMenuName = model.menuName;
                }

				if ( ( modelMenuName != null )&&( modelMenuName.equals("null") == false ) )
				{
					CustomPopupMenu popup = new CustomPopupMenu();
					// The menu names are comma separated. Each menu is created on first use and
					// cached by name in menus.
					StringTokenizer strtokFull = new StringTokenizer( modelMenuName, ",");
					int strtokFullCount = strtokFull.countTokens();
					int index =0;
					JMenu menu = null;
					JMenu[] mapMenus = new JMenu[strtokFullCount];
					while( strtokFull.hasMoreTokens() )
					{
						String menuName = strtokFull.nextToken();
						menu = (JMenu)menus.get(menuName);
						if(menu == null){
						    menu = new MapMenu(menuName,this);
						    menus.put(menuName,menu);
						    }
						mapMenus[index++] = menu;
						menu = null;
					}
					// If no valid menu remains after cloning, no popup is shown.
					tempMenus = cloneAndGiveValidMenus(mapMenus, isMultipleSelection);
				
                    if(tempMenus != null && tempMenus.length != 0)
					{
						JMenu firstMenu = tempMenus[0];
                        // A first menu flagged to append object menus gets the default items added
                        // before it is shown.
                        if ( ( firstMenu instanceof NmsMenu ) && ( ((NmsMenu)firstMenu).getAppendObjectMenu() == true ) )
                        {
                            this.updateDefaultMenuItems( firstMenu, firstMenu.getText() );
                        }

						// A single menu is flattened into the popup. Several menus become
						// submenus.
						boolean specialCaseMenu = (tempMenus.length == 1) ? true : false;
	    	        	for( int i=0; i<tempMenus.length; i++ ) {
					
				            if( specialCaseMenu == true)
					        {
					    		/*a single menu: strip out the main menu
					    		 *and append its items to the popupmenu*/
					    		Component[] comp = tempMenus[i].getMenuComponents();
					    		for( int j=0; j<comp.length; j++ ) 
					    		{
									popup.add(comp[j]);
					    		}
	    	           			comp = null;
					    	}
					    	else
					    	{
								/*more than one menu: each menu is added
								 *to the popupmenu as a submenu*/
								popup.add( tempMenus[i] ) ;
								if( strtokFull.hasMoreTokens() )
								{
					            	popup.addSeparator();
					    	   	}
					    	}
						}

						tempMenus=null;
                    }else{
						return ;
					}
	    	    	showPopupMenu(popup,e.getX(),e.getY(),e.getComponent());
				}
	    }
	}

    /**
     * The popup is shown via invokeLater because this is reached from ActionThread, and Swing
     * components must be shown on the event thread.
     */
    protected void showPopupMenu(final JPopupMenu popup, final int x , final int y, final Component source )
    {
    	Runnable runnable = new Runnable()
    	{
    	    public void run()
	    	{
	    		popup.show(source,x,y); 
	    	}
    	};
	SwingUtilities.invokeLater(runnable);	
    }

}
