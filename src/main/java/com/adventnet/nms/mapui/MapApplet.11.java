package com.adventnet.nms.mapui;
import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.util.DataFormCustomizer;
import com.adventnet.nms.util.FormView;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsPanelEvent;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.PropForm;
import com.adventnet.nms.util.ResultEventListener;
import com.adventnet.nms.util.XMLNode;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * <p>The Actual implementation of the Map Module</p>
 * <p>This class acts as the single point of access for users performing various Map related operations
 * such as map add, map open etc.</p>
 * 
 */

public class MapApplet extends AbstractBaseNmsPanel implements PropComponent,WindowListener,
MouseListener, PropertyChangeListener,MapListener,ResultEventListener,
InternalFrameListener,MapModelListener {

    static JApplet applet;

    /** Name of the map file shown in this panel */
    public String mapFile = "ipnet.netmap";

    /** Used in case of a netmap object view in the tree **/
    boolean isMapPresentOnTree = true;

    /** Contains the names of the submaps opened in separate windows **/
    static Vector openSubMapSWBuffer = new Vector();

    /**
     * Contains the user defined properties shown in the add map form.
     */
    Properties userProperties = new Properties();

    /**
     * Contains the map name for the map currently shown in the main map window.
     */
    public String currentMapViewed;

    /**
     * Maps the map name to its label.
     */
    static Hashtable mapNameVsLabel = new Hashtable(25);

    /**
     * Contains the names of the maps added.
     */
    static Vector mapNames = new Vector();

    /**
     * local reference to the instance of this class
     */
    static MapApplet firstInstance = null;

    /**
     *  Buffer to hold any events that are to be fired before the tree is constructed
     */
    private Vector eventsToBeFired = null;

    /**
     *  boolean value to indicate whether the Cache thread was started
     */
    private boolean cacheThreadStarted = false;

    /**
     * boolean to indicate whether the tree has been constructed 
     */
    private boolean isTreeConstructed = false;

    JButton button1 = null;
    JButton button2 = null;

    /**
     * Contains the reference to the Map Client Initializer.
     */
    public static MapClientInitializer mapClientInitializer = null;



    /**
     * Returns true if the specified map is present in the buffer of submaps
     * opened in separate windows, removing it from the buffer if asked to.
     *
     * @param mapName the name of the map
     * @param isDelete whether the map is to be removed from the buffer
     * @return boolean to indicate whether the map was found in the buffer
     */
    boolean checkOpenSubMapSWBuffAndDelFromBuffer(String mapName,boolean isDelete){
	// A null name is never in the buffer.
	if(mapName==null)return false;
	for ( Enumeration e = openSubMapSWBuffer.elements(); e.hasMoreElements();)
	    {
		String o = (String)e.nextElement();
		if(o.equals(mapName)){ 
		    // Returning right after the removal stops the enumeration from continuing over the
		    // modified vector. Only the first matching entry is removed.
		    if( isDelete == true )	openSubMapSWBuffer.removeElement(mapName);
		    return true;
		}
	    }
	return false;
    }

	/**
	 * Details the action to be performed when choosing the open in detached window
	 * @param mapName the name of the map clicked or selected in tree
	 * @param panelName the string id to be assigned as title of the detached panel 
	 */
    protected void openMapInDetachedWindow(final String mapName ,final String panelName ){
	((NmsMainApplet)NmsClientUtil.applet).getNmsMainFrame().mp.detachPanel(mapName,panelName);
    }

    public void internalFrameClosed( InternalFrameEvent e ) {
    }

    public void internalFrameClosing( InternalFrameEvent e ) {
	Properties props = new Properties();
	// The first instance always reports its panel as "Maps", and mapFile keeps that value
	// afterwards.
	if(this.equals(MapApplet.firstInstance)){
	    mapFile = "Maps";
	}
	props.put( "PANEL_NAME" , mapFile);
	// A map with no tree node is disposed on close and forgotten from the map list and the
	// separate-window buffer.
	if(!isMapPresentOnTree){
	    props.put("DEFAULT-CLOSE-OPERATION","DISPOSE_ON_CLOSE");
	    if(mapNames!=null)  mapNames.removeElement(mapFile);
	    checkOpenSubMapSWBuffAndDelFromBuffer(mapFile, true);
	}
	Event event = new Event( this , 591 , props );
	fireNmsPanelEvent( new NmsPanelEvent( event ) );
    }

    public void internalFrameDeactivated( InternalFrameEvent e ){
    }
    
    public void internalFrameDeiconified( InternalFrameEvent e ){
    }
    
    public void internalFrameIconified( InternalFrameEvent e ){ 
    }
    
	public void internalFrameOpened( InternalFrameEvent e ){
    }
    
	public void internalFrameActivated( InternalFrameEvent e ){
	JInternalFrame iFrame = (JInternalFrame)e.getSource();
	// The cached model is looked up by the internal frame's name.
	DefaultMapModel model = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(iFrame.getName());
	String label = "";
	// without a cached model the title is taken from the tree node
	if( model != null ) { label = model.getTitle(); }
	else { label = (String)getCurrentNodeProperties().get("TREE-NAME"); }
	iFrame.setTitle( label );
	}

    public String toString(){
	return (  mapFile+" : "+ hashCode() +super.toString());
    }

	private static class ActionThread extends Thread{
		MouseEvent mE = null;
		private final MapApplet mapApplet;
		public ActionThread(MapApplet mapApplet, MouseEvent mE){
			this.mapApplet = mapApplet;
			this.mE = mE;
		} 
		/**
		 * The click is handled on this thread, off the caller's thread. A null event is ignored.
		 */
		public void run(){
			if(mE!=null)mapApplet.handleMouseClick(mE);
		}
	}


    class AddMap implements PropComponent,PropertyChangeListener{  
	MapApplet app = null;
	PropForm form = null;
	String parentMapName = null;
	Properties mapCriteriaProperties =null;
	AddMap(MapApplet app){
	    this(app,null);
	}
	AddMap(MapApplet app, String parentMapName){	
	    this.app = app;
	    this.parentMapName =parentMapName;
	    // A missing value or "default" (case-insensitive, trimmed) selects the built-in form. Any
	    // other value is loaded as a customizer class name.
	    String formCustomizer = (String)getCurrentNodeProperties().get("ADD-MAP-FORM");
	    if((formCustomizer == null) || formCustomizer.trim().equalsIgnoreCase("default")) {
		showDefaultAddMapForm(parentMapName);
	    }else{
		try {
		    showMapCustomizer(formCustomizer);
		} 
		catch (Exception  e) {
		    e.printStackTrace();
		    NmsClientUtil.showError(NmsClientUtil.GetString("Problem in bringing up add map form.")+"\n"+NmsClientUtil.GetString("Please refer the logs for more details."));
		}
	    }
	}
	 
	private void showDefaultAddMapForm( final String parentName){
	    form = getPropForm(parentName);
	    MapApplet mApplet = getMapAppletForUpdate(parentName);
	    JFrame frame=null;
	    // The form is owned by the frame of the parent map's panel when one exists, otherwise by
	    // this applet's frame.
	    if(mApplet!=null){
		frame = getFrame(mApplet);
	    }else{
		frame = getFrame(app);		
	    }
	    FormView form_view = new FormView (form, frame);
	    if (form_view != null) {
		NmsClientUtil.centerWindow(form_view);
		form_view.setVisible(true);
	    }
	}
	
	public PropForm getPropForm () {
	    return app.getPropForm(this,null);
	}
	
	public PropForm getPropForm (String criteriaNode) {
	    return app.getPropForm(this,criteriaNode);
	}

	public boolean PropAction( Event event, Object arg ) {
	    if( arg.equals(NmsClientUtil.GetString("Add Map") ) ) {
		Properties mapProp = new Properties();
		Enumeration props = app.userProperties.propertyNames();
		String strValue  = null;
		while( props.hasMoreElements() ) {
		    String property = (String)props.nextElement();
		    strValue = form.getTextFieldVal( property );
		    // Blank user-defined values are left out of the map properties.
		    if( !strValue.trim().equals("") ) {
			mapProp.put( property, strValue.trim() );
		    }
		}
		strValue = form.getTextFieldVal( NmsClientUtil.GetString("ParentNode") );
		if( (strValue != null) && !strValue.trim().equals("") ) {
		    mapProp.put( "parentNode", strValue.trim() ); 
		}
		return handleAddMapOperation(mapProp);
	    }else if(arg.equals(NmsClientUtil.GetString("More ..."))){
		UserPropDialog userPropDialog = new UserPropDialog(MapApplet.this,this,app);
		return false;
	    }
	    return false;
	}
	
	/**
	 * Sets the map criteria properties
	 * @param properties properties representing the map criteria of the map
	 */
	public void setCriteriaProperties(Properties properties){
	    this.mapCriteriaProperties = properties;
	}

	public void setValues () {
	}
	
	public Properties getProperties () {	    
	    return null;
	}
	
	public void setProperties(Properties props) {
	}

	private void showMapCustomizer (String customizer) throws Exception {
	     Class formClass = Class.forName (customizer);
	     // The instance exists only for the type check. The customizer itself is invoked by class
	     // name, and other classes are silently ignored.
	     if (formClass.newInstance() instanceof DataFormCustomizer) {
		 Properties currentNodeProperties = app.getProperties();
		 // "mapcriteria" is always present for the customizer, as an empty Properties when no
		 // criteria were set.
		 if(mapCriteriaProperties != null) currentNodeProperties.put("mapcriteria",mapCriteriaProperties); 
		 else currentNodeProperties.put("mapcriteria", new Properties());
		 Vector formObjects = createFormObjects( currentNodeProperties,"ADDMAP");
		 NmsClientUtil.invokeDataFormCustomizer ("ADDMAP",customizer,app,formObjects,this,true);
	     }
	 }
	
	public void propertyChange(PropertyChangeEvent pEvent){
	    DataFormCustomizer customizer = (DataFormCustomizer)pEvent.getSource();
	    Vector cEvents = customizer.getFormProperties();	     
	    Properties prop = convertFormObjectHash(cEvents);
	    Object properties = prop.get("mapcriteria");
	    Properties mapProperties = null;
	    if(properties != null && properties instanceof Properties){
		mapProperties = (Properties) properties;
		// An empty criteria set from the customizer keeps any criteria already stored.
		if(mapProperties.size() >0 ){
		    mapCriteriaProperties = mapProperties;
		}
	    }
	    // Removed so the criteria are not stored as an ordinary map property. They travel
	    // separately through mapCriteriaProperties.
	    prop.remove("mapcriteria");
	    handleAddMapOperation(prop);
	}
	
	/**
	 *  <p>Validates the map properties and adds the map.<p>
	 *  <p>Creates the neccessary entries(list entry and tree entry)  for the map</p>
	 */
	private boolean handleAddMapOperation(Properties prop){
	    	    int count = 0;
		    String[] errStr = new String[3];
		    String mapName = (String)prop.get("name");
		    if(mapName == null || mapName.equals("null")||mapName.equals("")){ 
			errStr[count] = "name";
			++count;
		    }
		    String mapLabel = (String)prop.get("label");
		    if(count==0){
			if(mapLabel==null || mapLabel.equals("null")||mapLabel.equals("")){ 
			    // With no label given, the name without ".netmap" becomes the label. For example,
			    // "lab.netmap" gives the label "lab".
			    mapLabel = mapName;
			    int index = mapLabel.indexOf(".netmap");
			    if( index >=0 ) {
				mapLabel = mapLabel.substring(0,index);
			    }
			}
			// The suffix is added before the duplicate check, so "lab" and "lab.netmap" are
			// treated as the same map.
			if(!mapName.endsWith(".netmap")){
			    mapName = mapName+".netmap";
			}
			if(mapNameVsLabel.containsKey(mapName)){ 
			    errStr[count] = "name";
			    ++count;
			}
		    }
		    String parentName = (String)prop.get("parentNode");
		    // Without a parentNode property, the new map is placed under the map currently viewed.
		    if(parentName==null) parentName = currentMapViewed;
		    XMLNode pNode = (XMLNode)NmsUiAPI.getNmsTree().getModel().getRoot();
		    XMLNode child = getXMLNode(pNode,parentName);
		    // Labels must be unique among siblings of the parent in the tree. When the name is
		    // valid, a clash is reported at once and the add stops. Otherwise it is listed as
		    // "label" only if the user typed a label.
		    if(checkTreeName(child,null,mapLabel )){	
			String tempError = (String)prop.get("label");
			if (count==0){
			    if(tempError==null || tempError.equals("")||tempError.equals("null")){
				NmsClientUtil.showError(NmsClientUtil.getFrame(app),MessageFormat.format(
					(NmsClientUtil.GetString(" Invalid map label : map with label {0} already exists at the same level in the tree.")+" \n"+
					 NmsClientUtil.GetString("Map label property is taken from the map name if no label is specified while \nadding map. Maps with same label can only exists at the different levels in the tree.")),
								new String[]{mapLabel}));
				
			    }else{
				NmsClientUtil.showError(NmsClientUtil.getFrame(app),MessageFormat.format
							(
							 (NmsClientUtil.GetString(" Invalid map label : map with label {0} already exists at the same level in the tree.")+" \n"+
							 NmsClientUtil.GetString("Maps with same label can exists at the different levels in the tree.")),new String[]{mapLabel}));
			    }
			    return false;
			}else{
			      if(tempError != null ){
					errStr[count] = "label";
					++count;
			      }
			 }
		    }
		    if(count > 0){
			StringBuffer errorMsg = new StringBuffer();
			// Joins the error names as a list. With two errors it gives "name and label.", and
			// with one it gives "name.".
			for(int i = 0 ; i < count ; i++){
			    if(i == count-2) 
				errorMsg.append(NmsClientUtil.GetString(errStr[i]));
			    else if (i == count - 1 && count != 1) 
				errorMsg.append(" "+NmsClientUtil.GetString("and")+
						" "+
						NmsClientUtil.GetString(errStr[i])+".");
			    else if(count == 1) 
				errorMsg.append(NmsClientUtil.GetString(errStr[i])+".");
			    else errorMsg.append(NmsClientUtil.GetString(errStr[i])+", ");
			}
			
			JOptionPane.showMessageDialog(null,NmsClientUtil.GetString("   Invalid inputs for following attribute(s) ")+"\n"+
						      NmsClientUtil.GetString(errorMsg.toString()),NmsClientUtil.GetString
						      ("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		    }
		    prop.put("label",mapLabel);
		    int index = -1;
		    // The name is recorded in the static lookups before the model and tree entry are
		    // created.
		    mapNameVsLabel.put(mapName, mapLabel);
		    mapNames.addElement(mapName);
		    String treeIconFile = (String)prop.get("treeIconFileName");
		    // A missing icon defaults to the red dot. A bare file name is placed under "images/",
		    // so "router.png" becomes "images/router.png".
		    if( treeIconFile == null ) {
			treeIconFile = "images/redDot.png";
		    } else if( treeIconFile.indexOf( "images/" ) == -1 ) {
			treeIconFile = "images/"+treeIconFile;
		    }		
		    mapClientInitializer.addNewMap( mapName , null ,index ,prop,mapCriteriaProperties );

		    // The tree entry is always added through the first instance, whichever panel ran the
		    // add.
		    firstInstance.addToTree(mapName ,parentName, treeIconFile , true , index ); 
		    return true;
	}
	
	}
    
    static class UserPropDialog extends JDialog implements ActionListener{
	MapApplet app = null;
	AddMap addMap = null;
	java.awt.GridLayout layout = new java.awt.GridLayout();
	JPanel rowsPanel = new JPanel(layout);
	Vector keys = new Vector();
	Vector values = new Vector();
	int countOfRows = 0;
	UserPropDialog(MapApplet topFrame,AddMap addMap,MapApplet app){
	    super(NmsClientUtil.getFrame(app));
	    setTitle(NmsClientUtil.GetString("AdventNet")+" "+NmsClientUtil.GetString("Custom Map Properties"));
	    this.app = app;
	    this.addMap = addMap;
	    getContentPane().setLayout(new BorderLayout());
	    layout.setColumns(2);
	    layout.setHgap(20);
	    layout.setVgap(20);
	    layout.setRows(1);
	    // The dialog opens with a single key/value row, and countOfRows tracks the rows in the
	    // grid.
	    countOfRows = 1;
	    JTextField key = new JTextField(20); 
	    key.setFont(NmsClientUtil.getFont("DIALOG"));
	    JTextField value = new JTextField(20);
	    value.setFont(NmsClientUtil.getFont("DIALOG"));
	    keys.addElement(key);
	    values.addElement(value);
	    rowsPanel.add(key);
	    rowsPanel.add(value);
	    JPanel moreFewerPanel = new JPanel();
	    JButton more = new JButton(NmsClientUtil.GetString("More"));
	    more.setActionCommand("More");
	    more.setFont(NmsClientUtil.getFont("DIALOG"));
	    JButton fewer = new JButton(NmsClientUtil.GetString("Fewer"));
	    fewer.setActionCommand("Fewer");
	    fewer.setFont(NmsClientUtil.getFont("DIALOG"));
	    moreFewerPanel.setLayout(new BorderLayout());
	    moreFewerPanel.add(rowsPanel,"Center");
	    JPanel more_fewerPanel = new JPanel();
	    more_fewerPanel.add(more);
	    more_fewerPanel.add(fewer);
	    moreFewerPanel.add(more_fewerPanel,"South");
	    moreFewerPanel.setBorder( new TitledBorder(NmsClientUtil.GetString("Please fill in the Custom Map Criteria")));
	    JButton ok = new JButton(NmsClientUtil.GetString("OK"));
	    ok.setActionCommand("OK");
	    ok.setFont(NmsClientUtil.getFont("DIALOG"));
	    JButton cancel = new JButton(NmsClientUtil.GetString("Cancel"));
	    cancel.setActionCommand("Cancel");
	    cancel.setFont(NmsClientUtil.getFont("DIALOG"));
	    more.addActionListener(this);
	    fewer.addActionListener(this);
	    ok.addActionListener(this);
	    cancel.addActionListener(this);
	    getContentPane().add(moreFewerPanel,"Center");
	    JPanel buttonPanel = new JPanel();
	    buttonPanel.add(ok);
	    buttonPanel.add(cancel);
	    getContentPane().add(buttonPanel,"South");
	    pack();
	    setLocationRelativeTo(NmsClientUtil.getFrame(app));
	    setFont(NmsClientUtil.getFont("DIALOG"));
	    show();
	}

	public void actionPerformed(ActionEvent e){
	    if(e.getActionCommand().equals("More")){
		JTextField key = new JTextField(20);
		key.setFont(NmsClientUtil.getFont("DIALOG"));
		JTextField value = new JTextField(20);
		value.setFont(NmsClientUtil.getFont("DIALOG"));
		keys.addElement(key);
		values.addElement(value);
		layout.setRows(++countOfRows);
		rowsPanel.add(key);
		rowsPanel.add(value);
		pack();
		setLocationRelativeTo(NmsClientUtil.getFrame(app));
	    }else if(e.getActionCommand().equals("Fewer")){
		// "Fewer" does nothing once every row has been removed.
		if(keys.size() == 0) return;
		JTextField key = (JTextField)keys.elementAt(keys.size()-1);
		JTextField value = (JTextField)values.elementAt(values.size()-1);
		keys.removeElementAt(keys.size()-1);
		values.removeElementAt(values.size()-1);
		layout.setRows(--countOfRows);
		rowsPanel.remove(key);
		rowsPanel.remove(value);
		pack();
		setLocationRelativeTo(NmsClientUtil.getFrame(app));
	    }else if(e.getActionCommand().equals("OK")){
		Properties mapCriteria = new Properties();
		for(int i = 0; i < keys.size() ; i++){
		    JTextField key = (JTextField)keys.elementAt(i);
		    JTextField value = (JTextField)values.elementAt(i);
		    // Rows where the key or the value is blank are skipped. OK still replaces the stored
		    // criteria, even with an empty set.
		    if(key.getText().trim().equals("") || value.getText().trim().equals("")) continue;
		    mapCriteria.put(key.getText().trim(),value.getText().trim());
		}
		addMap.setCriteriaProperties(mapCriteria);
		dispose();
		return;
	    }else if(e.getActionCommand().equals("Cancel")){
		// Cancel leaves the previously stored criteria unchanged.
		dispose();
		return;
	    }
	}
    }

    private static class CacheThread extends Thread{
	private final MapApplet mapApplet;
	public CacheThread(MapApplet mapApplet){
	    this.mapApplet = mapApplet;
	    // Both fields are set in the constructor rather than in run(), so they are already in
	    // place before the thread is started.
	    mapApplet.cacheThreadStarted = true;
	    mapApplet.eventsToBeFired = new Vector();
	}
	/**
	 * Polls every 50 ms until the main panel is initialized, then fires the buffered events in the
	 * order they were queued. Interrupts during the wait are swallowed and the polling continues.
	 */
	public void run(){
	    while( !NmsClientUtil.getMainPanel().isInitialized ){
		try{
		    Thread.sleep(50);
		}catch(Exception e){}
	    }
	    if( mapApplet.eventsToBeFired != null ){
		NmsPanelEvent nmsPEvent = null;
		// Each event stays at the head of the buffer while it is being fired and is removed only
		// afterwards. isTreeConstructed becomes true only after the buffer has drained.
		while( mapApplet.eventsToBeFired.size() != 0 ){
		    nmsPEvent = (NmsPanelEvent)mapApplet.eventsToBeFired.firstElement();
		    mapApplet.fireNmsPanelEvent(nmsPEvent);
		    mapApplet.eventsToBeFired.removeElement(nmsPEvent);
		}
		mapApplet.isTreeConstructed = true;
	    }else{
		return ;
	    }
	}

    }

    class FixedSizeVector{
	private Vector buffer = null;
	private int bufferSize;
	FixedSizeVector(int size){
	    bufferSize = size;
	    buffer = new Vector(size);
	}
	/**
	 * Keeps the most recently added names at the end, so the element at index 0 is always the
	 * oldest. A name already present is moved to the end and nothing is evicted. Adding a new name
	 * to a full buffer evicts and returns the oldest. For example, with size 3 and [a, b, c],
	 * adding d returns "a" and leaves [b, c, d].
	 */
	String addToBuffer(String modelName){
	    if(buffer.contains(modelName)){
		buffer.removeElement(modelName);
		buffer.addElement(modelName);
		return null;
	    }
	    // Only a new name reaches this point, so the buffer never grows beyond bufferSize.
	    if(buffer.size()==bufferSize){
		String returnModelName = (String)buffer.elementAt(0);
		buffer.removeElementAt(0);
		buffer.addElement(modelName);
		return returnModelName;
	    }
	    buffer.addElement(modelName);
	    return null;
	}
	    
	public String toString(){
	    if(buffer!=null){
		return buffer.toString();
	    }
	    return null;
	}
	
	public boolean removeElement(String removeSWilename){
	    if(buffer.contains(removeSWilename)){
		buffer.removeElement(removeSWilename);
		return true;
	    }else{
		return false;
	    }
	}
    }
}
