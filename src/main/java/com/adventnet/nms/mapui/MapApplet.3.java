package com.adventnet.nms.mapui;
import com.adventnet.nms.startclient.AbstractBaseNmsPanel;
import com.adventnet.nms.util.GUIElement;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.NmsUiAPI;
import com.adventnet.nms.util.PropComponent;
import com.adventnet.nms.util.PropForm;
import com.adventnet.nms.util.ResultEventListener;
import com.adventnet.nms.util.XMLNode;
import java.awt.Event;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JApplet;
import javax.swing.event.InternalFrameListener;

public class MapApplet extends AbstractBaseNmsPanel implements PropComponent,WindowListener,MouseListener,PropertyChangeListener,MapListener,ResultEventListener,InternalFrameListener,MapModelListener
{

    EditableMap emap;
    DefaultMapModel model = new DefaultMapModel();
    static JApplet applet;
    public static String MAPLET_ROOT="../";
    public static MapClientInitializer mapClientInitializer = null;

    boolean newMap = true;
    Properties userProperties = new Properties();

    public String currentMapViewed;

    private Vector criteriaPropsVec = null;
    PropForm form = null;


  /**
   * Builds the property form: edit mode (addMapPanel null) prefills the current values, add mode
   * fills blanks or defaults. Known property names take fixed pairs of slots 0 to 23 in a set
   * order, and any other names follow them.
   */
  public PropForm getPropForm(AddMap addMapPanel,String parentName){
      getProperties();
      GUIElement[] props;
      GUIElement[] leftoutProps;

      // Edit mode needs two slots per property plus four more: label and tree combo for the
      // parent, and label and checkbox for saving on the server. With 12 properties that is 28
      // slots.
      if(addMapPanel == null){
          props = new GUIElement[2*userProperties.size()+4];
          leftoutProps = new GUIElement[2*userProperties.size()+2];

      }else{
       // Add mode needs two slots per property plus three more: the parent pair and a "More ..."
       // button. With 12 properties that is 27 slots.
       props = new GUIElement[2*userProperties.size()+3];
       leftoutProps = new GUIElement[2*userProperties.size()+1];
           }

          int count=0;
 	  int leftoutcount = 0;

          Enumeration props1 =  userProperties.propertyNames();

         // Matching is by prefix, and the first branch that matches wins, so the order of these
         // tests decides which slot a name lands in.
         while(props1.hasMoreElements()){
            String name = (String)props1.nextElement();
            String pname = (String)userProperties.get(name);

            if(addMapPanel == null){
               if(name.startsWith("name")){
                  props[0] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[1] = new GUIElement(name,"textfield",pname,false,"false");
                  count+=2;
              }
              else if(name.startsWith("label")){
                  props[2] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[3] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
              }
              else if(name.startsWith("topology")){
                  props[4] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[5] = new GUIElement(name,"textfield","grid,star,ring,flow",false);
                  count+=2;
              }
              else if(name.startsWith("imageName")){
                  props[6] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[7] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
              }else if(name.startsWith("autoPlacement")){
                  props[8] = new GUIElement("label",NmsClientUtil.GetString(name));
                  // The choice starts from the stored value and offers only "true" or "false".
                  GUIElement autoPlacement = new GUIElement("autoPlacement","choice",(String)userProperties.get("autoPlacement"),false);
                  autoPlacement.values = new String[]{"true","false"};
                  props[9] = autoPlacement;
                  count+=2;
               }
                else if(name.startsWith("menuName")){
                  props[10] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[11] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("groupName")){
                  props[12] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[13] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("webNMS")){
                  props[14] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[15] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("helpDoc")){
                  props[16] = new GUIElement("label",NmsClientUtil.GetString(name));
                  props[17] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("mapSymbolRenderer")){
                  props[18] = new GUIElement("label",NmsClientUtil.GetString(name));
                  // When the model has extra renderer properties, their values are appended to the
                  // renderer class name shown in the field.
                  if (model.getSymbolRendererProps() != null && model.getSymbolRendererProps().size() != 0){
                      pname= pname + model.getSymbolRendererValues();
                  }
                  props[19] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("mapLinkRenderer")){
                  props[20] = new GUIElement("label",NmsClientUtil.GetString(name));
                  if (model.getLinkRendererProps() != null && model.getLinkRendererProps().size() != 0){
                      pname=pname + model.getLinkRendererValues();
                  }
                  props[21] = new GUIElement(name,"textfield",pname,false);
                  count+=2;
               }
              else if(name.startsWith("anchored")){
                  props[22] = new GUIElement("label",NmsClientUtil.GetString(name));
                  GUIElement anchor = new GUIElement("anchored","choice",(String)userProperties.get("anchored"),false);
                  anchor.values = new String[]{"true","false"};
                  props[23] = anchor;
                  count+=2;
               }
               else{
                  leftoutProps[leftoutcount++] = new GUIElement("label",NmsClientUtil.GetString(name));
                  leftoutProps[leftoutcount++] = new GUIElement(name,"textfield",pname,false);
                }
           }else{
               // Add mode leaves most fields blank. Topology, help document and both renderers get
               // fixed defaults, and autoPlacement and anchored still start from the stored
               // values.
               if(name.startsWith("name")){
                   props[0] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[1] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }
               else if(name.startsWith("label")){
                   props[2] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[3] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }
               else if(name.startsWith("topology")){
                   props[4] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[5] = new GUIElement(name,"textfield","grid,star,ring,flow",false);
                   count+=2;
               }
                else if(name.startsWith("imageName")){
                   props[6] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[7] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }else if(name.startsWith("autoPlacement")){
                   props[8] = new GUIElement("label",NmsClientUtil.GetString(name));
                   GUIElement autoPlacement = new GUIElement("autoPlacement","choice",(String)userProperties.get("autoPlacement"),false);
                   autoPlacement.values = new String[]{"true","false"};
                   props[9] = autoPlacement;
                   count+=2;
               }
                else if(name.startsWith("menuName")){
                   props[10] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[11] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }
               else if(name.startsWith("groupName")){
                   props[12] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[13] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }
               else if(name.startsWith("webNMS")){
                   props[14] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[15] = new GUIElement(name,"textfield","",false);
                   count+=2;
               }
               else if(name.startsWith("helpDoc")){
                   props[16] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[17] = new GUIElement(name,"textfield",NmsClientUtil.getHelpURL("Map_CustomViews_Details"),false);
                  count+=2;
               }
               else if(name.startsWith("mapSymbolRenderer")){
                   props[18] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[19] = new GUIElement(name,"textfield","com.adventnet.nms.mapui.MapSymbolRendererImpl",false);
                   count+=2;
               }
               else if(name.startsWith("mapLinkRenderer")){
                   props[20] = new GUIElement("label",NmsClientUtil.GetString(name));
                   props[21] = new GUIElement(name,"textfield","com.adventnet.nms.mapui.MapLinkRendererImpl",false);
                  count+=2;
               }
                else if(name.startsWith("anchored")){
                   props[22] = new GUIElement("label",NmsClientUtil.GetString(name));
                   GUIElement anchor = new GUIElement("anchored","choice",(String)userProperties.get("anchored"),false);
                   anchor.values = new String[]{"true","false"};
                   props[23] = anchor;
                   count+=2;
               }
               else{
                    leftoutProps[leftoutcount++] = new GUIElement("label",NmsClientUtil.GetString(name));
                    leftoutProps[leftoutcount++] = new GUIElement(name,"textfield","",false);
               }
           }

       }
       //appending the left out props after the known ones
       for(int i=0;i<leftoutcount;i++){
           props[count++] = leftoutProps[i];
       }

       String parentMapName=null;
       // Without an explicit parent, the current map's name is offered as the parent.
       if(parentName!=null){
          parentMapName=parentName;
       }else{
          parentMapName=model.name;
       } 


       if(addMapPanel == null){
	    props[count] = new GUIElement("label",NmsClientUtil.GetString("ParentNode"));
            // The last argument selects the tree mode, "modify" here and "add" below.
            props[count+1] = new GUIElement(NmsClientUtil.GetString("ParentNode"),"treecombo",false,"false","modify",parentMapName);
	    count+=2;
	    props[count] = new GUIElement("label",NmsClientUtil.GetString("Save Changes On Server"));
            props[count+1] = new GUIElement("Save Changes On Server","checkbox","true",true);

       }else{
	    props[count] = new GUIElement("label",NmsClientUtil.GetString("ParentNode"));
            props[count+1] = new GUIElement(NmsClientUtil.GetString("ParentNode"),"treecombo",false,"false","add",parentMapName);
	    count+=2;
	    props[count] = new GUIElement("button",NmsClientUtil.GetString("More ..."),true);
       }

       if(addMapPanel == null){ //means modify properties
               // Edit mode groups its fields into sections. Each inner vector starts with its
               // section title, followed by its elements.
               Vector pvec=new Vector();
               Vector pvec1=new Vector();
               pvec1.addElement(NmsClientUtil.GetString("Map Properties"));
               for(int z=0;z<props.length;z++)
               pvec1.addElement(props[z]);
               pvec.addElement(pvec1);
               Hashtable satValues = model.getMapCriteriaProperties();
               if(satValues != null && satValues.size()>0) {
                   Vector pvecCrit = new Vector();
                   pvecCrit.addElement(NmsClientUtil.GetString("Map Criteria Properties"));
                   // The criteria keys are kept so that PropAction can read their edited values
                   // back by name.
                   criteriaPropsVec = new Vector();
                   for(Enumeration key = satValues.keys(); key.hasMoreElements();) {
                   String value  = (String) key.nextElement();
                   if(value != null)
                   {
                     criteriaPropsVec.addElement(value);
                     pvecCrit.addElement(new GUIElement("label",value));
                     pvecCrit.addElement(new GUIElement(value,"textfield",(String)satValues.get(value),false,"edit"));
                   }
                    }
                   pvec.addElement(pvecCrit);
               }
                       form = new PropForm(NmsClientUtil.GetString("Properties"),pvec,this);
                // helpDoc is taken from the model only when the user properties list it.
                if(userProperties.get("helpDoc") != null && model!=null) {
               form.helpURL = model.helpDoc;
                }
            }
        else{
                 form = new PropForm(NmsClientUtil.GetString("Please Fill In Map Properties"),props,addMapPanel);
                 form.helpURL=NmsClientUtil.getHelpURL("Map_CustomViews_Details");
                 form.okLabel = NmsClientUtil.GetString("Add Map");
            }
        // The prefix applies in both modes, so the help link is resolved against MAPLET_ROOT.
        form.helpURL = MAPLET_ROOT + form.helpURL;
        form.applet = applet;

	return form;
   }


    // Update model and repaint
    void updateModel(){

        // The background image is cleared before the cached model is overwritten.
        emap.basicMap.bgImage = null;
        // Fields are copied onto the cached instance rather than replacing it, so anything holding
        // that cached model sees the new values.
        DefaultMapModel mainModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
        mainModel.name = model.name;
        mainModel.mapTitle = model.mapTitle;
        mainModel.helpDoc = model.helpDoc;
        mainModel.menuName = model.menuName;
        mainModel.backgroundImage = model.backgroundImage;
        mainModel.objectName = model.objectName;
        mainModel.autoPlacement = model.autoPlacement;
        mainModel.newMap = newMap;
        mainModel.userProperties = userProperties;
        mainModel.symbols = model.symbols;
        mainModel.links = model.links;
        mainModel.groups = model.groups;
        mainModel.anchored = model.anchored;
        mainModel.zoomRatio = model.zoomRatio;
        mainModel.zoomFactor = model.zoomFactor;
        mainModel.zoomX = model.zoomX;
        mainModel.zoomY = model.zoomY;
        mainModel.windowWidth = model.windowWidth;
        mainModel.windowHeight = model.windowHeight;
        mainModel.virtualWidth = model.virtualWidth;
        mainModel.virtualHeight = model.virtualHeight;
        mainModel.treeIconFileName = model.treeIconFileName;
        mainModel.parentMapKey = model.parentMapKey;


        boolean layoutchanged = false;
        // mainModel.layout must be non-null here. Only a changed layout string makes setupMap run
        // with true.
        if(mainModel.layout.equals(model.layout)) {
           mainModel.layout = model.layout;
        } else {
           mainModel.layout = model.layout;
           layoutchanged = true;
        }
        // Renderers are swapped only when their class differs, so an existing renderer of the same
        // class keeps its state.
        if(!mainModel.mapSymbolRenderer.getClass().getName().equals(model.mapSymbolRenderer.getClass().getName())){
            mainModel.mapSymbolRenderer = model.mapSymbolRenderer;
        }
        if(!mainModel.mapLinkRenderer.getClass().getName().equals(model.mapLinkRenderer.getClass().getName())){
            mainModel.mapLinkRenderer = model.mapLinkRenderer;
        }
        mainModel.listeners = model.listeners;
        if(layoutchanged)
            setupMap(mainModel,true);
        else
            setupMap(mainModel,false);

    }

    // PropComponent Implementation
    public boolean PropAction(Event evt,Object source){

	    // The layout is captured before setParameter runs, so a change made in the form can be
	    // detected afterwards.
	    String oldLayout = model.layout;

	XMLNode rootNode = (XMLNode) NmsUiAPI.getNmsTree().getModel().getRoot();
	String parentName=null;
	parentName=form.getTextFieldVal(NmsClientUtil.GetString("ParentNode"));


        /*
          The tree name is validated before the map is added.
          If the tree name already exists at the same level, a validation error is shown.
          If no map label is given, the map name is taken as the label and the same check is done.
        */

        String mapLabel=form.getTextFieldVal(NmsClientUtil.GetString("label"));
        String mapName=form.getTextFieldVal(NmsClientUtil.GetString("name"));
        boolean  mapLabelNotSpecified=false;

        // An empty label, or one given as the text "null", counts as no label.
        if(mapLabel==null || mapLabel.equals("")|| mapLabel.equals("null")){
            mapLabelNotSpecified=true; // This flag tells the user that, if no label is specified, the map name is used
            if(mapName!=null){                      // as the label of the map in the tree.
                 // Falls back to the map name without its suffix, so "Network.netmap" gives
                 // "Network". A name without ".netmap", or one that starts with it, leaves the
                 // label as it was.
                 int indexof =mapName.indexOf(".netmap");
                 if(indexof >0){
                    mapLabel=mapName.substring(0,indexof);
                   }
            }
        }

        // A label clash at the chosen level rejects the whole form before any property is applied.
        if(checkTreeName(getXMLNode(rootNode,parentName),mapName,mapLabel)){

         if(mapLabelNotSpecified){
            // This wording also explains that the label was taken from the map name.
            NmsClientUtil.showError(NmsClientUtil.getFrame(this),MessageFormat.format(
                                    NmsClientUtil.GetString(" Invalid map label : map with label {0} already exists at the same level in the tree.")+ " \n"+
				    NmsClientUtil.GetString("Map label property is taken from the map name if no label is specified while \nadding map. Maps with same label can only exists at the different levels in the tree."),new String[]{mapLabel}));
           }
          else{

            NmsClientUtil.showError(NmsClientUtil.getFrame(this),MessageFormat.format(
                                    NmsClientUtil.GetString(" Invalid map label : map with label {0} already exists at the same level in the tree.")+ " \n"+
                                    NmsClientUtil.GetString("Maps with same label can exists at the different levels in the tree."),new String[]{mapLabel}));
         }

          return false;
        }

        // Every known user property is overwritten from the form, including those left empty.
        Enumeration props = userProperties.propertyNames();
        while(props.hasMoreElements()){
           String name = (String)props.nextElement();
           setParameter(name,form.getTextFieldVal(name));
            }

        if(model.layout != null){
            if(!model.layout.equals(oldLayout)) {
               setupMap(model,true);
            }
        }

        // Only the edit form has this checkbox. Unchecked, changes stay local and only the
        // listeners are told.
        if(form.getTextFieldVal("Save Changes On Server").equals("true")){

            Properties us =  getProperties();
    	    String mapKey = (String)us.get("name");
        
            if (criteriaPropsVec != null){
               Properties satValues = new Properties();
               // Criteria values are read back under the names recorded when the form was built.
               for(int k=0; k< criteriaPropsVec.size(); k++){
                   String str = (String)criteriaPropsVec.elementAt(k);
                   if(str != null)
                   satValues.put(str,form.getTextFieldVal(str));
               }
                               
               mapClientInitializer.updateMap(mapKey,us,satValues);
            }else
               mapClientInitializer.updateMap(mapKey,us,null);
            }else{
                model.updateListeners();

            }
         // The form is dropped after a successful apply, so getPropForm must run again before the
         // next PropAction.
         form=null;

         return true;
      }


      /**
       * Applies properties that arrive without a form. Unlike updateModel, anchored and listeners
       * stay as they were on the cached model.
       */
      public boolean ModifyPropAction(Properties pr,boolean saveOnServer){

      Enumeration props = pr.propertyNames();
        while(props.hasMoreElements()){
           String name = (String)props.nextElement();
           setParameter(name,(String)pr.get(name));
       }
           emap.basicMap.bgImage = null;
           DefaultMapModel mainModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(currentMapViewed);
           mainModel.name = model.name;
           mainModel.mapTitle = model.mapTitle;
           mainModel.helpDoc = model.helpDoc;
           mainModel.menuName = model.menuName;
           mainModel.backgroundImage = model.backgroundImage;
           mainModel.objectName = model.objectName;
           mainModel.autoPlacement = model.autoPlacement;
           mainModel.newMap = newMap;
           mainModel.userProperties = userProperties;
           mainModel.symbols = model.symbols;
           mainModel.links = model.links;
           mainModel.groups = model.groups;
           mainModel.zoomRatio = model.zoomRatio;
           mainModel.zoomFactor = model.zoomFactor;
           mainModel.zoomX = model.zoomX;
           mainModel.zoomY = model.zoomY;
           mainModel.windowWidth = model.windowWidth;
           mainModel.windowHeight = model.windowHeight;
           mainModel.virtualWidth = model.virtualWidth;
           mainModel.virtualHeight = model.virtualHeight;
           mainModel.treeIconFileName = model.treeIconFileName;
           mainModel.parentMapKey = model.parentMapKey;


           boolean layoutChanged = false;
           if(mainModel.layout.equals(model.layout)) {
               mainModel.layout = model.layout;
           } else {
               mainModel.layout = model.layout;
               layoutChanged = true;
           }
           if(!mainModel.mapSymbolRenderer.getClass().getName().equals(model.mapSymbolRenderer.getClass().getName())){
               mainModel.mapSymbolRenderer = model.mapSymbolRenderer;
           }
           if(!mainModel.mapLinkRenderer.getClass().getName().equals(model.mapLinkRenderer.getClass().getName())){
               mainModel.mapLinkRenderer = model.mapLinkRenderer;
           }

           if(layoutChanged)
               setupMap(mainModel,true);
       else
               setupMap(mainModel,false);

       if(saveOnServer){
    	   // Server update goes through the "mapdb" object, not updateMap.
    	   mapClientInitializer.setPropertiesOfMapObject("mapdb",pr);
       }
       return true;
      }

    void callRepaint(String mapKey){
        callRepaint(mapKey,false,null,null);
    }
    void callRepaint(String mapKey,boolean setupMap){
        callRepaint(mapKey,setupMap,null,null);
    }
    void callRepaint(String mapKey,boolean setupMap,String radarKey,MapSymbolComponent radarSymbol){

        // Requests for other maps are ignored. The key comparison ignores case.
        if(mapKey != null && mapKey.equalsIgnoreCase(currentMapViewed)) {

            // A full setupMap runs only when the caller asks for it, and listeners are notified
            // either way.
            if(setupMap) {
                setupMap(model,true);
            }
            model.updateListeners();
        }
    }

    void addSymbolsToMap(String key,Vector symbols){
        DefaultMapModel mainModel = (DefaultMapModel)MapClientInitializer.cacheMapTable.get(key);
        // Symbols are added only when the cached model exists and its name equals the key exactly.
        if(mainModel!=null && mainModel.name.equals(key)){
            for(int i=0;i<symbols.size();i++){
                MapSymbolComponent mc = new MapSymbolComponent();
                mc.setProperties((Properties)symbols.elementAt(i));
                // Stops at the first symbol the model rejects. Symbols already added stay, but no
                // repaint follows.
                if(!mainModel.addObject(mc))
                    return;
            }
            // An empty list changes nothing and triggers no repaint.
            if(symbols.size()>0){
                mainModel.repositionObjects = true;
                callRepaint(key,true);
            }
        }
    }

    public void setValues(){
    	updateObjs();


    }

    public void updateObjs(){
       // The buffer is rebuilt before repaint so the repaint shows current objects.
       emap.basicMap.alterBuffer();
       repaint();
    }

  }
