package com.adventnet.nms.mapui;
import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.util.ConsumeKnownEvents;
import com.adventnet.nms.util.CustomClassInterface;
import com.adventnet.nms.util.DataFormCustomizer;
import com.adventnet.nms.util.FormObject;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsPanelEvent;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.ResultEventListener;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameListener;

/**
  * This class controls all activities for a map.
  *
  * @see EditableMap
  * @see DefaultMapModel
  * @see MapMenu
  */

public class MapApplet extends AbstractBaseNmsPanel implements PropComponent, WindowListener, MouseListener, PropertyChangeListener, MapListener, ResultEventListener, InternalFrameListener, MapModelListener
{
	EditableMap emap; 		/*-- map instance --*/

	/** model is the map model, which holds all the properties of the components that constitute a map. */
	DefaultMapModel	model = new DefaultMapModel();

	/**
	 * This is the MapClientInitializer. Managed object properties changed in a form
	 * are handed over to it.
	 * @see MapClientInitializer
	 */
	public static MapClientInitializer mapClientInitializer = null;

	/** This boolean states if a map is present on the tree or not */
	boolean isMapPresentOnTree = true;

	/**
	 * Vector which holds the currently selected MapSymbolComponents of the map.
	 */
	public Vector selectedSymbols 	= new Vector();

	/**
	 * Symbol components kept along with the selected symbols; a symbol is removed
	 * from here as well when it gets deselected.
	 */
	public Vector containSymbols = new Vector();

	/**
	 * Name of the map that is currently viewed.
	 */
	public String currentMapViewed;

	/**
	 * Shared by all applets; deleteMap finds the applet for a map through it.
	 */
	static Hashtable mapAppletObjects 	= new Hashtable(25); // the hashtable contains the map name as the key 
										//						and the applet as the object

	static boolean fetchMOProps = true;
	/**
	 * Stays null until set; deleteMap checks for that before use.
	 */
	private static FixedSizeVector mapsToBeRemembered = null;

	/**
	  * This Vector will be set in the method getSelectedManagedObjectNames() and will be
	  * used by specific operation methods. The Strings in the returned Vector from the 
	  * getSelectedManagedObjectNames() and the symbols in this Vector will be corresponding.
	  */
	private Vector symbolsWhenGettingTheMoName = null;

	/**
	 * Used only in the text of error().
	 */
	String filename="";

	/** This is a dummy MapMenuItem which is used to invoke methods which invoke user classes. */
	MapMenuItem dummyMapMenuItem	= new MapMenuItem(this,editMenu);

	/**
	 * Components of the dialog for entering the number of symbols per group
	 */
	JTextField textfield=null;
	JDialog dialog=null;
	JPanel panel1=null,panel2=null,panel3=null;
	JButton button1=null,button2=null;
	JLabel label=null;
	Container contentPane=null;
	JRadioButton saveRadioButton=null;

	/***************************************************************************************
	 * Method for Invoking user classes
	 ***************************************************************************************/

	/**
	 * This is the method called to invoke user defined classes which implement
	 * CustomClassInterface. The method invokes the user class with the selected
	 * symbols as parameter.
	 * @param value containing the the class name to be invoked and the rest of the attributes of this method.
	 */
	public void invokeUserClass(String value)
	{
		NmsClientUtil.showStatusOnLabel(this, 1, 0);

		/*-- extract the class name from the value --*/
		StringTokenizer st = new StringTokenizer(value, ":,?");	// NO18N
		st.nextToken();	// skip the leading keyword
		String className = st.nextToken(); 

		/*-- get the currently selected symbols --*/
		Vector selectedSymbols 	= getSelectedSymbols();

		Object object = null;
		
		Properties [] props = null;
		
		// Drops the first 13 characters of the trimmed value and keeps the rest as the parameter
		// template for parseVal. A value shorter than 13 characters throws
		// StringIndexOutOfBoundsException here, before any symbol is looked at.
		String varString = value.trim().substring(13);
		
	if(selectedSymbols!=null && selectedSymbols.size() > 0)
	{
           props = new Properties[selectedSymbols.size()];

		Hashtable htMOProps = null;

		// The server call for managed object properties is made only while this static flag is
		// set; otherwise symbols are passed with their own properties only.
		if( MapApplet.fetchMOProps )
			htMOProps = getSelectedManagedObjectProperties();
					 
		for(int i=0;i<selectedSymbols.size();i++)
		{

			MapSymbolComponent lsm = (MapSymbolComponent) selectedSymbols.elementAt(i);
			Properties ht = lsm.getProperties();

               
                        String name = ht.getProperty("objName");	// NO18N

			if( htMOProps != null && name != null && ! name.trim().equals("") && ! name.trim().equals("null")	)
			{	
				// The call setProperties() should happen on the entire props, not one element of props.

				Properties tempProp = (Properties) htMOProps.get( name );
				// Lookup is by objName, so a symbol whose name the server did not return keeps its
				// properties without MANAGED_OBJECT_PROPERTIES.
				if( tempProp != null  )
					ht.put("MANAGED_OBJECT_PROPERTIES", tempProp );					
			}


			props[i] = MapMenuItem.getParameters(dummyMapMenuItem.parseVal(ht,varString,"INVOKE_CLASS"));
			
			/*-- check if the parameters is  null or empty; if so use the properties 
  			  -- of the object as parameters --*/

			if( props[i] == null || props[i].size() == 0 )
				props[i] = lsm.getProperties();

		}

	}else{
		props = new Properties[1];
		// With no selection, props holds one element that stays null unless a '?' appears after
		// the first character; a '?' at index 0 is ignored.
		if(value.indexOf("?")>0)
			props[0] = ConsumeKnownEvents.getParameters(value);
	   }

				/*-- create the instance of the class --*/
				try
				{
					// Needs a public no-argument constructor. A class that does not implement
					// CustomClassInterface is still instantiated but receives no properties. Any
					// failure, including an unknown class name, ends in the error dialog.
					object = Class.forName(className.trim()).newInstance();
					/*-- if CustomClassInterface implemented, then call interface method --*/
					if (object instanceof CustomClassInterface)
					{
						((CustomClassInterface)object).setProperties(props);
					}
					NmsClientUtil.normalCursor(this);
				}
				catch ( Exception e)
				{
					NmsClientUtil.showError(NmsClientUtil.GetString("Invoking user class failed :")+" "+e);	// NO18N
				}
	}

		/****************************************************************************************
		 **** This method gets the properties of the managed objects for the selected symbols ****
		 ****************************************************************************************/
		Properties getSelectedManagedObjectProperties(){return getSelectedManagedObjectProperties( true);}
	Properties getSelectedManagedObjectProperties(boolean considerFirstSelectedObject ){

		Vector vNames = getSelectedManagedObjectNames();


		Vector vrealNames = new Vector();

		// If the first object in the vector is to be got's properties, then its already selected. And we can just use the properties
		// of that object. No need to call get ALL Sync PRoperties.. 
		if( vNames == null || vNames.size() == 0 || (  ! considerFirstSelectedObject && vNames.size() == 1 ) ) return null;

			String syncName = "";

		String serviceName = "";

		if( considerFirstSelectedObject  )
		{
			String names = (String )vNames.elementAt(0);
			if( names != null && ! names.trim().equals("") && ! names.trim().equals("null") )
				vrealNames.addElement( names );
		}
		// Starts at 1 because element 0 was either taken above or left out on purpose.
		for(int i=1;i<vNames.size();i++)
		{
			String names = (String )vNames.elementAt(i);
			if( names != null && ! names.trim().equals("") && ! names.trim().equals("null") )
				vrealNames.addElement(names );
		}
		if( vrealNames.size() == 0)
			return null;
                       
			// One batch request for all usable names. The result maps each returned object's
			// "name" to its Properties, and stays null if nothing comes back.
			Vector rr =  MapClientInitializer.masclient.getSyncProperty( vrealNames);

                      
		
			Properties htSyncs = null;
			
			if( rr != null && rr.size() > 0 )
			{
				htSyncs = new Properties();

				for(int j=0;j<rr.size();j++)
				{
					Properties  htSync = (Properties )rr.elementAt(j);

					if( htSync != null )
					{
						htSyncs.put( htSync.getProperty("name"),htSync);
					}
				}
			}
		return htSyncs;
	}


	/***************************************************************************************
		Removes the map from the remembered maps and the sub-map buffer and closes its panel.
	***************************************************************************************/

		void deleteMap( String panelName )
		{
			// Looked up by name so the call reaches the applet that owns the panel, which need not
			// be this one; an unknown name does nothing.
			MapApplet 
				mapApplet 	= (MapApplet)mapAppletObjects.get( panelName );
			
			
			if( mapApplet != null )
				mapApplet.deleteMap( panelName, mapApplet.isMapPresentOnTree  );
		}

		void deleteMap( String panelName, boolean isMapPresentOnTree  )
		{
			if( panelName == null ) return;

			// Only a registered map is removed. Its sub-map buffer entry is cleared before the
			// close event is fired, and the table asks for the panel to be disposed on close.
			MapApplet as = (MapApplet)mapAppletObjects.get( panelName );
			if( as != null )
			{
				if( mapsToBeRemembered != null )
					mapsToBeRemembered.removeElement( panelName );

				Hashtable ht = new Properties();
				ht.put( "PANEL_NAME", panelName );
				ht.put("DEFAULT-CLOSE-OPERATION", "DISPOSE_ON_CLOSE"); //NO18N
				checkOpenSubMapSWBuffAndDelFromBuffer(panelName,true);
				Event ev = new Event(this, 591, ht);
				fireNmsPanelEvent(new NmsPanelEvent(ev));
			}
		}

	/**
	  * Returns a Vector containing the names of the managed objects which are currently 
	  * selected in the map. No choice dialog is shown for selected groups.
	  *
	  * @return Vector containing a String correspoding to each selected managed object.
	  * @see #getSelectedManagedObjectNames(String)
	  */
	Vector getSelectedManagedObjectNames(){ 

		return getSelectedManagedObjectNames("other");
	}

	/**
	  * Returns a Vector containing the names of the managed objects which are currently 
	  * selected in the map. If the selected components contain groups, this method will 
	  * show a choice dialog for the user to select the type of selection (default, 
	  * groupOnly or membersOnly) to apply to.
	  *
	  * @param aArg is the String passed by the caller method, which contains the name of 
	  * 	the caller. If this parameter is null or has the value "other", the selection 
	  *	dialog will not be shown.
	  *
	  * @return Vector containing a String correspoding to each selected managed object,
	  * 	or only "cancel" if the user has cancelled the operation.
	  * @see #confirmMOOperationsOnGroups
	  */
	Vector getSelectedManagedObjectNames(String aArg)
	{ 		//variables
		// Names and symbolsWhenGettingTheMoName are always appended together, so index i of the
		// returned Vector matches index i of that field until the next call resets it. Example:
		// group "g" with members a, b and link l gives [g, a, b, l] for "default", [g] for
		// "groupOnly" and [a, b, l] for "membersOnly".
		Vector vecNames		= new Vector();

		boolean containsGroups=false;
		// Without a dialog this value applies, so a selected group contributes its members and
		// links but never its own name.
		String confirmationVal = "membersOnly"; //NO18N
		symbolsWhenGettingTheMoName = new Vector();
		
	  /*-- if called from map menu and so is an object of groups and members,
			-- we should show the dialog to understand whether all members or
			-- the group or the members and group should be operated together. --*/
			if( aArg != null && 
			    ! aArg.trim().equals("other") )
				for( int k=0; k<selectedSymbols.size(); k++ )
				{
					MapSymbolComponent msc = (MapSymbolComponent)selectedSymbols.elementAt(k);
					MapGroupComponent mgc = null;
					// Only a group with a usable name triggers the dialog; unnamed groups are
					// passed over and the first named one ends the search.
					if ( msc instanceof MapGroupComponent )
					{
						mgc = (MapGroupComponent)msc;
						String moName = mgc.getObjName();
						if( moName == null || 
							moName.trim().equals("") || 
							moName.trim().equals( "null" ) )	// NO18N
							continue;
						else
						{
							containsGroups = true;
							break;
						}
					}
				}

			if( containsGroups )
				confirmationVal = confirmMOOperationsOnGroups(aArg);

			/*-- if user has cancelled the operation, return the Vector
			  -- containing one element as "cancel". --*/
			if( confirmationVal == null ||
			    ( confirmationVal != null &&
			      confirmationVal.trim().equals("cancel")	) )	// NO18N
				{
					vecNames.addElement( "cancel" );	// NO18N
					return vecNames;
				}
	
			String strBuffer = new String();

			/*-- loop through the selected symbols --*/
			for(int i=0;i<selectedSymbols.size();i++)
			{ 
				Object obj = selectedSymbols.elementAt(i);
				if ( obj instanceof MapGroupComponent )
				{
					MapGroupComponent mgc = (MapGroupComponent)obj;

					if( confirmationVal.trim().equals("default") ||
					    confirmationVal.trim().equals("groupOnly") )	// NO18N
					{
						String moName = mgc.getObjName();
						if( moName != null && 
							! moName.trim().equals("") && 
							! moName.trim().equals( "null" ) )	// NO18N
						{
							vecNames.addElement( moName );
							symbolsWhenGettingTheMoName.addElement(mgc);
						}
					}
					if( confirmationVal.trim().equals("default") ||
					    confirmationVal.trim().equals("membersOnly" ) )	// NO18N
					{
						for( int j=0; j<mgc.getSymbolCount(); j++)
						{
							MapSymbolComponent msc = (MapSymbolComponent)mgc.getSymbol(j);
							String moName = mgc.getSymbol(j).getObjName();
							// Only null is skipped for members and links; an empty or "null" name
							// is still added, unlike the check on group names.
							if( moName == null )
								continue;
							vecNames.addElement( moName );
							symbolsWhenGettingTheMoName.addElement(msc);
						}
						for( int j=0; j<mgc.getLinkCount(); j++)
						{
							MapLinkComponent mlc = (MapLinkComponent)mgc.getLink(j);
							String moName = mgc.getLink(j).getObjName();
							if( moName == null )
								continue;
							vecNames.addElement( moName );
							symbolsWhenGettingTheMoName.addElement(mlc);
						}
					}
				}
				else
				{
					// Every non-group entry of selectedSymbols is taken to be a
					// MapSymbolComponent; anything else throws ClassCastException.
					MapSymbolComponent msc = (MapSymbolComponent)obj;

					String moName=((MapSymbolComponent)obj).getObjName();
					if( moName == null ) continue;
					vecNames.addElement( moName );
					symbolsWhenGettingTheMoName.addElement(msc);
				}
			}

			return vecNames;
	}

	/**
	 * Shows the events of the given source in the event browser.
	 */
	void showEvents( String keyName )
	{
		Hashtable ht 			= new Properties();
		ht.put("PANEL_NAME","EventBrowser"); //NO18N
		// The source is sent wrapped in angle brackets: "x" becomes "<x>". showAlerts follows the
		// same rule.
		ht.put("source","<"+keyName+">");
		ht.put("tobeselected","Events"); // NO18N
		Event ev 				= new Event(this, 583, ht);
		fireNmsPanelEvent(new NmsPanelEvent(ev));
	}

	void showAlerts( String keyName )
	{
		Hashtable ht 			= new Properties();
		ht.put("PANEL_NAME","AlertApplet");
		ht.put("source","<"+keyName+">"); //NO18N
		ht.put("tobeselected","Alerts"); // NO18N
		Event ev 				= new Event(this, 583, ht);
		fireNmsPanelEvent(new NmsPanelEvent(ev));
	}

	/**
	  * Gets the string value of a parameter to read the metafile of the map.
	  *
	  * @param aStreamTokenizer is the StreamTokenizer from which a token is taken.
	  * @return String containing the parameter value.
	  */
	String param(StreamTokenizer aStreamTokenizer)throws IOException
	{
    	String aLastToken = null;
    	
    	// Expects "= value"; for "width = 40" the caller gets "40". A missing "=" or end of file
    	// after it throws, so null is never returned.
    	aLastToken = nextToken(aStreamTokenizer);

    	if (aLastToken == null || !aLastToken.equals("=")){	// NO18N
			error("Invalid parameter",aStreamTokenizer);	// NO18N
    	}

    	aLastToken = nextToken(aStreamTokenizer);

    	if (aLastToken == null){
	    	error("Premature EOF?",aStreamTokenizer);	// NO18N
    	}

		return aLastToken;
	}

	/**
	  * Gets the next token to read the metafile of the map.
	  *
	  * @param aStreamTokenizer is the StreamTokenizer from which a token is taken.
	  * @return String containing the next token.
	  */
	String nextToken(StreamTokenizer aStreamTokenizer)throws IOException
	{
		// Words are lower-cased, numbers truncated to int (3.7 gives "3"), quoted strings keep
		// their case, and any other character comes back as a one-character string. Null is
		// returned only at end of file.
		if (aStreamTokenizer.nextToken() == StreamTokenizer.TT_EOF)
			return(null);

		//skip <? anywhere
		if (aStreamTokenizer.ttype == '<'){	// NO18N
			aStreamTokenizer.nextToken();
			if (aStreamTokenizer.ttype == StreamTokenizer.TT_WORD)
			{
				// just return "</" ?
				if (aStreamTokenizer.sval.equals("/"))		//  NO18N - ?
				{
					aStreamTokenizer.nextToken();
					if (aStreamTokenizer.ttype == StreamTokenizer.TT_WORD)
						return("/"+aStreamTokenizer.sval.toLowerCase());	// NO18N - ?
					else
						error("< / ? in map",aStreamTokenizer);	// NO18N
				}
				else
					return(aStreamTokenizer.sval.toLowerCase());	// NO18N - ?
			}
			else
				error("< ? in map",aStreamTokenizer);	// NO18N
		}

		if (aStreamTokenizer.ttype == StreamTokenizer.TT_WORD)
			return(aStreamTokenizer.sval.toLowerCase());	// NO18N - ?
    	else if (aStreamTokenizer.ttype == StreamTokenizer.TT_NUMBER)
        	return(Integer.toString((int)aStreamTokenizer.nval));
		else if (aStreamTokenizer.ttype == '\"')
        	return(aStreamTokenizer.sval);
		else
			return((new Character((char)aStreamTokenizer.ttype)).toString());	// NO18N - ?
	}

	/**
	  * Errors common to reading the metafile of the map.
	  *
	  * @param aMessage is the message displayed when an error occurs.
	  * @param aStreamTokenizer is the StreamTokenizer from which a token is taken.
	  */
	String error(String aMessage, StreamTokenizer aStreamTokenizer)throws IOException
	{
		// Always throws; the String return type is never produced. filename stays blank unless set
		// elsewhere, leaving only the line number to go by.
		throw new IOException(NmsClientUtil.GetString("Error reading map: ") + aMessage + "\n" +
			      "File: " + filename +	// NO18N
				  " Line: " + aStreamTokenizer.lineno());	// NO18N
	}

	/**
	  * Returns the currently selected symbols.
	  *
	  * @return Vector containing the currently selected symbols.
	  */
	Vector getSelectedSymbols()
	{
		   return selectedSymbols;		
	}

	/**
	  * Deselects all selected symbols.
	  */
	void clearAllSelectedSymbols()
	{
		//make all the selected symbols non-selected 

		for(int i=0;i<selectedSymbols.size();i++)
			((MapSymbolComponent)selectedSymbols.elementAt(i)).setSelected(false);

			// containSymbols is not touched here.
			selectedSymbols.removeAllElements();
	}

	/**
	  * Returns the current number of selected symbols
	  *
	  * @return int containing the number of currently selected symbols.
	  */
       	int getNumOfSelectedSymbols()	//returns the no. of symbols currently selected
	{
		return selectedSymbols.size();		
	}

	/**
  	 * Adds the symbol currently selected to the selectedSymbols Vector.
	 */
	void addSelectedSymbol(MapSymbolComponent aSelectedSymbol)	//add the symbol just selected
	{
		if(aSelectedSymbol != null)
		{
			aSelectedSymbol.setSelected(true);
			// The symbol is marked selected even when already listed, but is added only once.
			if(!selectedSymbols.contains(aSelectedSymbol))
				selectedSymbols.addElement(aSelectedSymbol);
		}
	}

	void deSelectSelectedSymbol(MapSymbolComponent aSelectedSymbol)
	{
		if( aSelectedSymbol != null )
		{
			aSelectedSymbol.setSelected( false );	
			// Removed from both Vectors, unlike clearAllSelectedSymbols, which leaves
			// containSymbols as it is.
			selectedSymbols.removeElement( aSelectedSymbol );	
			containSymbols.removeElement( aSelectedSymbol );
		}
	}

	/**
	  * Returns the name of the map that is currently viewed.
	  *
	  * @return String containing the name of the map that is currently viewed.
	  */
	String getCurrentMapViewed() //returns the name of currently viewed map
	{
		return currentMapViewed;
	}


	/***************************************************************************************
		shows the managed object properties.
		Different form could be given.
	***************************************************************************************/

		void showManagedObjectProperties( Properties prop )
		{
			ListObjectProp listObjectProp = null;

			//---------------------------
			// Get the tree properties
			Hashtable 			htTree = getCurrentNodeProperties();
			// getCurrentNodeProperties must not return null here.
			String 	sformName = (String)htTree.get("MANAGED-OBJECT-FORM");	 // NO18N
	
			// A missing or "default" form name uses the built-in ListObjectProp. Any other name is
			// loaded with this class's loader, and an instance that is not a DataFormCustomizer is
			// dropped without a message.
			if( sformName == null || sformName.trim().equalsIgnoreCase("default") )
			{
				listObjectProp = new ListObjectProp(this);
				listObjectProp.showDetails(prop);
			}else
			{
				/*-- Form class for form which allows client side customizations. --*/
				try
				{
					Object ob = Class.forName(sformName , true, 
						getClass().getClassLoader()).newInstance();
					if(ob instanceof DataFormCustomizer)
						NmsClientUtil.invokeDataFormCustomizer("MANAGED-OBJECT-FORM",sformName, this, 
							createFormObjects(prop,"MANAGEDOBJECTPROPERTIES"),this, true); 
				}catch( Exception ex ){ 
					ex.printStackTrace();
					NmsClientUtil.showError(NmsClientUtil.GetString("Problem in bringing up managed object properties form.")+
						"\n"+NmsClientUtil.GetString("Please refer the logs for more details.")); //NO18N
				}
			}
			NmsClientUtil.normalCursor(this);
		}

		public  void propertyChange(PropertyChangeEvent pvt)
		{
			Properties prop = null;
			Object ob   = pvt.getSource();
			if(ob!=null)
			{
				// Every source is cast to DataFormCustomizer, so this listener must only be
				// registered on such forms, and mapClientInitializer must be set before a form
				// reports back.
				Vector vData        = ((DataFormCustomizer)ob).getFormProperties();
				if(vData == null){
					System.out.println(NmsClientUtil.GetString("Problem in getting form properties"));//NO18n
					return;
                                }
				/*-- convert from vector to properties --*/
				prop = convertFormObjectHash (vData);
				mapClientInitializer.setManagedObjectProperties(prop);
			}
		}

		private Vector createFormObjects( Properties prop, String type )
		{
			String[] statuses = {"unknown","clear","warning","minor","major","critical"}; //NO18N
			Vector CurrObjects      = new Vector(10, 2);
			Enumeration enumer = prop.propertyNames();
			for ( ; enumer.hasMoreElements(); )
			{
				String key 	    = (String)enumer.nextElement();
				Object  value	= prop.get(key);
				Vector listObj 	= null;
				boolean editable = true;

				// Only this type gets the rules below; for any other type every property is
				// editable and has no choice list.
				if(type.trim().equalsIgnoreCase("MANAGEDOBJECTPROPERTIES") )
				{
					/*-- mark names and classnames as uneditable --*/
					if(key.trim().equalsIgnoreCase("name") || key.trim().equalsIgnoreCase("className")) // NO18N
						editable = false;
					if(key.trim().equalsIgnoreCase("status")) // NO18N
					{
						/*-- offer the known statuses as choices --*/
						listObj = new Vector(10, 1);
						for(int i = 0; i < statuses.length; i++) {
							listObj.addElement(statuses[i]);
						}
					}
					/*-- nodelist is a special parameter - populate it accordingly --*/
					if ( key.trim().equalsIgnoreCase("nodelist") || key.trim().equalsIgnoreCase("interfacelist")) //NO18
					{
							// The value must be a String. It is split on spaces into the choice
							// list, so "a b c" gives [a, b, c], and the field is read-only.
							listObj = parseAndGetTheTokens((String)value, " ");	//NO18n
							editable = false;
					}
						
				} 
				// creates one form object for each property
				CurrObjects.addElement(new FormObject(key,listObj,editable,value));
			}
			return CurrObjects;
		}

		private Properties convertFormObjectHash(Vector vData)
		{
			/*-- convert the vector of formobjects to properties --*/
			Properties result = new Properties();
			for(int z=0;z<vData.size();z++)
			{ 
				FormObject fo = (FormObject)vData.elementAt(z);
				String propertyName 	= fo.getPropertyName();
				// A null value leaves the key out of the result, so that property is not passed on
				// rather than being cleared.
				Object currentValue 	= fo.getCurrentValue();
				/*-- if this is null (like a password field) then leave it --*/
				if(currentValue != null)
					result.put(propertyName,currentValue);
			}
			return result;
		}

	/*************************************************************************************************
        *** Method to show the Open group
	**************************************************************************************************/

	void openGroup(MapGroupComponent selGrp)	//selected group
	{ 
			//Make the model current group as the specified group
			model.setCurrentGroup(selGrp);

			model.currentlyOpenGroupSymbols.removeAllElements();
			model.currentlyOpenGroupSymbols.addElement(selGrp);

			model.currentlyOpenGroupLinkSymbols.removeAllElements();

			//Make expanded view
			model.setCurrentView(MapConstants.EXPANDED_VIEW);

			// The cached model must already exist for currentMapViewed or this throws
			// NullPointerException. The Vectors are assigned, not copied, so cache and model share
			// them from here on.
			DefaultMapModel cachedModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get( currentMapViewed );
			cachedModel.currentGroup	= model.getCurrentGroup();
			cachedModel.currentView		= model.getCurrentView();
			cachedModel.currentlyOpenGroupSymbols = model.currentlyOpenGroupSymbols;
			cachedModel.currentlyOpenGroupLinkSymbols = model.currentlyOpenGroupLinkSymbols;

			//Redefine the width for the model
			if (model.zoomRatio == 1.0)
			{
		    	// The size is reset to the window only at zoom ratio 1.0; at any other zoom the
		    	// current width and height are kept.
		    	model.setWidth(model.getWindowWidth());
	    		model.setHeight(model.getWindowHeight());
			}
	
			Vector anchoredGroups = new Vector();
			anchoredGroups.add(selGrp);
			//Release the group's symbols before the layout
			unanchorGroupedSymbols(anchoredGroups);
			// The group's members were unanchored just before, so this layout is free to place
			// them.
			model.layoutMap();

			//Deselect if any selected
			clearAllSelectedSymbols();

			updateMenuBar();
			//Refresh the viewport
			emap.basicMap.alterBuffer();
	}

	protected void unanchorGroupedSymbols(Vector anchoredGroups)
	{
			if(anchoredGroups == null)
					return;

			for(int groupIndex = 0,groupCount = anchoredGroups.size();groupIndex < groupCount;groupIndex++)
			{
					MapGroupComponent group = (MapGroupComponent)anchoredGroups.elementAt(groupIndex);
					Vector groupedSymbols = group.getSymbols();
					for(int symbolIndex = 0,symbolCount = groupedSymbols.size();symbolIndex < symbolCount;symbolIndex++)
							((MapSymbolComponent)groupedSymbols.elementAt(symbolIndex)).setAnchored(false);
			}

	}

	/**
	  * Dissolves the given group: its members are released from it and the group is
	  * removed from the model.
	  */
	void unGroup(MapGroupComponent group) 
	{
		if (group  == null)return;

		// Symbols lose both their group name and their anchoring, links only their group name.
		for (int i=0;i<group.getSymbolCount();i++) 
		{
			group.getSymbol(i).setGroupName("");//$N
			group.getSymbol(i).setAnchored(false);
		}
		for (int i=0;i<group.getLinkCount();i++)
		{
				group.getLink(i).setGroupName("");//$N
		}

		
		//Change the model's current view
		model.groups.removeElement(group);

		// No groups left means the default view; any remaining group keeps the mixed view.
		if (model.groups.size() == 0)
		model.setCurrentView(MapConstants.DEFAULT_VIEW);
		else model.setCurrentView(MapConstants.MIXED_VIEW);

		// As in openGroup, the cache entry must exist and receives the model's groups Vector
		// itself, not a copy.
		DefaultMapModel cachedModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get( currentMapViewed );
		cachedModel.currentView		= model.getCurrentView();
		cachedModel.groups			= model.groups;


		//Deselect if any selected
		clearAllSelectedSymbols();

		updateMenuBar(true);
		//Do layout again
		model.layoutMap();
		
		emap.basicMap.alterBuffer();
	}

void setNoOfSymbolsPerGroup()
{
	// A new dialog and new components are built on each call and kept in fields so the OK/Cancel
	// handler can read the text field and radio button. A JDialog built this way is non-modal, so
	// setVisible returns at once.
	dialog = new JDialog(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("AdventNet"));//$N
	dialog.setFont(NmsClientUtil.getFont("DIALOG"));
	dialog.setSize(new Dimension(425,150));
	panel1=new JPanel();
	panel2=new JPanel();
	panel3=new JPanel();
	label=new JLabel(NmsClientUtil.GetString("Enter Number Of Symbols Per Group"));//$N
	label.setFont(NmsClientUtil.getFont("DIALOG"));
	textfield=new JTextField(10);
	textfield.setFont(NmsClientUtil.getFont("DIALOG"));
	button1=new JButton(NmsClientUtil.GetString("OK"));//$N
	button1.setActionCommand("OK");
	button1.setFont(NmsClientUtil.getFont("DIALOG"));
	button2=new JButton(NmsClientUtil.GetString("Cancel"));	//$N
	button2.setActionCommand("Cancel");
	button2.setFont(NmsClientUtil.getFont("DIALOG"));
	// The action commands "OK" and "Cancel" reach this applet's actionPerformed.
	button1.addActionListener(this);
	button2.addActionListener(this);
	saveRadioButton = new JRadioButton(NmsClientUtil.GetString("Save changes"));	//$N
	saveRadioButton.setFont(NmsClientUtil.getFont("DIALOG"));
	contentPane = dialog.getContentPane();
	// Prefilled with the model's current count of symbols per group.
	textfield.setText(""+model.noOfSymbolsInEachGroup);//$N
	textfield.setFont(NmsClientUtil.getFont("DIALOG"));
	label.setHorizontalAlignment(SwingConstants.CENTER);
	panel1.add(label);
	panel1.add(textfield);
	panel2.add(button1);
	panel2.add(button2);
	panel3.add(saveRadioButton);
	contentPane.add(panel1,"North"); //$N
	contentPane.add(panel3,"Center");
	contentPane.add(panel2,"South");//$N
	dialog.setLocationRelativeTo(NmsClientUtil.getFrame(this));
	dialog.setVisible(true);
}
}
