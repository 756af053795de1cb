package com.adventnet.nms.mapui;
import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.PureClientUtils;
import com.adventnet.nms.util.ResultEventListener;
import com.adventnet.nms.util.ToolBarButton;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.InternalFrameListener;

/**
 * This class is the heart of the Netmap package. This applet when initialized shows
 * the main NetMap applet page.
 */
public class MapApplet extends AbstractBaseNmsPanel implements PropComponent, WindowListener, MouseListener, PropertyChangeListener, MapListener, ResultEventListener,InternalFrameListener,MapModelListener
{
  /**The EditableMap component of the NetMap.*/
  EditableMap emap;
  /**The model of the NetMap.*/
  DefaultMapModel model = new DefaultMapModel();

  //variable used in the menu related code of this class,always update it
  /**Used to indicate if the menu bar is set for the first time.*/
  boolean firstTime = true;
  /**Applet used as the parent of error dialogs.*/
  static JApplet applet=null;
  protected JMenuBar menuBar = null;

  public static MapClientInitializer mapClientInitializer=null;//mapClientinitializers object

  /**The mapFile of the NetMap.*/
  public String mapFile = "ipnet.netmap";

  //Hashtable is used to store the instances of objectSpecific menu and mapSpecific menu
  Hashtable menus = new Hashtable();

  

  /**Used to store the selected symbol.*/
  public Vector selectedSymbols = new Vector();

  /**The name of the map currently being viewed in the MapApplet.*/
  public String currentMapViewed;
  
  /**Number of menus in the menu bar last set.*/
  protected int no_of_menus_from_xmlfile = 0;
  /**
   * Menus in bar order as last set through setPanelMenuBar.
   */
  protected Vector menusVector = new Vector();

  /**The Hashtable of mapAppletObjects.*/
  static Hashtable mapAppletObjects = new Hashtable(25);

  /**The flag to open multiple maps.*/
  protected static boolean openMultipleMaps = true;

  /**reference to the first instance of map model applet started.*/
  static MapApplet firstInstance=null;
  
  //set when the menu bar set the first time holds the object specific or map specific menu
  private boolean addObjectMenu = false,addMapSpecificMenu=false;
  

  /**Holds the table of symbols.*/
  private Vector symbolsWhenGettingTheMoName=null;
    
  /**
   * Default topology, replaced only by a non-blank "topology" property.
   */
  private String tempTopo = "grid";

  /**The applet frame.*/
  JFrame frm = null;

  //menu item to run the functions defined in the menuitem
  MapMenuItem dummyMapMenuItem = new MapMenuItem(this, editMenu);
  /**Related to groupsize.*/
  JTextField textfield = null;
  JDialog dialog = null;
  /**Related to groupsize.*/
  JRadioButton saveRadioButton = null;
  
  /**The separate frame showing this map.*/
  JFrame exFrame=null;

  
  /**
   * Called when a Menu Bar is set for this panel.
   * @param menuBar JMenuBar for this panel
   */
  public void setPanelMenuBar(JMenuBar menuBar) {
    this.menuBar = menuBar;
    no_of_menus_from_xmlfile=this.menuBar.getMenuCount();
    
    // These locals shadow the fields of the same name. The fields are set only on the first call,
    // and the locals start false on every later call.
    boolean addObjectMenu=false,addMapSpecificMenu=false;
    JMenu menu;
    String name="";
    int lastIndexOfComma=0;
    String mainMenuName="";
    String subMenuName="";
    int i=0;
    
    // Later calls rebuild menusVector from scratch; the first call appends to the vector created
    // with the object.
    if(!firstTime){
      menusVector=new Vector();
    }
   
    
    
    int j=0;
    if(firstTime){
      for(i=0;i<no_of_menus_from_xmlfile;i++){
        menu=menuBar.getMenu(i);
        if(firstTime){
          j++;
          if(menu.getText().equals(NmsClientUtil.GetString("OBJECT-SPECIFIC"))){
            this.addObjectMenu=true;
          }else if(menu.getText().equals(NmsClientUtil.GetString("MAP-SPECIFIC"))){
            this.addMapSpecificMenu=true;
          }
          menusVector.addElement(menu);
        }
      }
      // j is raised once per pass, so it always equals the count and firstTime is cleared after
      // the first call, even when the bar has no menus.
      if(j==no_of_menus_from_xmlfile){
        firstTime=false;
      }
    }else{
      
      // On later calls a menu whose name contains "SPECIFIC" is read as "<sub>,<main>":
      // "OBJECT-SPECIFIC,Edit" gives main "Edit" and sub "OBJECT-SPECIFIC". With no comma
      // lastIndexOf is -1, so main is the whole name and sub is empty.
      for(i=0;i<no_of_menus_from_xmlfile;i++){
        menu=menuBar.getMenu(i);
        name=menu.getName();
        if(name!=null && name.indexOf("SPECIFIC")!= -1){
          lastIndexOfComma=name.lastIndexOf(",");
          mainMenuName=name.substring(lastIndexOfComma+1);
          subMenuName=name.substring(0,lastIndexOfComma);
          menus.put(mainMenuName,menu);
          // Only the first object-specific and the first map-specific menu are swapped for an
          // empty placeholder in menusVector. The real menu stays reachable in menus under its
          // main name, and further ones are added unchanged.
          if(subMenuName.indexOf("OBJECT") != -1 && !addObjectMenu){
            addObjectMenu=true;
            menu =new JMenu(NmsClientUtil.GetString("OBJECT-SPECIFIC"));
          }else if(subMenuName.indexOf("MAP") != -1 && !addMapSpecificMenu){
            addMapSpecificMenu=true;
            menu =new JMenu(NmsClientUtil.GetString("MAP-SPECIFIC"));
          }
        }
        menusVector.addElement(menu);
      }
    }
  }//end setPanelMenuBar

  /**
   * Returns the menu bar of this panel, creating it when needed.
   */
  public JMenuBar getPanelMenuBar()
  {

    // && binds tighter than ||, so this reads (first instance AND multi-map mode) OR Maps overview
    // shown. In those cases the existing bar is returned as is, or a new empty one; every other
    // view rebuilds it through createMenuBar.
    if(this.equals(firstInstance) && openMultipleMaps || currentMapViewed!=null && currentMapViewed.equals("Maps") ){
      if(menuBar==null){
        menuBar=new JMenuBar();
      }
      return menuBar;
    }else{
      createMenuBar();
    }
    return menuBar;
  }
  //end getPanelMenuBar

  /**
   * This method can be used by users to set the properties at the later stages 
   * or after initialisation. After setting properties or parameters, this method 
   * can be called.
   *
   * @param properties The Properties object that is to be set to model properties
   */
  public void setProperties(Properties properties)
  {
     setProperties(model,properties);
  }
  
  
  /**
   * This method can be used by users to set the properties at the later stages
   * or after initialisation. After setting properties or parameters, this method
   * can be called.
   *
   * @param model The model the properties are set to
   * @param properties The Properties object that is to be set to model properties
   */
  public void setProperties(DefaultMapModel model,Properties properties)
  {
     // A "Type" property switches the displayed map, and every other key in the set is ignored.
     String type = properties.getProperty("Type");
     if (type != null)
    {
         setPanelProperties(model,type);
         return;
    }
    
    boolean needMenuUpdation = false;

    String temp = properties.getProperty("topology");
    // Only a non-blank value other than the literal "null" replaces the topology; otherwise the
    // last one, at first "grid", stays.
    if(temp != null && !temp.trim().equals("") && !temp.trim().equals("null"))
       tempTopo = (String)properties.get("topology");
    Enumeration en = properties.propertyNames();
    while (en.hasMoreElements())
    {
      String key = (String)en.nextElement();
      String value = (String)(properties.get(key));

      // Compared before setParameter applies the key, so the menu bar is rebuilt once, after all
      // keys, and only when the menu name changes.
      if(key.equals("menuName") && !value.equals(model.menuName))
        needMenuUpdation = true;

      setParameter(model,key, value);
    }
    if(needMenuUpdation == true)
    {
        updateMenuBar(true);
    }
    model.repositionObjects = false;
  }

  /**
  * Changes the cursor to be busy.
  */
  public void busyCursor(){
    // The frame is looked up until one is found. Before the panel is inside a JFrame, the cursor
    // change is skipped.
    if(frm == null){
      frm = getFrame(this);
    }

    if(frm != null){
      frm.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }
  }

  /**
   * Sets the cursor to normal.
   */
  public void normalCursor(){
    if(frm == null){
     frm = getFrame(this);
    }
    if(frm != null)
       frm.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
 }

  /**
   * Returns the Frame on which the component is present.
   * @param comp The component.
   * @return The associated frame.
   */
  public JFrame getFrame(Component comp){
    // Nearest JFrame ancestor, or null when there is none.
    if((comp instanceof JFrame))
      return (JFrame)comp;
    
    Component parent = comp.getParent();
    
    while(parent!=null){
      if((parent instanceof JFrame))
        return (JFrame)parent;
     
      parent = parent.getParent();
    }
    return null;

  }

  
  /**
   * Sets the map to be displayed. This calls setPanelProperties(DefaultMapModel, String) with the model.
   *
   * @param type The map file to be displayed
   */
 protected synchronized void setPanelProperties(String type)
 {
  	setPanelProperties(model,type);
 }

  /**
   * Sets the map to be displayed.
   *
   * @param type The map file to be displayed
   */
 protected synchronized void setPanelProperties(DefaultMapModel model,String type)
 {
   
    // "root" shows the Maps overview: no map is painted, and the method returns before any
    // map-opening logic.
    if(type.equals("root")){
    
      currentMapViewed="Maps";
    if(openMultipleMaps == false){
       emap.hideToolBar();
       
       if(MapClientInitializer.cacheMapTable!=null)
        if(MapClientInitializer.cacheMapTable.containsKey("Maps")){
          DefaultMapModel rootModel=(DefaultMapModel)MapClientInitializer.cacheMapTable.get("Maps") ;
          emap.setModel((DefaultMapModel)MapClientInitializer.cacheMapTable.get("Maps"));
       }
    }

         
     emap.setModel((DefaultMapModel)MapClientInitializer.cacheMapTable.get("Maps"));
     emap.basicMap.paintNoMap=true;
     emap.basicMap.loadingMap=false;
     emap.basicMap.alterBuffer();
     emap.basicMap.repaint();
     NmsClientUtil.normalCursor(this);
     return;
    }else{
      emap.basicMap.paintNoMap=false;
    }

   if(openMultipleMaps == false){
    emap.showToolBar();
    }

    String label = getLabelForMap(type);
    if(openMultipleMaps == false)
    {    
      // In single-map mode a map already open in its own frame is restored and raised, not loaded
      // again.
      MapApplet ma=((MapApplet)mapAppletObjects.get(type));
      if( ma !=null)
      { 
        JFrame tempFrame = (JFrame) ma.exFrame;
        if(tempFrame!=null)
        {	
          try{
            // Any Error from setState is ignored so the frame is still shown.
            tempFrame.setState(JFrame.NORMAL);
        	}catch(Error err){}
        	tempFrame.show();
        	tempFrame.toFront();
        	return;
        }
      }
      initMap(type);
    }//end if openMultipleMaps==false
    else if(openMultipleMaps == true)
    {
        
      // In multi-map mode an open map is reloaded on the instance that shows it; otherwise a new
      // instance is created.
      if( mapAppletObjects.containsKey(type) ){
        MapApplet mainAppletInstance = getMapAppletForUpdate(type);
        
        if( mainAppletInstance != null ){
          mainAppletInstance.mapFile = type;
          mainAppletInstance.initMap();
        }
        checkOutMapsToBeRemembered(mapFile);
      
      }else{
        boolean newmap=doesTheMapExist(type);
        createMapAppletInstance(type,label,newmap,true);
      }
    }//end else if openMultipleMaps=true;
    
 	NmsClientUtil.normalCursor(this);
  }

 /**
   * Called when an action on the menu is performed.
   *
   * @param mae The ActionEvent object
   */

 public void actionPerformed(ActionEvent mae) {
      String str = mae.getActionCommand().trim();
      boolean isAddNewMap = str.equalsIgnoreCase("Add New Map");

      // In the overview, or on the first instance in multi-map mode, only "Add New Map" is
      // handled, before the cursor turns busy.
      if(currentMapViewed !=null && currentMapViewed.equals("Maps") && !isAddNewMap)
        return;

      if(this.equals(firstInstance) && !isAddNewMap && openMultipleMaps){
        return;
      }
    
      NmsClientUtil.busyCursor(this);
          
    // Points the shared client at this applet before any command runs.
    MapClientInitializer.masclient.app = this;

      // Checked first, case-sensitively, so this prefix wins over the fixed command names.
      if(str.trim().startsWith("INVOKE_CLASS:")){
        invokeUserClass(str);
    }else

    if (str.equalsIgnoreCase("Help")) {
            NmsClientUtil.showHelpBasedOnKey("Map_Client_Features");
    }else if(str.equalsIgnoreCase("Find")) {
              dummyMapMenuItem.runFunction(null,this,"search");
        }else if(str.equalsIgnoreCase("Cut")) {
          
         if(selectedSymbols.size()==0){
        NmsClientUtil.normalCursor(this);
         return ;
      }
      MapModel datamodel=null;
      if(currentMapViewed != null){
        datamodel=(DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
      }
      if(datamodel !=null){
        // symbols of an anchored map are not deleted
        if(!datamodel.getAnchored()){
         // Symbols of an anchored map are left alone, and only the first selected symbol is
         // passed.
         dummyMapMenuItem.runFunction((MapSymbolComponent)selectedSymbols.firstElement(),this,"delete");
        }
      }
      updateMenuBar(true);
      
        }
        else if(str.equalsIgnoreCase("Save")) {
      // Save resets the cursor itself and returns, skipping the reset at the end.
      NmsClientUtil.normalCursor(this);
      save();
          return;
    }else if(str.equalsIgnoreCase("Relayout Map")) {
      NmsClientUtil.busyCursor(this);
      DefaultMapModel ttp=getMapModel(currentMapViewed);
      if(ttp==null){
      NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("No map Selected"));
      NmsClientUtil.normalCursor(this);
      return ;
      }else{
      // From here on this.model is the cached model of the current map.
      this.model=ttp;
      }

        model.reLayoutMap();
    }else if(str.equalsIgnoreCase("Managed Object Properties")) {
            displayMangedObjectProp();
            return ;
    }else if(str.equalsIgnoreCase("List Events")) {
      NmsClientUtil.busyCursor(this);
      Vector symbolNames = getSelectedManagedObjectNames(NmsClientUtil.GetString("List Events"));
      if ( symbolNames.removeElement("cancel") ){
                return ;
            }
      if(symbolNames==null || symbolNames.size()==0){
      NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("No Object Selected."));
      }else{
          String addrListToBeSent = "";

      Enumeration e = symbolNames.elements();

      boolean notAddedTheSymbolName = true;

             while( e.hasMoreElements() )
             {
       String obj = (String) e.nextElement();

       if( notAddedTheSymbolName == false )
       {
        // Names are joined with ">,<" between them: "a", "b", "c" give "a>,<b>,<c". The second
        // check comes after this one, so the first name is stored once and not appended twice.
        addrListToBeSent = addrListToBeSent + ">" + ',' + '<' + obj;
       }
       if( notAddedTheSymbolName == true)
       {
        addrListToBeSent = obj;

        notAddedTheSymbolName = false;
       }
      }
             showEvents(addrListToBeSent);
      } 
            NmsClientUtil.normalCursor(this);
      

    } else if(str.equalsIgnoreCase("Update Status")) {
      updateStatus();
    }else if(str.equals("Clear Alerts")){
      clearOrDeleteAlerts(str);
    }else if(str.equals("Delete Alerts")){
      clearOrDeleteAlerts(str);
    }else if(str.equalsIgnoreCase("List Alerts")) {
      NmsClientUtil.busyCursor(this);
      Vector symbolNames = getSelectedManagedObjectNames(NmsClientUtil.GetString("ListAlerts"));
      
      if ( symbolNames.removeElement("cancel") ){
        return ;
            }else if( symbolNames == null||symbolNames.size()==0 ){
        NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("No Object Selected."));
        
      }else{
        String addrListToBeSent = "";

      Enumeration e = symbolNames.elements();

      boolean notAddedTheSymbolName = true;

             while( e.hasMoreElements() )
             {
        String obj = (String) e.nextElement();

        if( notAddedTheSymbolName == false )
        {
        addrListToBeSent = addrListToBeSent + ">" + ',' + '<' + obj;
        }
          if( notAddedTheSymbolName == true)
        {
        addrListToBeSent = obj;

        notAddedTheSymbolName = false;
        }
      }
             showAlerts(addrListToBeSent);
      } 
      NmsClientUtil.normalCursor(this);
    }else if(str.equalsIgnoreCase("Manage")) {
      manage_the_symbols();
    } else if(str.equalsIgnoreCase("UnManage")) {
      unmanage_the_symbols();
    }else if(str.equalsIgnoreCase("Stop Discovery")) {
            stopDiscovery();
      // The same menu item toggles between Stop and Start by swapping its command and label; the
      // source must be a JMenuItem.
      JMenuItem imb = (JMenuItem)mae.getSource();
      imb.setActionCommand("Start Discovery");
      imb.setText(NmsClientUtil.GetString("Start Discovery"));
        }else if(str.equalsIgnoreCase("Start Discovery")) {
            startDiscovery();
      JMenuItem stdbtn = (JMenuItem)mae.getSource();
      stdbtn.setActionCommand("Stop Discovery");
      stdbtn.setText(NmsClientUtil.GetString("Stop Discovery"));
    }else if(str.equalsIgnoreCase("OK")) {
            try
            {
            // Group size. Empty text leaves grouping and the dialog as they are. A positive value
            // is stored on the cached model and groups are reassigned. Zero only disables
            // grouping. Negative values show an error and keep the dialog open.
            if ((textfield.getText()).trim().length() > 0)
        {
                int noOfSym = Integer.parseInt((textfield.getText()).trim());
          disableGrouping();
          if(noOfSym > 0)
        {
          ((DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed)).noOfSymbolsInEachGroup = noOfSym;
                    reassignGroups(noOfSym);
       }
          else if (noOfSym!=0)
         {
         NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("Enter valid value"));
         }
         if(noOfSym >= 0)
         {
           dialog.dispose();
         }
        }
            // Outside the length check, so the save request is sent whenever the button is
            // selected, with the raw trimmed text.
            if(saveRadioButton.isSelected())
      {
        MapClientInitializer.masclient.sendSaveRequestForGroupSize(NmsClientUtil.getUserName(),model.name,(textfield.getText()).trim());
      }
          }catch(NumberFormatException ne){
        System.err.println(NmsClientUtil.GetString("Exception occurred while setting GroupSize : ")+ne);
        NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("Enter valid value"));
      }

        }else if(str.equalsIgnoreCase("Cancel")) {

            dialog.dispose();

        }else if(str.equalsIgnoreCase("Add New Map")) {
      // The add-map dialog is tied to the first instance when one exists.
      if(firstInstance!= null)
        new AddMap(firstInstance,currentMapViewed);
      else 
        new AddMap(this,currentMapViewed);
    }else if(str.equalsIgnoreCase("Delete Map")) {
     	DefaultMapModel ttp=null;
      
      if(currentMapViewed != null){
        ttp=(DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
      }
      if(ttp==null){
        NmsClientUtil.showError(NmsClientUtil.getFrame(this),NmsClientUtil.GetString("No map Selected"));
      }else{
        Object[]option={NmsClientUtil.GetString("OK"),NmsClientUtil.GetString("Cancel")};
        getLabelForMap(currentMapViewed);
        String message=NmsClientUtil.GetString("Are you sure you want to delete the map:")+model.mapTitle+" ?";
        // Normal cursor during the modal confirmation; the wait cursor returns only on Yes.
        NmsClientUtil.normalCursor(this);
        int y=JOptionPane.showConfirmDialog(this,message,NmsClientUtil.GetString("Confirmation Message"),JOptionPane.YES_NO_OPTION);
        if(y == JOptionPane.YES_OPTION){
        setCursor(NmsClientUtil.wait_cursor);
        mapClientInitializer.deleteMap(currentMapViewed);
        }
        
      }
    }else if(str.equalsIgnoreCase("Refresh")){
      NmsClientUtil.busyCursor(this);
      refresh();
    }else if(str.equalsIgnoreCase("SelectAll")) {
      model.setSelectedSymbols(model.getMapObjects(true, true, true));
      updateMenuBar(true);
      emap.basicMap.alterBuffer();
    }else if (mae.getSource() instanceof ToolBarButton) {
            ToolBarButton temp = (ToolBarButton)mae.getSource();
      String type = temp.getActionType();
      String value = temp.getActionValue();
            if (type != null && value != null) {
                MapSymbolComponent msc = null;
                // A symbol is passed only when exactly one is selected, otherwise null.
                if (selectedSymbols != null && selectedSymbols.size() == 1)
                msc = (MapSymbolComponent)selectedSymbols.elementAt(0);
        dummyMapMenuItem.action(msc,type.trim(), value.trim());
            }
         }else{
      // Commands not listed here go to the superclass.
      super.actionPerformed(mae);
    }
    // Refresh is the only command that leaves the busy cursor on at exit.
    if(!str.equalsIgnoreCase("Refresh")){
     NmsClientUtil.normalCursor(this);
    }
    
        
      
    }

  private void clearOrDeleteAlerts(String eventname){
    Vector symbolNames = getSelectedManagedObjectNames(NmsClientUtil.GetString("Clear or Delete Alerts"));
        
    // A "cancel" entry in the returned names marks a cancelled selection, and nothing is sent.
    if ( symbolNames.removeElement("cancel") == true){
      return ;
    }
    Properties prop[] = null;
    if(symbolsWhenGettingTheMoName != null){
      prop = new Properties[symbolsWhenGettingTheMoName.size()];

            for(int i=0; i<symbolsWhenGettingTheMoName.size(); i++){
              prop[i] = ((MapSymbolComponent)symbolsWhenGettingTheMoName.elementAt(i)).getProperties();
            }
    }
    
    if( symbolNames ==null || symbolNames.size() ==0 )
      return ;
    
    ByteArrayOutputStream byos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(byos);
    // Message layout: an int opcode (35 clear, 36 delete), an int count, then one UTF string per
    // name. The opcode is chosen by comparing against the localized label.
    try{
      if(eventname.equals(NmsClientUtil.GetString("Clear Alerts"))){
        dos.writeInt(35);
      }else if(eventname.equals(NmsClientUtil.GetString("Delete Alerts"))){
        dos.writeInt(36);
      }
      
      dos.writeInt(symbolNames.size());
      String venName="";
      for(int i=0; i< symbolNames.size() ; i++ ){
        venName = null;
        
        /*Append the owner name when one is set*/
        if(prop[i].getProperty("ownerName") != null && !prop[i].getProperty("ownerName").equals("")){
          venName = symbolNames.elementAt(i).toString() + "\t" + prop[i].getProperty("ownerName");                                                          //No I18N
        }else{
          venName = (String) symbolNames.elementAt(i);
        }

        dos.writeUTF(venName);
      }//end for
      
      // Cleared so a later request cannot pair its names with this symbol list.
      symbolsWhenGettingTheMoName = null;
      
      dos.flush();
      byte[] bbb = byos.toByteArray();
      byos.reset();
      byos.close();
      dos.close();
      PureClientUtils.commonSocket.send("ALERT_CLIENT",bbb);           //No I18N
    }catch(Exception e){
      NmsClientUtil.err(NmsClientUtil.getFrame(applet),NmsClientUtil.GetString("Communication error with Alert Server:")+e);
    }finally{
      try{
        byos.reset();
        byos.close();
        dos.close();
      }catch(IOException e){
        NmsClientUtil.err(NmsClientUtil.GetString("Error in resetting IO streams:")+e);
      }
    }
                
  }
}
