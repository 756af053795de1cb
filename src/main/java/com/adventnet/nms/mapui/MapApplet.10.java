package com.adventnet.nms.mapui;

import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.util.CommonUtil;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsPanelEvent;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.ResultEventListener;
import com.adventnet.nms.util.ResultEventObject;
import com.adventnet.nms.util.XMLNode;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameListener;

public class MapApplet extends AbstractBaseNmsPanel
    implements  PropComponent,WindowListener, MouseListener,PropertyChangeListener
                , MapListener,ResultEventListener ,InternalFrameListener,MapModelListener 
{

    DefaultMapModel model = new DefaultMapModel();
    EditableMap emap;
    Hashtable backUpHt = null;
    public static Properties commonPanelProps = new Properties();
    public String mapFile = "ipnet.netmap";

    boolean isMapPresentOnTree = true;
    Vector forTreeVector = new Vector();

    Hashtable menus = new Hashtable();
    Properties userProperties = new Properties();

    public Vector selectedSymbols = new Vector();
    public Vector containSymbols = new Vector();

    static MapApplet firstInstance = null;
    
    public String currentMapViewed;

    JMenu currentMenu;

    protected JMenuBar menuBar;
    protected Vector menusVector = new Vector();
    
    static JApplet applet;

    static Hashtable mapAppletObjects = new Hashtable(25);
    static Vector mapNames = new Vector();
    
    JMenu objectMenu =null;
        
    MapMenuItem dummyMapMenuItem = new MapMenuItem(this, editMenu);

    private static FixedSizeVector mapsToBeRemembered = null;

    String treePopup = null;
    class FixedSizeVector {
                private Vector buffer = null;
                private int bufferSize;

                FixedSizeVector(int bufferSize) {
                        this.bufferSize = bufferSize;
                        buffer = new Vector(bufferSize);
                }

                String addToBuffer(String obj) {
                        if (buffer.contains(obj)) {
                            buffer.removeElement(obj);
                            buffer.addElement(obj);
                            return null;
                        }
                        if (buffer.size() == bufferSize) {
                                String obj1 = (String)buffer.elementAt(0);
                                buffer.removeElementAt(0);
                                buffer.addElement(obj);
                                return obj1;
                        }
                       buffer.addElement(obj); 
                       return null;
                }

                public String toString() {
                        if (buffer != null) {
			    return buffer.toString();
			}
                        return null;
                }
		
		public boolean removeElement(String mapName) {
		    if (buffer.contains(mapName)) {
			buffer.removeElement(mapName);
			return true;
		    }
		    return false;
		}
    }
    void modifyTreeLabel(String mapFile,String parentMapKey,String mapName)
    {
        Hashtable modifyTreeHt = new Hashtable(); 
        modifyTreeHt.put("id",mapFile);
        modifyTreeHt.put("label",mapName);
        modifyTreeHt.put("FRAME-TITLE", mapName);
        // 587: change the label of the tree node
        Event oEvent = new Event(this,587,modifyTreeHt);
        NmsPanelEvent oLowLevelNmsPanelEvent = new NmsPanelEvent( oEvent );
        fireNmsPanelEvent( oLowLevelNmsPanelEvent );
	String app_Id = mapFile;
	Object ob = mapAppletObjects.get(app_Id);
	if (ob != null)
	{
	    JInternalFrame iFrame = NmsUiAPI.getInternalFrame(app_Id);
	    if(iFrame!=null)
	    {
		iFrame.setTitle(mapName);
	    }
	    Frame frame = NmsUiAPI.getDetachedFrame(app_Id);
	    if(frame!=null)
	    {
		frame.setTitle(mapName);
	    }
	}
    }
    void changeLabel(String mapFile,String mapName)
    {
	boolean flag=checkOpenSubMapSWBuffAndDelFromBuffer(mapFile,false);
	if(flag==true)	
	{
	    JInternalFrame iFrame = NmsUiAPI.getInternalFrame(mapFile);
	    if(iFrame!=null)
	    {
		iFrame.setTitle(mapName);
	    }	
	}

	else {
	    Frame frame = NmsUiAPI.getDetachedFrame(mapFile);
	    if(frame!=null)
	    {
		frame.setTitle(mapName);
	    }
	}
    }
    private String getParentMapName(DefaultMapModel model) {
        String parent = "Maps";
        if(model.getParentMapKey() != null) {
            if(!model.getParentMapKey().equals("null"))
                parent = model.getParentMapKey();
        }
        return parent;    
    }
    private void returnStatus(JMenu menu) {
        int manCount = 0;
        int mmanCount = 0;
        for(int c=0; c < selectedSymbols.size(); c++) {
            String man = ((MapSymbolComponent)(selectedSymbols.elementAt(c))).getUserProperty("managed");
            if(man != null) {
                if(man.equalsIgnoreCase("true"))
                    manCount++;
                else mmanCount++;    
            }
        }
        String strToPut = null;
        if( manCount > mmanCount )
            strToPut = "UnManage";
        else strToPut = "Manage";    
        
        Vector tempVector = ((MapMenu)menu).items;
        int tempVectorSize = tempVector.size();

        for (int i = 0 ; i < tempVectorSize ; i++)
        {
            JMenuItem tempMenuItem = (JMenuItem)tempVector.elementAt(i);
            String name =  tempMenuItem.getText();
            if(((name.equals(NmsClientUtil.GetString("Manage")))|| (name.equals(NmsClientUtil.GetString("UnManage")))))
            {
                String menuItem = tempMenuItem.getText();
                tempMenuItem.setText(NmsClientUtil.GetString(strToPut));
                ((MapMenuItem)tempMenuItem).replaceAction("function" , "function" ,menuItem ,strToPut);
                break;
            }
        }
    }
    void changeTreeIconFileName(String icon) {
        changeTreeIconFileName(model.getMapName(),
			       model.getParentMapKey(), icon);
    }

    void changeTreeIconFileName(String currMapName, 
				String parentMapKey, String icon) {
	if(currMapName.equals("Maps"))
	 return;
	
        if((icon == null) || (icon.equals("")) || (icon.equals("null"))) {
	    return;
	}

        model.setTreeIconFileName(icon);
        Hashtable changeLeafIconHt = new Hashtable(); 
        changeLeafIconHt.put("id", currMapName);
        changeLeafIconHt.put("newLeafIconFile", icon);

        // 589: set the leaf icon of the tree node
        Event oEvent = new Event(this,589, changeLeafIconHt);
        NmsPanelEvent oLowLevelNmsPanelEvent = new NmsPanelEvent( oEvent );
        fireNmsPanelEvent( oLowLevelNmsPanelEvent );
    }
    void changeTreeIcon(String app_Id,String iconFile)
    {
        Image im = NmsClientUtil.getImage(applet.getDocumentBase() + "../images/redDot.png");
        iconFile = applet.getDocumentBase() + "../" + iconFile;
        if(NmsClientUtil.getImage(iconFile)!=null)
            im = NmsClientUtil.getImage(iconFile);
        if (im!=null)
        {
            JInternalFrame iFrame = NmsUiAPI.getInternalFrame(app_Id);
            ImageIcon im2 = new ImageIcon( im);
            if(iFrame!=null)
                iFrame.setFrameIcon(im2);
	    Frame frame = NmsUiAPI.getDetachedFrame(app_Id);
	    if (frame != null)
	    {
                frame.setIconImage(im);
	    }
        }
    }

    // initializes commonPanelProps
    public void init(Properties pp) {
	Enumeration pnp = pp.propertyNames();
	while(pnp.hasMoreElements())
	{
	    String key = (String)pnp.nextElement();
	    String value = (String)pp.get(key);
	    if (key!=null && value!=null) {
		commonPanelProps.put(key.trim(),value.trim());
	    }
	}

	if (mapsToBeRemembered == null) {
	    String noOfMapsToBeRemembered = commonPanelProps.getProperty("NO-OF-MAPS-TO-BE-REMEMBERED");
	    if (noOfMapsToBeRemembered != null)
	    {
		try 
		{
		    int tempInt = Integer.parseInt(noOfMapsToBeRemembered.trim());
		    if (tempInt <= 0)
		    {
			mapsToBeRemembered = null;
			super.init(pp);
			return;
		    }
		    mapsToBeRemembered = new FixedSizeVector(tempInt);
		}
		catch(NumberFormatException nfe)
		{
		    mapsToBeRemembered = null;
		}
	    }
	}
	super.init(pp);
    }

    MapApplet createNewInstance(String className) {
	Class MapClass = null;
	String mapPanelName = null;
	Hashtable mafInfo = getCurrentNodeProperties();
	try {
	    if (mafInfo !=null) {
		mapPanelName = (String)mafInfo.get("PANEL-NAME");
		if (mapPanelName != null) {
		    MapClass = Class.forName(mapPanelName.trim());
		}
	    }
	}
	catch (ClassNotFoundException ce) {
	    System.err.println(NmsClientUtil.GetString("Exception ocurred while trying to instantiate ")+NmsClientUtil.GetString(className));
	    System.err.println(NmsClientUtil.GetString("Class not found")+mapPanelName);
	}
	catch (Error e) {
		System.err.println(NmsClientUtil.GetString("Exception occurred while trying to instantiate ")+className);
		e.printStackTrace();
	}
	
	try {
	    if (MapClass == null) {
		MapClass = this.getClass();
	    }
	    return (MapApplet)MapClass.newInstance();
	}
	catch(Exception e) {
	    System.err.println(NmsClientUtil.GetString("MAPS : Exception occurred while trying to instantiate ")+MapClass.getName()
			+NmsClientUtil.GetString(" for ")+NmsClientUtil.GetString(className));
	    e.printStackTrace();
	}
	catch (Error e) {
	    System.err.println(NmsClientUtil.GetString("MAPS : Error occurred while trying to instantiate ")
			+MapClass.getName()+NmsClientUtil.GetString(" for ")+NmsClientUtil.GetString(className));
	    e.printStackTrace();
	}
	return new MapApplet();
    }

    /** This Function is called on an event in the client
     ** Based on the Event Number appropriate actions are performed.
     */

    public void callBack(ResultEventObject revt)
    {
	NmsClientUtil.busyCursor(this);

	ByteArrayInputStream  byteIn  = revt.getResultEventData(); 
	try
	{ 
	    DataInputStream dataIn   = new DataInputStream(byteIn);
	    int requestEvent = revt.getEventType();
	    byteIn.mark(byteIn.available());
	    switch(requestEvent)
	    {
	    case 1000:
		String subReq     = dataIn.readUTF();
		int clientEvent = -1;

		if ("MAP_CLIENT".equals(subReq)) {
		    clientEvent  = dataIn.readInt();

		    if (clientEvent == 604) {
			int specificEvent = dataIn.readInt();
			// Transferring the Data
			Hashtable process_Ht=processTheData(dataIn);

			if (specificEvent == 500) {
			    assignValuesFromMapIconData(process_Ht);
			}
			if (specificEvent == 501) {
			    assignValuesFromMapIconData(process_Ht,true);
			}
			if (specificEvent == 502) {
			    assignValuesFromMapIconData(process_Ht);
			}

		    }

		}
		break;

	    }
	    byteIn.reset();
	}
	catch(Exception ee)
	{
	    ee.printStackTrace();
	}
	NmsClientUtil.normalCursor(this);
    }
    private Hashtable processTheData(DataInputStream dataIn)
    {
        Hashtable tempHt=null;
        byte[] data = null;
        try
        {
            // Reading the length of the serialized data
            int i = dataIn.readInt();
            data = new byte[i];
            dataIn.readFully(data);
            Object tempObj = CommonUtil.deSerializeObject(data);
            XMLNode xMLNode = (XMLNode)tempObj;

            if (xMLNode == null) {
                return null;
            }
            Vector vc = xMLNode.getChildNodes();
            if (vc != null) {
                tempHt=new Hashtable();
                XMLNode xNode = null;
                for (int cn = 0; cn < vc.size(); cn ++) {
                    xNode = (XMLNode) vc.elementAt(cn);
                    if (xNode.getNodeType() == 1) {
                        Hashtable hh = xNode.getAttributeList();
                        if (hh != null) {
                            if ("OBJTYPES".equals(xNode.getNodeName())) {
                                 Enumeration e = hh.keys();
                                String kk = null;
                                while (e.hasMoreElements()) {
                                    kk = (String) e.nextElement();
                                    if ( (kk != null) && (hh.get(kk) != null) ) {
                                        MapSymbolComponent.objTypes.put(kk,
                                                                        hh.get(kk));
                                    }
                                }
                            }else {
                                if(hh.get("TYPE") != null) {
                                    tempHt.put( hh.get("TYPE"), hh);
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return tempHt;
    }
    private void assignValuesFromMapIconData(Hashtable process_Ht)
    {
        assignValuesFromMapIconData(process_Ht,false);
    }
    private void assignValuesFromMapIconData(Hashtable process_Ht,boolean removeRef)
    {
        Enumeration mapKeysEnum=MapClientInitializer.cacheMapTable.keys();
        while(mapKeysEnum.hasMoreElements())
        {
            boolean changesExist = false;
            Hashtable tempHt=(Hashtable)process_Ht.clone();
            String mapFileName=(String)mapKeysEnum.nextElement();
            DefaultMapModel mapModel=(DefaultMapModel)MapClientInitializer.cacheMapTable.get(mapFileName);
            Vector mapSymbols = mapModel.getMapObjects(true,true,true);
            if(mapSymbols == null)
                continue;
            if ( (tempHt != null)  && (tempHt.size() > 0) ) {
                Enumeration keyVaEnum=tempHt.elements();
                MapSymbolComponent mapComponent=null;
                Hashtable tempHt2=null;
                String currentType=null;
                String valueAttr=null;
                while (keyVaEnum.hasMoreElements() )
                {
                    tempHt2=(Hashtable)((Hashtable)keyVaEnum.nextElement()).clone();
                    currentType=(String)tempHt2.remove("TYPE");
                    tempHt2.remove("MAP_FILTER");
                    if (currentType == null) {
                        continue;
                    }
                    Hashtable stateDetails=NmsClientUtil.mapIconDataReader.getPropertiesForType(currentType);
                    // Loop for No of MapComponents
                    for (int m3=0;m3 < mapSymbols.size(); m3++)
                    {
                        
                        mapComponent=(MapSymbolComponent)mapSymbols.elementAt(m3);
                        if (mapComponent == null) {
                            continue;
                        }
                        String mapCompohentType=mapComponent.getType();
                        
                        if((mapCompohentType!=null) && (mapCompohentType.trim().equals(currentType)) )
                        {
                            if (tempHt2 != null) {
                                Enumeration subKeysEnum=tempHt2.keys();
                                while(subKeysEnum.hasMoreElements())
                                {
                                    String key=(String)subKeysEnum.nextElement();
                                    if (key.startsWith("MO(")) {
                                        continue;
                                    }
                                    valueAttr=(String)tempHt2.get(key);
                                    String currValue=mapComponent.getProperty(key);
                                    String originalValue = "";
                                    if (stateDetails != null) {
                                        originalValue = (String)stateDetails.get(key);
                                    }
                                    boolean nonImageProp = "x".equals(key) || "y".equals(key)
                                            || "width".equals(key) || "height".equals(key)
                                                || "objType".equals(key);
                                    if(currValue!=null) //netmap component has the prop
                                    {
                                        if ((nonImageProp) && (currValue.trim().equals("-1")) )
                                        {
                                            // make it with the value in the dat file
                                            if (!removeRef) {
                                                mapComponent.setParameter(key,valueAttr);
                                            }
                                            else {
                                                mapComponent.setParameter(key,"1");
                                            }
                                            changesExist = true;
                                        }
                                        else if ((!nonImageProp) && (currValue.trim().equals("null")))
                                        {
                                            if (!removeRef) {
                                                mapComponent.setParameter(key,valueAttr);
                                            }
                                            else {
                                                mapComponent.setParameter(key,"null");
                                            }
                                            changesExist = true;
                                        }
                                        else if(originalValue != null && originalValue.equals(currValue))
                                        {
                                            if (!removeRef) {
                                                mapComponent.setParameter(key,valueAttr);
                                            }
                                            else {
                                                mapComponent.setParameter(key,"null");
                                            }
                                            changesExist = true;
                                        }
                                    }
                                    else //add the prop to the netmap Component
                                    {
                                        if (!removeRef) {
                                            mapComponent.setParameter(key,valueAttr);
                                        }
                                        else {
                                            mapComponent.setParameter(key,"null");
                                        }
                                        changesExist = true;
                                    }
                                }//While						        					
                            }//Temp2
                        }
                    }//Temp Loop
                }
            }//Temp1      					
            
            if (changesExist)
                mapModel.updateListeners();
        }
        // Setting ObjState Ls
        Hashtable tempStateHt=NmsClientUtil.mapIconDataReader.getTypeVsProperties();
        if ( (tempStateHt != null) && (process_Ht != null) && process_Ht.size() > 0)
        {
            Enumeration keyVaEnum=process_Ht.elements();
            Hashtable tempHt=null;
            String currentType=null;
            while (keyVaEnum.hasMoreElements() )
            {
                tempHt=(Hashtable)keyVaEnum.nextElement();
                currentType=(String)tempHt.remove("TYPE");
                tempHt.remove("MAP_FILTER");
                if (currentType == null) {
                    continue;
                }
                if (removeRef == false) {
                    Hashtable ht=new Properties();
                    Enumeration subKeysEnum=tempHt.keys();
                    while (subKeysEnum.hasMoreElements() )
                    {
                        String key = (String)subKeysEnum.nextElement ();
                        ht.put(key, (String) tempHt.get(key));
                    }
                    tempStateHt.put(currentType, ht);
                }
                else {
                    tempStateHt.remove(currentType);
                }
            }
        }
    }
    public synchronized void setProps (Hashtable ph, java.util.Properties cp){
	setCurrentNodeProperties(ph);
	setProperties(cp);
    }
    public synchronized void setCurrentNodeProperties(Hashtable ht) {
	
	String bc = (String)ht.get("BACKGROUND-COLOR");
	if(equals(firstInstance)) {
	    backUpHt = getCurrentNodeProperties();
	}
	
	if (bc != null && emap!=null && emap.basicMap != null) {
	    if (!emap.basicMap.setBackgroundColor(bc)) {
		ht.put("BACKGROUND-COLOR", parseAndReAssign(bc));
	    }
	    emap.basicMap.alterBuffer();
	}

	if(((String)ht.get("TREE-POPUP-MENU")) == null && (treePopup != null) && !equals(firstInstance)) {
	    ht.put("TREE-POPUP-MENU", treePopup);
	}
	super.setCurrentNodeProperties(ht);
    }
    private String parseAndReAssign(String bc) {
	StringTokenizer sty = new StringTokenizer(bc, ",");
	int[] arr = {255, 255, 255};
	int i = 0;
	while(sty.hasMoreTokens() && i < arr.length) {
	    try {
		arr[i] = Integer.parseInt(sty.nextToken());
	    }
	    catch(NumberFormatException nfe) {
		arr[i] = 255;
	    }
	    i++;
	}
	return new String (arr[0] + "," + arr[1] + ","+arr[2]);
    }
    public void removeReferences() { 
        // Model has the listener(s)
        model.removeMapListener(this);
        emap.basicMap.removeMouseListener(this);
	MapClientInitializer.masclient.app = firstInstance;
        
        // Components are told to remove References
        
        emap.removeReferences();
        emap = null;
        
        // The components are removed
        
        removeAll();
        
        // menus, submenus
        
        menus.clear();
        model.clearAll();
        model = null;

	currentMenu = null;
	objectMenu =null;
        if(menuBar != null) {
            menuBar.removeAll();
            menuBar = null;
        }
        menusVector = null;

        forTreeVector = null;
        userProperties = null;
        selectedSymbols = null;
        containSymbols = null;
        if (getParent() != null) {
            getParent().remove(this);
        }
        dummyMapMenuItem = null;

	MapClientInitializer.masclient.sendReqForRemoveMapFromCache(currentMapViewed);
	MapClientInitializer.cacheMapTable.remove(currentMapViewed);
	mapAppletObjects.remove(currentMapViewed);
        
        // Finally, Leaf remove
        
        if (isMapPresentOnTree) {
            ( (NmsMainApplet) NmsClientUtil.applet).getNmsMainFrame().mp.
                    updateKeyTreeList(mapFile,
                    "MapApplet");
        }
    }

    public void windowActivated(WindowEvent wEvent) {
	checkOutMapsToBeRemembered(currentMapViewed);
	
    }
    public void windowDeactivated (WindowEvent wEvent){}
    public void windowClosed(WindowEvent wEvent) {}
    
    public void windowClosing(WindowEvent wEvent) {
	Hashtable propt = new Properties();
	if (equals(firstInstance)) {
	    mapFile = "Maps";
	}
	propt.put("PANEL_NAME",mapFile);
	if (!isMapPresentOnTree) {
		propt.put("DEFAULT-CLOSE-OPERATION",
							"DISPOSE_ON_CLOSE");
		if (mapNames!=null) {
			mapNames.removeElement(mapFile);
		}
		checkOpenSubMapSWBuffAndDelFromBuffer(mapFile,true);
	}
	// 591: destroy this panel
	Event evt = new Event(this, 591,propt);

	NmsPanelEvent panelEvt = new NmsPanelEvent(evt);
	fireNmsPanelEvent(panelEvt);
    }

    public void windowDeiconified (WindowEvent wEvent){}
    public void windowIconified (WindowEvent wEvent){}
    public void windowOpened (WindowEvent wEvent){}
    
    private void checkOutMapsToBeRemembered(String currMap) {
       if(currMap.equals("Maps"))
	return;
       if(mapsToBeRemembered != null) {
	   String objRemoved = mapsToBeRemembered.addToBuffer(currMap);
	   if (objRemoved != null) { //It is removed and has to be discarded
	       Hashtable propt = new Properties();
	       propt.put("PANEL_NAME",objRemoved);
	       propt.put("DEFAULT-CLOSE-OPERATION",
			 "DISPOSE_ON_CLOSE");
	       Event evt = new Event(this, 591,propt);
	       
	       NmsPanelEvent panelEvt = new NmsPanelEvent(evt);
	       fireNmsPanelEvent(panelEvt);
	   }
       }
    }
}
