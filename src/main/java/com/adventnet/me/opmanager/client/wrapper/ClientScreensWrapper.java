/*
 * Maps a screen name plus an object or map name to one action in the network-management client:
 * opening a configuration, device or map-editing dialog, changing or removing map links and
 * symbols, or sending a request. The two interface entry points, getResultString and
 * setProperties, both pack their input into a Properties object and hand it to invokeScreens,
 * which branches on the screenName entry. Before branching, invokeScreens reads the first selected
 * symbol on the map for the current tree node, so device screens can be refused for port,
 * interface and network symbols. Most screens follow the order get instance, init, send request,
 * then show. All message text and dialog titles come from one static resource bundle that the
 * constructor loads.
 */
package com.adventnet.me.opmanager.client.wrapper;

import com.adventnet.apiutils.BuilderResourceBundle;
import com.adventnet.apiutils.FileUtility;
import com.adventnet.apiutils.Utility;
import com.adventnet.me.opmanager.beans.ImageFileChooser;
import com.adventnet.me.opmanager.client.AddNewDevice;
import com.adventnet.me.opmanager.client.AddNewDeviceType;
import com.adventnet.me.opmanager.client.ConfigureNotifications;
import com.adventnet.me.opmanager.client.DeviceSettings;
import com.adventnet.me.opmanager.client.DeviceSnapShot;
import com.adventnet.me.opmanager.client.DiscoveryConfiguration;
import com.adventnet.me.opmanager.client.InventoryEntry;
import com.adventnet.me.opmanager.client.OpManagerSettings;
import com.adventnet.me.opmanager.client.SNMPTableView;
import com.adventnet.me.opmanager.client.ServerMapPopulation;
import com.adventnet.me.opmanager.client.StatusPollSettings;
import com.adventnet.me.opmanager.client.TrapParserUI;
import com.adventnet.me.opmanager.client.custommaps.AddCustomMap;
import com.adventnet.me.opmanager.client.custommaps.AddLink;
import com.adventnet.me.opmanager.client.custommaps.ConfigureObject;
import com.adventnet.me.opmanager.client.map.OpManagerMapApplet;
import com.adventnet.me.opmanager.client.util.OpManagerClientUtil;
import com.adventnet.me.opmanager.client.util.RequestSender;
import com.adventnet.me.opmanager.client.util.SetHomePage;
import com.adventnet.nms.mapui.DefaultMapModel;
import com.adventnet.nms.mapui.MapClientAPI;
import com.adventnet.nms.mapui.MapSymbolComponent;
import com.adventnet.nms.util.CustomClassInterface;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.UserClassInterface;
import com.adventnet.snmp.ui.SasFileDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Opens the client screens and runs the map actions requested through the NMS client.
 */

public class ClientScreensWrapper implements CustomClassInterface, UserClassInterface {
    /**
     * Base name of the resource bundle loaded in the constructor. The locale is taken from the
     * applet's RESOURCE_LOCALE parameter.
     */
    private String localePropertiesFileName = "OpManagerUI";
    /**
     * Map key used as the parent when a new custom map is added under a top-level node. AddLink is
     * only allowed when the current map's known parent is this key.
     */
    public static final String BUSINESSVIEW_MAPID = "BusinessView.netmap";

    /**
     * Set to the chooser most recently created by the local-server branch of ChangeIcon.
     * bgImgChooser plays the same role for ChangeMapBG.
     */
    ImageFileChooser iconChooser = null;
    ImageFileChooser bgImgChooser = null;
    /**
     * Static and shared by every instance, so each new instance reloads it for all of them.
     * invokeScreens and showMessage read it, so an instance must have been constructed before they
     * run.
     */
    static BuilderResourceBundle resourceBundle = null;

    /**
     * Needs NmsClientUtil.applet to be set already, because both the locale parameter and the
     * bundle lookup go through it.
     */
    public ClientScreensWrapper() {
        //To Load the properties
        resourceBundle = Utility.getBundle(localePropertiesFileName, NmsClientUtil.applet.getParameter("RESOURCE_LOCALE"), NmsClientUtil.applet);
    }
    /**
     * Expects at least two elements: args[0] is the screen name and args[1] the object name. A
     * null or blank element becomes an empty string. The result is always the empty string, so
     * callers get nothing back; the work happens as a side effect in invokeScreens.
     */
    public String getResultString(String[] args) {
        
        NmsClientUtil.dbg(" Args 1 : "+args[0]);
        NmsClientUtil.dbg(" Args 2 : "+args[1]);

        String screenName = "";
        String objName = "";

        if(args[0]!=null && args[0].trim().length()>0 )
            screenName = args[0];

        if(args[1]!=null && args[1].trim().length()>0 )
            objName = args[1];

        // Packs the arguments under the same keys that setProperties callers use, so both entry
        // points share one dispatcher. An empty screenName matches no branch, and nothing happens.
        Properties properties = new Properties();
        properties.setProperty("objName", objName);
        properties.setProperty("screenName", screenName);
        invokeScreens(properties);
        return "";
    }

    /**
     * Only the first element of the array is used; any others are ignored.
     */
    public void setProperties(Properties[] properties) {
        if(properties[0]!=null){
            NmsClientUtil.dbg("in Set Properties ...... "+properties[0]);
            if(properties[0]!=null)
            invokeScreens(properties[0]);
        }
    }

    /**
     * Dispatches on the trimmed screenName. If the key is missing the method returns without
     * acting. Each branch reads its own optional keys (panelName, mapName, name, action and so
     * on), and most branches abort with a localized error dialog when their preconditions fail.
     */
    private void invokeScreens(Properties properties){
         boolean invoke = true;
        MapSymbolComponent symbol = null;
        if(properties != null) {
            String screenName= null;
            String objName=null;

            if(properties.containsKey("screenName"))
                screenName= properties.getProperty("screenName").trim();
            
            // The map selection is read once, before dispatch, and only when a screen name is
            // present. The DeviceSnapshot, DeviceSettings and AssetDetails branches use it to
            // refuse unsupported symbol types.
            if(screenName!=null)
                symbol = getSelectedSymbol();

            if(properties.containsKey("objName"))
                objName=properties.getProperty("objName");

            // Read after objName, so when both keys are present, name wins. For example, objName=a
            // with name=b gives b.
            if(properties.containsKey("name"))
                objName=properties.getProperty("name");

            if(screenName==null)
                return;
            // Configures the notification screen for full editing before requesting its data and
            // showing it.
            if(screenName.equals("ConfigureNotifications")) {
                ConfigureNotifications notification = ConfigureNotifications.getScreenInstance();
                notification.init();
                notification.setSelectOnly(false);
                notification.sendRequest();
                notification.show();
            }
            else if(screenName.equals("DiscoveryConfiguration")) {
                // panelName is optional. When it is present, that panel is brought forward after
                // the data request and before the window is shown.
                String panelName = null;
                if(properties.containsKey("panelName"))
                    panelName = properties.getProperty("panelName");
                DiscoveryConfiguration discoveryUI = DiscoveryConfiguration.getScreenInstance();
                discoveryUI.init();
                discoveryUI.sendRequest();
                if(panelName!=null)
                    discoveryUI.showPanel(panelName);
                discoveryUI.show();
            }

            else if(screenName.equals("DeviceSnapshot")) {
                // If the object name is still the literal text objName or ${objName}, no device
                // was filled in. An error dialog is shown and no screen opens.
                if(objName!=null && (objName.trim().equals("objName")||objName.trim().equals("${objName}"))){
                    showMessage("opmanagerclient.clientscreenwrapper.ErrorMessage",JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // invoke stays true when nothing is selected. It becomes false for a selected
                // Port, Interface or Network symbol, and then the screen silently does not open.
                if(symbol!=null)
                    invoke = isScreenInvokedForSymbol(symbol);

                if(invoke) {
                    DeviceSnapShot deviceSnap =DeviceSnapShot.getScreenInstance();
                    // The host name is set before init, and old values are cleared before the new
                    // request, so the snapshot does not show the previous device's data.
                    deviceSnap.setHostName(objName);
                    deviceSnap.init();
                    deviceSnap.clearValues();
                    deviceSnap.sendRequest();
                    deviceSnap.show();
                }
            }

            else if(screenName.equals("DeviceSettings")) {
                String mapName = null;

                // mapName is optional and is passed as an empty string when absent.
                if(properties.containsKey("mapName"))
                    mapName = properties.getProperty("mapName");

                String panelName = null;
                if(properties.containsKey("panelName"))
                    panelName = properties.getProperty("panelName");

                // This branch also treats name and ${name} as unfilled placeholders, because
                // objName may have come from the name key.
                if(objName!=null && (objName.trim().equals("objName")|| objName.trim().equals("${objName}")||objName.trim().equals("${name}")||objName.trim().equals("name"))){
                    showMessage("opmanagerclient.selectMessage",JOptionPane.ERROR_MESSAGE);
                    return;
                }

                if(symbol!=null)
                    invoke =isScreenInvokedForSymbol(symbol);

                if(invoke){
                    DeviceSettings  device = DeviceSettings.getScreenInstance();
                    if (mapName==null)
                        device.setParameters(objName,"");
                    else
                        device.setParameters(objName,mapName);
                    device.init();
                    device.sendRequest();
                    if(panelName!=null)
                        device.showPanel(panelName);
                    device.show();
                }
            }

            else if(screenName.equals("AssetDetails")) {
                // The same placeholder check applies here. The managed object name is set after
                // init and before the inventory request.
                if(objName!=null && (objName.trim().equals("objName")|| objName.trim().equals("${objName}"))){
                    showMessage("opmanagerclient.selectMessage",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if(symbol!=null)
                    invoke = isScreenInvokedForSymbol(symbol);

                if(invoke){
                    InventoryEntry inventory = InventoryEntry.getScreenInstance();
                    inventory.init();
                    inventory.setMOName(objName);
                    inventory.sendRequest();
                    inventory.show();
                }
            }
            else if(screenName.equals("ServerMapPopulation")){
                NmsClientUtil.dbg (" inside instance creation... ");
                ServerMapPopulation serverMap= ServerMapPopulation.getScreenInstance();
                serverMap.init();
                serverMap.sendRequest();
                serverMap.setVisible(true);
            }

            else if (screenName.equals("AddNewDevice")){
                // A new instance is built on every call here, while most other screens reuse a
                // shared instance from getScreenInstance.
                AddNewDevice addNewDevice=new AddNewDevice();
                NmsClientUtil.dbg("andt "+addNewDevice);
                addNewDevice.init();
                addNewDevice.setVisible(true);

            }

            else if (screenName.equals("AddNewDeviceType")){
                NmsClientUtil.dbg("Inside AddNewDeviceType condition");
                AddNewDeviceType adnt = AddNewDeviceType.getScreenInstance();
                adnt.init();
                adnt.sendRequest();
                adnt.setVisible(true);

            }

            else if(screenName.equals("TrapParser")) {
                // The trap parser loads its data through fetchValues and has no separate init or
                // sendRequest step.
                TrapParserUI trapUI = TrapParserUI.getScreenInstance();
                trapUI.fetchValues();
                trapUI.setVisible(true);
            }
            else if (screenName.equals("OpManagerSettings")){
                OpManagerSettings operator = OpManagerSettings.getScreenInstance();
                operator.init();
                operator.sendRequest();
                // panelName is passed through as is, even when the key is absent and the value is
                // therefore null.
                operator.showPanel((String)properties.get("panelName"));
                operator.setVisible(true);
            }

            else if (screenName.equals("SNMPTable")){
                // The title is taken from the raw screenTitle value (default "SNMP Table View")
                // before the loop below replaces that property with its localized text.
                String title = properties.getProperty("screenTitle","SNMP Table View");
                SNMPTableView table= SNMPTableView.getScreenInstance();
                table.setDialogTitle(title);
                // Defaults are 516 by 551 pixels. A non-numeric width or height throws
                // NumberFormatException from Integer.parseInt.
                int width = Integer.parseInt(properties.getProperty("width","516"));
                int height= Integer.parseInt(properties.getProperty("height","551"));
                table.setSize(new Dimension(width,height));

                StringBuffer columnNames = new StringBuffer();
                // Rewrites properties in place before they are sent. Both put calls replace the
                // value of an existing key and add no keys.
                Enumeration it = properties.keys();
                while (it.hasMoreElements())
                {
                    String key = (String)it.nextElement();
                    if(key.equals("screenTitle")) {
                        // The screenTitle value is treated as a resource key and replaced by its
                        // localized text.
                        properties.put(key, resourceBundle.getString((String)properties.get(key)));
                    }
                    else if (key.equals("columns")){
                        String columns = (String)properties.get(key);
                        // columns holds name=key pairs separated by semicolons. Each key is
                        // replaced with its localized text. For example, "ifIndex=k1;ifDescr=k2"
                        // becomes "ifIndex=<text of k1>;ifDescr=<text of k2>;", with a trailing
                        // semicolon.
                        StringTokenizer tokn = new StringTokenizer(columns, ";");
                        while (tokn.hasMoreTokens()){
                            String tempStr=tokn.nextToken();
                            StringTokenizer columnToknizer =new StringTokenizer(tempStr, "=");

                            // Each pass takes two tokens, so every segment must contain a name and
                            // a key. A segment with no '=' makes the second nextToken throw
                            // NoSuchElementException.
                            while(columnToknizer.hasMoreTokens()){
                                columnNames.append(columnToknizer.nextToken()+"=");
                                columnNames.append(resourceBundle.getString(columnToknizer.nextToken())+";");

                            }
                        }
                        properties.put(key, columnNames.toString());
                    }
                }
                // The request carries the rewritten properties, including the localized columns
                // string.
                table.sendRequest(properties);
                table.setVisible(true);
            }


            else if (screenName.equals("StatusPollSettings")){
                // This screen is reached through getInstance, not getScreenInstance, and has no
                // init step before its request.
                StatusPollSettings settings = StatusPollSettings.getInstance();
                settings.sendRequest();
                settings.setVisible(true);
            }else if(screenName.equals("ReDiscover")){
                // The whole property set is forwarded to the rediscovery request.
                RequestSender.reDiscover(properties);
            }

            else if(screenName.equals("ShowHomePage")){
                SetHomePage.showHomePage();
            }else if (screenName.equals("AddCustomMap")){
                AddCustomMap newMap = AddCustomMap.getScreenInstance();
                // The parent of the new map depends on the selected tree node. If that node has a
                // PARENT other than "AdventNet", the node itself becomes the parent. If there is
                // no parent, the parent is "AdventNet", or the node has no properties, the
                // BusinessView map is the parent.
                String currentNodeId = NmsUiAPI.getCurrentNodeId();
                Properties selProps = NmsUiAPI.getTreeNodeProperties(currentNodeId);
                if(selProps!=null){
                    String mapKey = selProps.getProperty("ID");
                    String pmk = selProps.getProperty("PARENT");
                    if (pmk!=null && !pmk.equals("AdventNet"))
                        newMap.setParentMapKey(currentNodeId);
                    else
                        newMap.setParentMapKey(BUSINESSVIEW_MAPID);
                }else
                    newMap.setParentMapKey(BUSINESSVIEW_MAPID);
                // setModify(false) and clearAllData run before the initial values are fetched, so
                // the shared dialog opens empty in add mode even after an earlier edit.
                newMap.setModify(false);
                newMap.init();
                newMap.clearAllData();
                newMap.fetchInitialValues();
                newMap.setVisible(true);
            }else if(screenName.equals("ModifyCustomMap")){
                AddCustomMap modMap = AddCustomMap.getScreenInstance();
                String currentNodeId = NmsUiAPI.getCurrentNodeId();
                Properties selProps = NmsUiAPI.getTreeNodeProperties(currentNodeId);
                if(selProps!=null){
                    NmsClientUtil.dbg(" Map Props : "+selProps);
                    String mapKey = selProps.getProperty("ID");
                    String pmk = selProps.getProperty("PARENT");
                    try{
                        // Reuses the add dialog in modify mode for the map whose ID is on the
                        // selected node. Any exception during setup is printed and the dialog is
                        // not shown.
                        modMap.init();

                        modMap.setMapName(mapKey);
                        modMap.clearAllData();
                        modMap.setModify(true);
                        modMap.fetchInitialValues();
                        modMap.setVisible(true);

                    }catch(Exception e){e.printStackTrace();}
                }
            }else if (screenName.equals("DeleteCustomMap")){
                // Declared final because the removal thread below reads it.
                final String currentNodeId = NmsUiAPI.getCurrentNodeId();
                Properties selProps = NmsUiAPI.getTreeNodeProperties(currentNodeId);
                NmsClientUtil.dbg(" MAP PROPS : "+selProps);
                if(selProps!=null){
                    String mapName = selProps.getProperty("TREE-NAME");
                    String pmk = selProps.getProperty("PARENT");
                    // Maps with no parent, or whose parent is "AdventNet" or "Maps", cannot be
                    // deleted, and a warning is shown instead.
                    if(pmk==null || pmk.equals("AdventNet") || pmk.equals("Maps")){
                        showMessage("opmanager.client.addbv.delwarnmsg", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // The confirmation text ends with the map's tree name in quotes followed by a
                    // question mark.
                    int resp = JOptionPane.showConfirmDialog(NmsClientUtil.getParentFrame(),resourceBundle.getString("opmanager.client.addbv.deletemsg")+" \""+mapName+"\"?",resourceBundle.getString("ProductName"),JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                    if(resp == JOptionPane.YES_OPTION){
                        // The removal request runs on its own thread, so this method returns
                        // without waiting for it.
                        new Thread() {
                            public void run(){
                                RequestSender.removeTreeNode(currentNodeId);
                            }
                        }.start();
                    }

                }
            }else if(screenName.equals("SaveMap")){
                String currentNodeId = NmsUiAPI.getCurrentNodeId();
                Properties selProps = NmsUiAPI.getTreeNodeProperties(currentNodeId);
                // With no node properties pmk is null, so the save is refused. The later selProps
                // null check therefore always passes when it is reached.
                String pmk = selProps!=null ? selProps.getProperty("PARENT") : null;
                if(pmk==null || pmk.equals("AdventNet")) {
                    showMessage("opmanager.client.screenswrapper.cantsaveview", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if(selProps!=null){
                    String mapKey = selProps.getProperty("ID");
                    MapClientAPI.getInstance().saveMap(mapKey);
                }
            } else if (screenName.equals("AddLink")) {
                String currentNodeId = NmsUiAPI.getCurrentNodeId();
                Properties selProps = NmsUiAPI.getTreeNodeProperties(currentNodeId);
                String pmk = selProps!=null ? selProps.getProperty("PARENT") : null;
                // A link may be added only when the current map's parent is unknown or is the
                // BusinessView map. Any other known parent triggers the warning.
                if(pmk!=null && !pmk.equals(BUSINESSVIEW_MAPID)) {
                    showMessage("opmanager.client.addlink.addmsg", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                OpManagerMapApplet mapCanvasInfo = null;
                // Requires a map canvas for the current node. The cast assumes that canvas is an
                // OpManagerMapApplet. When there is no canvas, nothing happens.
                if((mapCanvasInfo = (OpManagerMapApplet)MapClientAPI.getInstance().getMapCanvas(currentNodeId))!=null){

                    DefaultMapModel model = mapCanvasInfo.getModel();
                    
                    Vector selected = model.getSelectedSymbols();
                    int selectedSymbolsCount = selected.size();
                    // Exactly two selected symbols are required, one for each end of the link.
                    // More than two and fewer than two each show their own warning.
                    if(selectedSymbolsCount > 2){
                        showMessage("opmanager.client.addlink.warning1",JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }else if ( selectedSymbolsCount < 2) {
                        showMessage("opmanager.client.addlink.warning2",JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }

                    // setModify(false) precedes init, and the model and map name are set before
                    // fetchInitialValues, which also receives the incoming properties.
                    AddLink addLink = AddLink.getScreenInstance();
                    addLink.setModify(false);
                    addLink.init();
                    addLink.setSize(new Dimension(475,242));
                    addLink.setMapModel(model);
                    addLink.setMapName(currentNodeId);
                    addLink.fetchInitialValues(properties);
                    addLink.setVisible(true);
                }
            }else if(screenName.equals("RemoveLink")) {
                // Captured as final for the background thread. It is the name of the link to
                // remove.
                final String name = properties.getProperty("name",null);
                // Both the confirmation dialog and the request run on a separate thread, so
                // invokeScreens returns at once.
                new Thread() {
                        public void run(){
                            int resp = JOptionPane.showConfirmDialog(NmsClientUtil.getParentFrame(),resourceBundle.getString("opmanager.client.addlink.delmsg"),resourceBundle.getString("ProductName"),JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                            if(resp == JOptionPane.YES_OPTION){
                                String currentNodeId = NmsUiAPI.getCurrentNodeId();
                                Properties selProps = NmsUiAPI.getTreeNodeProperties(currentNodeId);
                                NmsClientUtil.dbg(" Map Props : "+selProps);
                                if(selProps!=null){
                                    // The link is identified by its name plus the current node id
                                    // used as the map key. Removal is requested only when the node
                                    // carries an ID property.
                                    if(selProps.getProperty("ID")!=null){
                                        Properties linkProps = new Properties();
                                        linkProps.setProperty("linkName", name);
                                        linkProps.setProperty("mapKey", currentNodeId);
                                        RequestSender.removeLink(linkProps);
                                    }else{
                                        NmsClientUtil.dbg("Map Name is null ");
                                    }
                            }
                        }
                    }
                }.start();
            }else if (screenName.equals("ModifyLink")) {
                // The map name comes from the mapName property, while the map model comes from the
                // canvas of the current tree node.
                String mapName = properties.getProperty("mapName");
                String name= properties.getProperty("name");
                OpManagerMapApplet mapCanvasInfo = null;
                if((mapCanvasInfo = (OpManagerMapApplet)MapClientAPI.getInstance().getMapCanvas(NmsUiAPI.getCurrentNodeId()))!=null){
                    DefaultMapModel model = mapCanvasInfo.getModel();

                    AddLink addLink = AddLink.getScreenInstance();
                    addLink.setModify(true);
                    addLink.init();
                    addLink.setMapModel(model);
                    addLink.setSize(new Dimension(475,242));
                    addLink.setMapName(mapName);
                    addLink.setMapModel(model);
                    addLink.populateData(properties);
                    addLink.setVisible(true);
                }
            }else if(screenName.equals("RemoveSymbolFromView")){
                // After confirmation, the request is built from the incoming properties. No local
                // map model is touched here.
                int resp = JOptionPane.showConfirmDialog(NmsClientUtil.getParentFrame(),resourceBundle.getString("opmanager.client.confobj.delsymbol"),resourceBundle.getString("ProductName"),JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                if(resp == JOptionPane.YES_OPTION)
                    RequestSender.removeGroupObject(properties);
            }else if (screenName.equals("RemoveSymbol")){
                // Unlike RemoveSymbolFromView, this deletes from the local map model. It removes
                // only the first selected symbol, and only after the user confirms.
                int resp = JOptionPane.showConfirmDialog(NmsClientUtil.getParentFrame(),resourceBundle.getString("opmanager.client.confobj.deletesymbol"),resourceBundle.getString("ProductName"),JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
                if(resp == JOptionPane.YES_OPTION){
                    OpManagerMapApplet mapCanvasInfo = null;
                    if((mapCanvasInfo = (OpManagerMapApplet)MapClientAPI.getInstance().getMapCanvas(NmsUiAPI.getCurrentNodeId()))!=null){
                        DefaultMapModel model = mapCanvasInfo.getModel();
                        Vector symbols = model.getSelectedSymbols();
                        if(symbols.size()>0)
                            model.deleteSymbol((MapSymbolComponent)symbols.elementAt(0), true);
                    }
                }
            }else if(screenName.equals("ConfigureObject")){
                try{
                    // Only requests without an action property are handled. Any exception in this
                    // branch is printed and swallowed.
                    String action = properties.getProperty("action",null);
                    String mapName = properties.getProperty("mapName");
                    OpManagerMapApplet mapCanvasInfo = null;
                    if(action==null){
                        /**
                         * Called for modifying the selected symbol, or the link when no symbol is selected.
                         */
                        if((mapCanvasInfo = (OpManagerMapApplet)MapClientAPI.getInstance().getMapCanvas(NmsUiAPI.getCurrentNodeId()))!=null){
                            Vector symbolsList = mapCanvasInfo.getModel().getSelectedSymbols();
							// With no symbols selected, the request is treated as a link edit. The
							// link's own properties, looked up by the name property, fill the
							// dialog.
							if(symbolsList.isEmpty()){
								AddLink addLink = AddLink.getScreenInstance();
								addLink.setModify(true);
								addLink.init();
								addLink.setSize(new Dimension(475,242));
								addLink.setMapName(mapName);
								addLink.setMapModel(mapCanvasInfo.getModel());
								addLink.populateData((Properties)mapCanvasInfo.getModel().getLinkByName(properties.getProperty("name")).getProperties());
								addLink.setVisible(true);
							}else{

								// The selected symbols and the model are given to the shared
								// ConfigureObject dialog before its components are initialized and
								// filled from the request properties.
								ConfigureObject cObject = ConfigureObject.getInstance();
								cObject.setSymbolsList(symbolsList);
								cObject.setMapModel(mapCanvasInfo.getModel());
								cObject.setModify(true);
								cObject.setMapName(mapName);
								cObject.initializeComponents();
								cObject.populateData(properties);
								cObject.setVisible(true);
							}
                        }
                    }
                }catch(Exception e){e.printStackTrace();System.err.println("Exception is "+e);}
            }

            else if(screenName.equals("DrillDownTo")) {

                // When drillDownTo is absent, nothing is selected. Otherwise the named tree node
                // is selected, with true passed as the second argument.
                String drillDownTo = properties.getProperty("drillDownTo",null);
                if(drillDownTo!=null) {
                    NmsUiAPI.selectTreeNode(drillDownTo, true);
                }
            }
            else if(screenName.equals("AddViewObject")) {
                // Adding an object needs a map ID on the selected tree node. Without one, no
                // dialog opens.
                Properties selProps = NmsUiAPI.getTreeNodeProperties(NmsUiAPI.getCurrentNodeId());
                NmsClientUtil.dbg(" Map Props : "+selProps);
                if(selProps!=null){
                    String mapKey = selProps.getProperty("ID");
                    if(mapKey!=null){
                        ConfigureObject cObject = ConfigureObject.getInstance();
                        cObject.setMapName(mapKey);
                        cObject.setModify(false);
                        cObject.clearData();
                        // The dialog is shown only when initializeComponents reports success.
                        if(cObject.initializeComponents()){
                            cObject.setVisible(true);
                        }
                    }
                }
            }
            else if(screenName.equals("ChangeIcon")) {
                // The file choice runs on its own thread. On a local server, a file chooser rooted
                // at ./images/deviceicons is used; otherwise a server file dialog is used.
                new Thread(){
                    public void run(){
                        if(OpManagerClientUtil.isServerLocal){
                            final ImageFileChooser chooser = new ImageFileChooser("./images/deviceicons/");
                            iconChooser = chooser;
                            chooser.setDialogTitle(resourceBundle.getString("opmanager.client.map.selecticon"));
                            chooser.setSize(new Dimension(696, 358));
                            int h = chooser.showOpenDialog(NmsClientUtil.getParentFrame());
                            if(h==chooser.APPROVE_OPTION){
                                java.io.File iconFile = chooser.getSelectedFile();
                                String imgAbsPath= new java.io.File("images").getAbsolutePath();
                                // The chosen file is made relative to the local images directory
                                // and its backslashes are turned into forward slashes. For
                                // example, deviceicons\router.png becomes deviceicons/router.png,
                                // which is stored as the iconName.
                                String  iconPath = FileUtility.getRelativePath(imgAbsPath,iconFile.getAbsolutePath(),null);
                                iconPath=iconPath.replace('\\','/');

                                // The selection is read again after the dialog closes, so the icon
                                // goes to whatever symbol is selected at that moment. Nothing
                                // changes if no symbol is selected.
                                MapSymbolComponent symbol = getSelectedSymbol();
                                if (symbol != null){
                                    Properties symbolProperties = symbol.getProperties();
                                    symbolProperties.setProperty("iconName", iconPath);
                                    String key = symbol.getKey();
                                    getCurrentMapModel().updateSymbol(key, symbolProperties, true);
                                    System.out.println("Map Symbol updated with the icon Name.... ");
                                }

                            }
                        }else{
                            // The remote path picks a file through SasFileDialog. The symbol
                            // update happens in its action listener, not after setVisible.
                            final SasFileDialog dialog = new  SasFileDialog(NmsClientUtil.applet);
                            dialog.init();
                            dialog.setIconImage(NmsClientUtil.getFrameIcon());
                            dialog.setResizable(false);
                            dialog.setSize(460,300);
                            dialog.addActionListener(new ActionListener(){
                                public void actionPerformed (ActionEvent h){
                                    String url=dialog.getSelectedFileUrl();
                                    if(url!=null && url.trim().length()>0){
                                        // Keeps what follows "/images/". For example,
                                        // "/opm/images/deviceicons/r.png" has "/images/" at index
                                        // 4, so index is 12 and iconPath is "deviceicons/r.png".
                                        int index=url.indexOf("/images/")+8;
                                        String iconPath=url.substring(index);
                                        MapSymbolComponent symbol = getSelectedSymbol();
                                        if (symbol != null){
                                            Properties symbolProperties = symbol.getProperties();
                                            symbolProperties.setProperty("iconName", iconPath);
                                            String key = symbol.getKey();
                                            getCurrentMapModel().updateSymbol(key, symbolProperties, true);
                                            System.out.println("Map Symbol updated with the icon Name.... ");
                                        }
                                    }
                                }
                            });
                            // The dialog is centered, titled and pointed at the icon directory
                            // before it is shown.
                            OpManagerClientUtil.centerWindow(dialog);
                            dialog.setTitle(resourceBundle.getString("opmanager.client.map.selecticon"));
                            dialog.setDirectory("/images/deviceicons");
                            dialog.setVisible(true);
                        }
                    }
                }.start();
            }
            else if(screenName.equals("ChangeMapBG")) {
                // Uses the same local or remote choice as ChangeIcon, but rooted at the maps image
                // directory. The chosen path becomes the current map's background.
                new Thread(){
                    public void run(){
                        if(OpManagerClientUtil.isServerLocal){
                            final ImageFileChooser chooser = new ImageFileChooser("./images/maps");
                            bgImgChooser = chooser;
                            chooser.setDialogTitle(resourceBundle.getString("opmanager.client.map.selectbg"));
                            chooser.setSize(new Dimension(696, 358));
                            int h = chooser.showOpenDialog(NmsClientUtil.getParentFrame());
                            if(h==chooser.APPROVE_OPTION){
                                java.io.File iconFile = chooser.getSelectedFile();
                                String imgAbsPath= new java.io.File("images").getAbsolutePath();
                                String  iconPath = FileUtility.getRelativePath(imgAbsPath,iconFile.getAbsolutePath(),null);
                                iconPath=iconPath.replace('\\','/');
                                // The background is saved right away through saveMap(true), while
                                // ChangeIcon updates a single symbol.
                                getCurrentMapModel().setBackgroundImage(iconPath);
                                getCurrentMapModel().saveMap(true);
                            }
                        }else{
                            final SasFileDialog dialog = new  SasFileDialog(NmsClientUtil.applet);
                            dialog.init();
                            dialog.setIconImage(NmsClientUtil.getFrameIcon());
                            dialog.setResizable(false);
                            dialog.setSize(460,300);
                            dialog.addActionListener(new ActionListener(){
                                public void actionPerformed (ActionEvent h){
                                    String url=dialog.getSelectedFileUrl();
                                    if(url!=null && url.trim().length()>0){
                                        // The path is cut the same way as for icons. For example,
                                        // "/opm/images/maps/floor.png" gives "maps/floor.png".
                                        int index=url.indexOf("/images/")+8;
                                        String bgPath=url.substring(index);
                                        getCurrentMapModel().setBackgroundImage(bgPath);
                                        getCurrentMapModel().saveMap(true);
                                    }
                                }
                            });
                            OpManagerClientUtil.centerWindow(dialog);
                            dialog.setTitle(resourceBundle.getString("opmanager.client.map.selectbg"));
                            dialog.setDirectory("/images/maps");
                            dialog.setVisible(true);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Assumes a map canvas exists for the current tree node. With none, getMapCanvas returns null
     * and getModel fails.
     */
    final DefaultMapModel getCurrentMapModel() {
        String currentNodeId = NmsUiAPI.getCurrentNodeId();
        return MapClientAPI.getInstance().getMapCanvas(currentNodeId).getModel();
    }

    /**
     * Expects the symbol to carry a type property. Port, Interface and Network symbols return
     * false, and any other type returns true.
     */
    private boolean isScreenInvokedForSymbol(MapSymbolComponent symbol){
        String type = symbol.getProperty("type");
        if(type.equals("Port") || type.equals("Interface") || type.equals("Network")) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first selected symbol on the current node's map. It returns null when there is
     * no canvas, no model, no selection, or the first selected item is not a MapSymbolComponent.
     */
    final MapSymbolComponent getSelectedSymbol() {
        MapSymbolComponent sym = null;
        String Type = null;
        String operPort = null;

        String currentNodeId = NmsUiAPI.getCurrentNodeId();
        if(MapClientAPI.getInstance().getMapCanvas(currentNodeId)!=null){
            DefaultMapModel model = MapClientAPI.getInstance().getMapCanvas(currentNodeId).getModel();
            if(model!=null){
                Vector sy = model.getSelectedSymbols();
                if(sy != null && sy.size() >0 && sy.elementAt(0) instanceof MapSymbolComponent){
                    sym = ((MapSymbolComponent)sy.elementAt(0));
                }
            }
        }
        return sym;
    }

    /**
     * Both the message and the dialog title (ProductName) are looked up in the shared bundle, so a
     * missing key fails here.
     */
    private void showMessage(String messageKey, int messageType) {
        JOptionPane.showMessageDialog(NmsClientUtil.getParentFrame(),
                                      resourceBundle.getString(messageKey),
                                      resourceBundle.getString("ProductName"),
                                      messageType);
    }

}
