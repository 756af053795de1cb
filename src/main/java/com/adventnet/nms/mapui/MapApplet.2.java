package com.adventnet.nms.mapui;

import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsMenu;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.PropForm;
import com.adventnet.nms.util.ResultEventListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.InternalFrameListener;


public class MapApplet extends AbstractBaseNmsPanel implements PropComponent,WindowListener,MouseListener,PropertyChangeListener,MapListener,ResultEventListener,InternalFrameListener, MapModelListener
{

    DefaultMapModel model = new DefaultMapModel();
    protected JMenuBar menuBar ;
    Hashtable menus=new Hashtable();
    public Vector selectedSymbols = new Vector();
    public boolean changeMenuBar=false;
    protected boolean newMenuBar = false;
    JMenu currentMenu;
    String currentMenuName = "";
    
    JMenu objectMenu = null;
    
	

private boolean updateCommonMenu()
	{
		String discover = null;
		String managed = null;
		boolean isDHCP = false;

		// An empty selection disables every common item. Otherwise the first selected symbol
		// supplies the discover and managed values that the rest of the selection is compared
		// against.
		if(selectedSymbols.size() == 0)
		{
			setEnabledAllInCommonMenu(false);
		}
		else
		{
			setEnabledInCommonMenu("List Events",true);
			setEnabledInCommonMenu("List Alerts",true);
			setEnabledInCommonMenu("Update Status",true);
			MapSymbolComponent msc = (MapSymbolComponent)selectedSymbols.firstElement();
			discover = msc.getUserProperty("discover");
			managed = msc.getUserProperty("managed");
			boolean mop = false;
			if(selectedSymbols.size() == 1)
			{
				mop = true;
				MapSymbolComponent sComp = (MapSymbolComponent)selectedSymbols.elementAt(0);
				if( (sComp.getLabel() != null ) && (sComp.getLabel().trim().equals("0.0.0.0")) )
				{
					isDHCP = true;
				}
			}
			else
			{
				setEnabledInCommonMenu("Managed Object Properties",false);
				// With several symbols, discover survives only if every symbol has the same
				// non-null value. For example, "true","true","false" gives null, which disables
				// both discovery items.
				if(discover != null)
				{
					for (int i = 1; i < selectedSymbols.size(); i++)
					{
						MapSymbolComponent msc1 = (MapSymbolComponent)selectedSymbols.elementAt(i);
						String discover1 = msc1.getUserProperty("discover");
						if(discover1 == null)
						{
							discover = null;
							break;
						}
						else
						{
							if(!discover.equals(discover1))
							{
								discover = null;
								break;
							}
						}
					}
				}

				if(managed != null)
				{
					MapSymbolComponent sComp = (MapSymbolComponent)selectedSymbols.elementAt(0);
					if( (sComp.getLabel() != null ) && (sComp.getLabel().trim().equals("0.0.0.0")) )
					{
						isDHCP = true;
					}

					for (int i = 1; i < selectedSymbols.size(); i++)
					{
						if(isDHCP)
						{
							break;
						}
						else {
							MapSymbolComponent msc1 = (MapSymbolComponent)selectedSymbols.elementAt(i);
							if( (msc1.getLabel() != null ) && (msc1.getLabel().trim().equals("0.0.0.0")) )
							{
								isDHCP = true;
								break;
							}
							String managed1 = msc1.getUserProperty("managed");
							if(managed1 == null)
							{
								managed = null;
								break;
							}
							else
							{

								if(!managed.equals(managed1))
								{
									managed = null;
									break;
								}
							}
						}
					}
				}
			}
			// A group as the first symbol enables both Manage and UnManage. Dhcp is checked
			// afterwards, so it wins over group.
			if((selectedSymbols != null) && (selectedSymbols.elementAt(0) instanceof MapGroupComponent))
			{
				managed = "group";
			}
			if(isDHCP) {
				managed = "dhcp";
			}
			setEnabledInCommonMenu("Managed Object Properties",mop);
			setDiscAndManage(discover,managed);
		}
		
		// The return value only reports whether a fresh menu bar is pending. The enabling above
		// happens either way.
		if(newMenuBar && menuBar!=null) { 
			return true;
		}
		else { 
			return false;
		}
	}
	/**
	* this method enables or disables the Manage,UnManage,Start Discovery and Stop Discovery
	* menu items of the common menu.
	* @param discover property of the object
	* @param managed property of the object
	*/
	private void setDiscAndManage(String discover,String managed)
	{
		if(discover == null)
		{
			setEnabledInCommonMenu("Start Discovery",false);
			setEnabledInCommonMenu("Stop Discovery",false);
		}
		else
		{
			if(discover.equals("true"))
			{
				setEnabledInCommonMenu("Start Discovery",false);
				setEnabledInCommonMenu("Stop Discovery",true);
			}
			else
			{
				setEnabledInCommonMenu("Start Discovery",true);
				setEnabledInCommonMenu("Stop Discovery",false);
			}
		}
		if(managed == null)
		{
			setEnabledInCommonMenu("Manage",false);
			setEnabledInCommonMenu("UnManage",false);
		}
		else
		{
			if (managed.equals("group"))
			{
				setEnabledInCommonMenu("Manage",true);
				setEnabledInCommonMenu("UnManage",true);
			}
			else if(managed.equals("dhcp"))
			{
				setEnabledInCommonMenu("Manage",false);
				setEnabledInCommonMenu("UnManage",false);
			}
			else
			{
				if(managed.equals("true"))
				{
					setEnabledInCommonMenu("Manage",false);
					setEnabledInCommonMenu("UnManage",true);
				}
				else
				{
					setEnabledInCommonMenu("UnManage",false);
					setEnabledInCommonMenu("Manage",true);
				}
			}
		}
	}
	synchronized void updateMenuBar()
	{
		updateMenuBar(false);
	}

	/**
	 * The common menu is refreshed before the symbol menus, and the whole refresh runs under this
	 * object's lock.
	 */
	synchronized void updateMenuBar(boolean clearSelected)
	{
		updateCommonMenu();
		int count = 0;
		updateSymbolSpecificMenu();
	}
	
	/**
	 * this method updates the Map specific menu for the map.
	 * @return Array of JMenu created/updated (a menu already held under the same menu name is reused)
	 */
	private JMenu[] updateMapSpecificMenu()
	{
		// The model's menu name is a comma list. Null, blank or the literal "null" means there are
		// no map menus. Menus already held in the table are reused, and new ones are stored under
		// their trimmed name and named "MAP-SPECIFIC,<name>".
		String menunames = model.menuName;
		if((menunames == null) || (menunames.trim().equals("null")) || (menunames.trim().equals("")))
		{
			return null;
		}
		else
		{
			JMenu mapMenu = null;
			JMenu mapItemsMenu = null;
			String defaultEntries = null; 
			StringTokenizer st = new StringTokenizer(menunames,",");
			String[] menuToken = new String[st.countTokens()];
			JMenu[] menuCollection = new JMenu[st.countTokens()];
			int k=0;
			int count = 0;
			while(st.hasMoreTokens())
			{
				JMenu jMenu;	//temporarily used to hold the menu got from the hashtable;			

				menuToken[k] =  st.nextToken().trim();
				jMenu = (JMenu)menus.get(menuToken[k]);
				if(jMenu != null)
				{
					menuCollection[k] = jMenu;
				}
				else {
					MapMenu mMenu = new MapMenu(menuToken[k],this);
					if(mMenu != null)
					{
						menuCollection[k] = mMenu;	
						menuCollection[k].setName("MAP-SPECIFIC,"+menuToken[k]);
						menus.put(menuToken[k],menuCollection[k]);
					}
				}
				k++;
			}
			return menuCollection;
		}
		
	}
	protected boolean updateSymbolSpecificMenu()
	{
		//If objectMenu is null, create a new one. If already exists, obtain it and update it.
		objectMenu = (JMenu) menus.get("objectmenu");	
		if(objectMenu == null )
		{
			objectMenu = new MapMenu("objectmenu",this);
			objectMenu.setFont(NmsClientUtil.getFont("MENU"));
			objectMenu.setEnabled(false);
			menus.put("objectmenu",objectMenu);
		}
		String menuName = null;
		String defaultentries = null;	
		String managed = null;
		String discover = null;
		String [] providedMenu = null;
		int size = selectedSymbols.size();
		if(size > 0)
		{
			MapSymbolComponent sc = (MapSymbolComponent)selectedSymbols.firstElement();
			/*The below call will return a menu as "menu1,menu2,menu3,...." as because, menus are not put
			as single menu but with delimiter "," where it coresponds to a single group of menu*/
			menuName = getCommonObjectMenu(size);
			managed = sc.getUserProperty("managed");
			discover = sc.getUserProperty("discover");
		}
		boolean isDefaultMenuItemNeeded = true;
		// A symbol without a managed property is handled as unmanaged, so a Manage label is
		// offered, but that item is disabled later.
		if(managed == null)
		{
			isDefaultMenuItemNeeded = false; //No managed property: the manage,unmanage menu items are to be disabled
			managed = "false"; //work like it is false
		}

		boolean menuFound  =false;
		JMenu[] objectmenu = null;
		String[] menuToken = null;
		/*Note : "menuname" string will be null, if there are no menus for the corresponding symbol. So wont
		need to create "objectmenu" because the "objectmenu" (or preferable, the default menu) will always be
		there for a symbol*/
		if(menuName != null)
		{
			StringTokenizer st = new StringTokenizer(menuName,",");
			menuToken = new String[st.countTokens()];
			objectmenu = new JMenu[st.countTokens()];
			int i=0;
			boolean needToCreate = false;
			while(st.hasMoreTokens())
			{
				menuToken[i] =  st.nextToken().trim();
				JMenu jMenu = (JMenu)menus.get(menuToken[i]);
				if(jMenu != null)
				//the menu exists in the hashtable, so just take the menu item
				{
					objectmenu[i] = jMenu;
					menuFound = true;
				}
				else
				{
					needToCreate = true;
					menuFound = false;
				}
				i++;
			}
			// The menus are reused only when every token is already cached. If any one is missing,
			// every token except MAP-SPECIFIC and OBJECT-SPECIFIC is rebuilt and replaces its
			// table entry.
			if(needToCreate)
			{
				menuFound = false;
			}
		}
		else
		{
			// With no symbol menus, the object menu stands in under the OBJECT-SPECIFIC token,
			// which skips the default-item copying below.
			objectmenu = new JMenu[1];
			menuToken = new String[1];
			menuToken[0] = "OBJECT-SPECIFIC";
			objectmenu[0] = objectMenu;
		}
		
		if(menuFound ==  false)
		{
			boolean appendObjMenu = true;
			for(int i=0;i<menuToken.length;i++)
			{
				
				MapMenu mMenu = null;
				if(!menuToken[i].equals("MAP-SPECIFIC") && !menuToken[i].equals("OBJECT-SPECIFIC"))
				{
					mMenu = new MapMenu(menuToken[i],this);
					if(mMenu != null)
					{
						appendObjMenu  = mMenu.getAppendObjectMenu();
						objectmenu[i] = mMenu;	
						objectmenu[i].setName("OBJECT-SPECIFIC,"+menuToken[i]);
						menus.put(menuToken[i],objectmenu[i]);
					}
				}
				
				/*The default menu items of the object menu are inserted only into the menu at the 1st index*/
				if(i == 0 && !menuToken[i].equals("OBJECT-SPECIFIC") && (!menuToken[i].equals("MAP-SPECIFIC")) )
				{
					
					MapMenuItem mItem = null;
					MapMenu tempMenu = (MapMenu)objectMenu;
					Vector menuIndex = tempMenu.items;
					boolean appendDefaultMenu = false;
					if(appendObjMenu)
					{
						for(int j=0;j<menuIndex.size();j++)
						{
							
							JMenuItem item = (JMenuItem)menuIndex.elementAt(j);	
							String temp = item.getText();

							if( (temp.equals(NmsClientUtil.GetString("UnManage"))) || (temp.equals(NmsClientUtil.GetString("Manage"))) )
							{
								appendDefaultMenu = true;
								break;
							}
								
						}
					}    
					// A single Manage or UnManage item, chosen by the managed value, is added
					// after a separator, and only if the object menu itself carries one of those
					// two items.
					if (appendDefaultMenu && (managed != null))
					{
							
						String defentry = managed.trim().equalsIgnoreCase("true") ? "UnManage" : "Manage";

						mItem = new MapMenuItem(NmsClientUtil.GetString(defentry));
						
						mMenu.add(new JSeparator());
						
						mMenu.add(mItem);
						mMenu.items.addElement(mItem);
						mItem.addActionListener(mItem);
						mItem.setFont(NmsClientUtil.getFont("MENU"));
						mItem.setApplet(this);
						mItem.addAction("function",defentry);
					}
					if(appendObjMenu)
					{
						// Each remaining object menu item is copied as a new item with the same
						// action. A Swing component can sit in only one container, so the
						// originals stay in the object menu.
						for(int k=0;k<menuIndex.size();k++)
						{
							JMenuItem item = (JMenuItem)menuIndex.elementAt(k);	
							String temp = item.getText();
							if(temp.equals(NmsClientUtil.GetString("Manage")) || temp.equals(NmsClientUtil.GetString("UnManage")))
							{
								continue;
							}

							mItem = (MapMenuItem)menuIndex.elementAt(k);
							String text = mItem.getText();

							MapMenuItem cloneItem = new MapMenuItem(text);

							mMenu.items.addElement(cloneItem);
							cloneItem.setFont(NmsClientUtil.getFont("MENU"));

							cloneItem.action_type = mItem.action_type;
							cloneItem.action_value = mItem.action_value;
							cloneItem.addActionListener(cloneItem);
							cloneItem.addAction(mItem.action_type,mItem.action_value);

							cloneItem.setApplet(this);	
							mMenu.add(cloneItem);
						}
					}
				}
			}
		}
		//The above is over for re-labelling the default menu items

		if(menuToken.length != 0)
		{
		    boolean menuSelected = false;
		    // The flag passed on is true only for a selection of more than one symbol.
		    if(selectedSymbols.size()>1) menuSelected = true;
			JMenu[] validMenus = cloneAndGiveValidMenus(objectmenu,menuSelected);

			if(validMenus != null)
			{
				if(((NmsMenu)validMenus[0]).getAppendObjectMenu())
				{
					updateDefaultMenuItems(validMenus[0],menuToken[0]);
				}	
				
				changeMenuBar(validMenus);	
				currentMenu = validMenus[0]; 
				currentMenuName = menuToken[0];
				
			}
			else
			{
				//If there are no valid menus, default to the objectMenu; 
				JMenu[] tempMenu = new MapMenu[1];
				objectMenu.setEnabled(false);
				tempMenu[0] = objectMenu;	
				changeMenuBar(tempMenu);
				currentMenu = tempMenu[0];
				currentMenuName = menuToken[0];
			}

		}
		else
		{
			JMenu[] validMenus = new JMenu[1];
			objectMenu.setEnabled(false);
			validMenus[0] = objectMenu;

			changeMenuBar(validMenus);	

			currentMenu = null; 
			currentMenuName = null;
		}
	
		return true;
	}

	/**
	 * This drops the entries for which cloneMenu returns null and keeps the order. For example, a,
	 * b, c with b dropped gives a', c'. It returns null for an empty input or when nothing
	 * survives.
	 */
	private JMenu[] cloneAndGiveValidMenus(JMenu[] objectmenu,boolean objectSelected)
	{
	    if(objectmenu.length > 0)
	    {
			int k=0;
			JMenu[] validMenus = new JMenu[objectmenu.length];
			
		    for(int l=0;l<objectmenu.length;l++)
		    {
		   
				JMenu oMenu = cloneMenu(objectmenu[l],objectSelected);
				if(oMenu != null)
				{
					validMenus[k] = oMenu;	
					k++;
				}
		    }
			    
			if(k>0)
			{
				JMenu[] availableMenus = new JMenu[k];
				for(int m=0;m<k;m++)
				{
					availableMenus[m] = validMenus[m];
				
				}
				return availableMenus;
			}
		}
		return null;
	}
	/**
	 * This relabels the default items of one menu from the first selected symbol's properties. It
	 * walks the items from last to first. Menus named MAP-SPECIFIC or OBJECT-SPECIFIC are left
	 * untouched.
	 */
	private void updateDefaultMenuItems(JMenu objectmenu,String menuName)
	{
		String managed = null;
		String discover = null;
		if(menuName == null) return;
		if(selectedSymbols.size() > 0)
		{
			MapSymbolComponent sc = (MapSymbolComponent)selectedSymbols.firstElement();
			managed = sc.getUserProperty("managed");
			discover = sc.getUserProperty("discover");
			
		}
		boolean isDefaultMenuItemNeeded = true;
	
		if(managed == null)
		{
			isDefaultMenuItemNeeded = false; //No managed property: the manage,unmanage menu items are to be disabled
			managed = "false"; //work like it is false
		}
		MapMenu mMenu = (MapMenu)objectmenu;
		if( (menuName.equals("MAP-SPECIFIC")) || (menuName.equals("OBJECT-SPECIFIC")) ) return;
		Vector menuIndex = mMenu.items;
		if(menuIndex != null)
		{
			int size = menuIndex.size();
			for(int j=(menuIndex.size()-1);j>=0;j--)
			{
				MapMenuItem item = (MapMenuItem)menuIndex.elementAt(j);
				String menuItem = item.getText().trim();
				if(isDefaultMenuItem(menuItem))
				{
					String newLabel = "Update Status";
					// Manage and UnManage are enabled only when the symbol has a managed property.
					if(menuItem.equals(NmsClientUtil.GetString("Manage")) || menuItem.equals(NmsClientUtil.GetString("UnManage")))
					{
						item.setEnabled(isDefaultMenuItemNeeded);
						if(managed == null)
						{
							newLabel = "Manage";
						}
						else
						{
							newLabel = managed.trim().equalsIgnoreCase("true") ? "UnManage" : "Manage";
						
						}
					}
					else if(menuItem.equals(NmsClientUtil.GetString("Start Discovery")) || menuItem.equals(NmsClientUtil.GetString("Stop Discovery")))
					{
						if(discover == null)
						{
							newLabel = "Start Discovery";
						}
						else
						{
							newLabel = discover.trim().equalsIgnoreCase("true") ? "Stop Discovery" : "Start Discovery";
						}    
					}
			
					item.setText(NmsClientUtil.GetString(newLabel));	

					// The visible text is localized, but the action is keyed by the untranslated
					// label.
					String actionCommand = item.getActionCommand();
					if(actionCommand == null || actionCommand.trim().equals(""))
					{
						item.replaceAction("function","function",menuItem,newLabel);
					}
					else
					{
						item.setActionCommand(newLabel);
					}
				}
			}
		}
	}
	
	/**
	 * Matching is against the localized text of the five default item keys.
	 */
	private boolean isDefaultMenuItem(String menuItem)
	{
		menuItem = menuItem.trim();
		if(menuItem.equals(NmsClientUtil.GetString("Manage")) )
		{
			return true;
		}
		if(menuItem.equals(NmsClientUtil.GetString("UnManage")) )
		{
			return true;
		}
		if(menuItem.equals(NmsClientUtil.GetString("Start Discovery")))
		{
			return true;
		}
		if(menuItem.equals(NmsClientUtil.GetString("Stop Discovery")))
		{
			return true;
		}
		if(menuItem.equals(NmsClientUtil.GetString("Update Status")))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Topo must not be null. An empty value or "null" expands to every layout key in mapLayouts,
	 * in Hashtable order. Leading "$" signs are stripped, and the rest is used as given unless
	 * nothing remains. A name with no comma also expands to all layouts.
	 */
	private String[] translateTopologyStringToArray(String Topo)
	{
		Topo = Topo.trim();
		String temp = new String();
		String[] topoess = null;
		if(Topo.equals("") || Topo.equalsIgnoreCase("null"))
		{
			int k = 0;
			for(Enumeration e = MapClientInitializer.mapLayouts.keys();e.hasMoreElements();)
			{
				if(k++ == 0)
				{
					temp = ((String)e.nextElement()).trim();
				}
				else
				{
					temp = temp.trim()+","+((String)e.nextElement()).trim();
				}	
			}
		}
		else if(Topo.startsWith("$"))
		{
			while(Topo.startsWith("$"))
			{
				Topo = Topo.substring(1);
			}
			if(Topo.equals(""))
			{
				int k = 0;
				for(Enumeration e=MapClientInitializer.mapLayouts.keys();e.hasMoreElements();)
				{
					if(k++==0)
					{
						temp = ((String)e.nextElement()).trim();
					}
					else
					{
						temp = temp.trim()+","+((String)e.nextElement()).trim();
					}
				}
			}
			else
			{
				temp = Topo.trim();
			}
		}
		else
		{
			StringTokenizer sti = new StringTokenizer(Topo,",");
			if(sti.countTokens() == 1)
			{
				int k = 0;
				for(Enumeration e=MapClientInitializer.mapLayouts.keys();e.hasMoreElements();)
				{
					if(k++==0)
					{
						temp = ((String)e.nextElement()).trim();
					}
					else
					{
						temp = temp.trim()+","+((String)e.nextElement()).trim();
					}
				}
				}
			else
				temp = Topo.trim();
		}
		StringTokenizer inner = new StringTokenizer(temp,",");
		topoess = new String[inner.countTokens()];
		int i=0;
		while(inner.hasMoreTokens())
		{
			String layoutName = inner.nextToken().trim();
			// Anything from "(" onward is cut only when both brackets occur. For example,
			// "$$tree(x),ring" gives "tree" and "ring".
			if((layoutName.indexOf("(") > -1) && (layoutName.indexOf(")") > -1))
			{
				int j = layoutName.indexOf("(");
				layoutName = layoutName.substring(0,j);	
			}
			topoess[i++] = layoutName.trim();
		
		}
		return topoess;
	}

    /**
     * Both overloads pass null for the arguments left out.
     */
    public PropForm getPropForm() {
        return getPropForm(null);
    }

    public PropForm getPropForm(AddMap am) {
        return getPropForm(am, null);
    }

}
