/*
 * Static client-side helper that holds the applet's session state and gives the rest of the client
 * shared services. init(Applet) reads applet parameters into static fields: user and password,
 * locale, status-bar colours, time zone, tree colours and date format. It also loads the severity,
 * map-icon, list-icon, help and panel configuration found relative to the document base. Most
 * other methods read those fields, so init must run first. These methods format dates, show
 * dialogs and status-bar notices, open help pages and URLs, place windows, set cursors on the
 * event thread, clone menus, match wildcard filters, serialize vectors and authenticate against
 * the server over HTTP. Because everything is static, any change to a field is seen by every
 * caller in the client.
 */
package com.adventnet.nms.util;

import com.adventnet.nms.map.common.MapIconDataReader;
import com.adventnet.nms.mapui.ListIcon;
import com.adventnet.nms.mapui.MapSymbolComponent;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.startclient.ClientConnectionException;
import com.adventnet.nms.startclient.MainPanel;
import com.adventnet.nms.startclient.NmsExternalFrame;
import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.startclient.NmsMainFrame;
import com.adventnet.nms.startclient.NmsPanel;
import com.adventnet.security.AuthUtil;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.snmp.mibs.MibOperations;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * Inherits from CommonUtil, whose static NmsFormatter is the shared DateFormat that
 * setTheDateFormat replaces and that formatDate and parseDate fall back on when no pattern is
 * given.
 */
public class NmsClientUtil extends CommonUtil
{

/**
 * Chooses the resource lookup in GetString: true sends keys to NmsUtil, false sends them to
 * PureClientUtils.
 */
public static boolean serverSide=false;
public static String language="";
public static String country="";
public static final int LEFT_OF_LABEL=0;
public static final int RIGHT_OF_LABEL=1;
/**
 * Guards the one-time part of init, so that panel, help, colour and date-format setup runs only on
 * the first init call even if the applet calls init again.
 */
static boolean flag=false;
public static String invokerClass=null;
public static String userName="";
public static String mode="";
public static String passwordKey="";
/**
 * Holds the PASSWORD applet parameter in its URL-encoded, encrypted form; getUserPassword decodes
 * it on demand and changePassword may replace it after a successful change.
 */
private static String passwordString = null;
/**
 * Read by setCursor to decide whether internal frames also get the cursor; init sets it from
 * USE_INTERNALFRAME and keeps true when that parameter is absent.
 */
private static boolean  useIFrame = true;
public static String handle="";
public static String sessionId = null;
public static Applet  applet=null;
static XMLDataReader xmlDataReader;
static Class helpForm;
/**
 * Millisecond count, as text, that the server reports for the start of 1998; adjustDate compares
 * it with the local value for the same instant.
 */
public static String jan1_98;
/**
 * Correction in milliseconds computed by adjustDate and added to every time passed through
 * correctTimeInLong; it stays 0 until adjustDate finds a non-empty jan1_98.
 */
static long dateDiff;
//----------Variables for TimeZone----------
private static TimeZone  timeZone=null;
public static String preferredTimeZone; 
public static String timeZonePreference=null;
private static String beTimeZoneId = "";
private static String feTimeZoneId = "";
/**
 * Raw offset in milliseconds that adjustDate writes into the calendar's zone before building its
 * reference date.
 */
public static int offset=0;
//-------------------------------------------
public static 	String ERROR_COLOR="";
public static	String  INFORMATION_COLOR="";
public static	String  BROADCAST_COLOR="";
//Foreground Color Properties
public static String ERROR_FGCOLOR = "";
public static String INFORMATION_FGCOLOR = "";
public static String BROADCAST_FGCOLOR = "";

public static String CHOICE_FOR_BROADCAST = "";
public static  boolean DEBUG=false;
/**
 * When true, out and err open a fresh dialog per message; when false they append to one reusable
 * InfoDialog or ErrorDialog.
 */
public static boolean SINGLE_ENTRY=true;
public static String USER_NAME="";
private static HelpUserClassInterface helpObj=null;

public static String KEY = "";

/**
*	Relative path to the logical root of application: rooted at ".", default is "."
*/
public static String AIM_ROOT=".";

/**
*	Holds a string describing the current panel being view
*/
public static String panelBeingViewed="";
static boolean notAccepted = true;
static boolean licenseClosed = false;
static  ErrorDialog debugWin =null;

static ErrorDialog errorWin =null;

static InfoDialog infoWin =null;

public static String MIBDIR;
/**
 * MIB module names already loaded; addMIBModule checks it to skip duplicates, and init seeds it
 * with an empty entry.
 */
public static Vector mibFiles = new Vector();

static public boolean forStandAlone = false;
static String lineSep="\n";

public static boolean jdk2 = true;
public static SeverityInfo severityInfo = null;
public static  MapIconDataReader mapIconDataReader=null;
/**
 * Set by init when the WebNMSClient parameter equals "ApplicationClient"; getImage then prefers
 * local image files and printOnConsole also writes to the captured stderr stream.
 */
private static boolean isApplicationClient = false;
/**
 * Document base as text, used by getImage as the prefix it strips to find a local image path.
 */
private static String docBase= null;
public static int countOfNmsPanels=0;
private static Color treeForegroundColor=null;
private static Color treeBackgroundColor=null;
private static Color loadingTreeColor=null;
private static boolean lazyClient=true;
/**
 * Maps each status colour parameter string to its parsed background Color; capacity 3 matches the
 * error, information and broadcast entries init may add.
 */
private static Hashtable statusTextVsColor=new Hashtable(3);
/**
 * Foreground colour per status colour string; init stores white when a background is configured
 * without a matching foreground parameter.
 */
private static Hashtable statusTextVsFGColor=new Hashtable(3);
public static ListIcon listIcon = null;

/**
 * Windows positioned by centerWindow and still open, in placement order; the last one is the
 * anchor for cascading the next window, and MyWindowAdapter removes closed ones.
 */
private static Vector  componentVect=new Vector(10);

/**
 * The stderr stream captured at class load, so printOnConsole can still reach it if System.err is
 * later redirected.
 */
private static PrintStream defaultErrStream;

static
{
	NmsClientUtil.defaultErrStream=System.err;
}

public static MibOperations mibOps = null;
/**
 * Set only by setScreenSize; centerWindow and getLocation read these, so setScreenSize must have
 * been called before any window is centred.
 */
static Point screenCenter;
static Dimension screenSize;

/**
 * Help key to help URL map filled by readHelp from help.conf and read by getHelpURL and
 * showHelpBasedOnKey.
 */
private static Hashtable help = new Hashtable();

/**
 * Panel configuration from NmsPanels.conf: either the root child XMLNodes of an XML file, or the
 * non-comment, non-blank lines of a plain text file.
 */
public static Vector nmsPanelList = new Vector();

/**
 * getChildlessComponents appends leaf components into this Vector, so it must hold a Vector before
 * that method runs.
 */
private static Vector childlessComponents = null;
public static Cursor wait_cursor = new Cursor(Cursor.WAIT_CURSOR);
public static Cursor normal_cursor = new Cursor(Cursor.DEFAULT_CURSOR);
public static Cursor hand_cursor = new Cursor(Cursor.HAND_CURSOR);
/**
 * Custom cursor built once from an image by getWorkingInBackgroundCursor and reused afterwards.
 */
public static Cursor working_bground = null;
public static JButton stop_button = null;
public static NmsWaitDialog waitdialog = null;
/**
 * Makes getFont call setTheFonts only on its first use, so the font parameters are parsed once.
 */
private static boolean firstTimeforFonts = true;
private static Font defaultFont = null;
private static Font menuFont = null;
private static Font dialogFont = null;
private static Font treeFont = null;
private static Font mapFont = null;
private static String imageType = null;

/**
 * Instances created by invokeClass(className, args, load) with load false, keyed by class name, so
 * later calls reuse the same object.
 */
private static Hashtable interfaceTable=new Hashtable(1);

/**
 * Shared state for the recursive cloneMenu: disable forces clones disabled below a disabled menu,
 * and firsttime records whether that disabled menu has been found yet.
 */
private static boolean disable = false;
private static boolean firsttime = true;
private static String clientType = null;

/**
 * Reads every applet parameter the client uses into static fields. The first part runs on every
 * call, and the block guarded by flag runs only once. Config files are fetched through URLs formed
 * by appending "../conf/..." to the document base, so the config directory must sit one level
 * above the applet page.
 */
public static synchronized void init(Applet lApplet) 
{
    if ( (lApplet.getParameter("USER_NAME")) != null) {
        userName = lApplet.getParameter("USER_NAME");
    }
    passwordString = lApplet.getParameter("PASSWORD");

   	Locale locale = null;

	// A locale is built only when both LANGUAGE and COUNTRY are present; otherwise language and
	// country keep their previous values.
	if(lApplet.getParameter("LANGUAGE")!=null && lApplet.getParameter("COUNTRY")!=null) {
	    	locale = new Locale(lApplet.getParameter("LANGUAGE"),lApplet.getParameter("COUNTRY"));
		NmsClientUtil.language= lApplet.getParameter("LANGUAGE");
		NmsClientUtil.country= lApplet.getParameter("COUNTRY");
	}
	// Passes the locale as Locale.toString text, for example "en_US" for language "en" and country
	// "US", so the main applet can load matching resources.
	if(lApplet instanceof NmsMainApplet && locale != null)
   		((NmsMainApplet)lApplet).setParameter("RESOURCE_LOCALE", locale.toString());

    // The empty entry means a later addMIBModule("") finds it in the list and returns without
    // loading anything.
    NmsClientUtil.mibFiles.addElement(""); 
    NmsClientUtil.applet = lApplet;
    // docBase must be set before any getImage call, because getImage uses it as a prefix in
    // application-client mode.
    NmsClientUtil.docBase = lApplet.getDocumentBase().toString();
    String nmsClient=NmsClientUtil.applet.getParameter("WebNMSClient");
    if(nmsClient!=null && nmsClient.equals("ApplicationClient"))
    {
    	NmsClientUtil.isApplicationClient = true;
    	defaultErrStream = System.err;
    }
    createSeverityInfo(NmsClientUtil.applet.getDocumentBase() + "../conf/SeverityInfo.conf");
    readMapIconData();
    
	NmsClientUtil.ERROR_COLOR= NmsClientUtil.applet.getParameter("ERROR_COLOR");
	if(NmsClientUtil.ERROR_COLOR!=null){
		// The raw parameter string is both the key and the source of the Color, so
		// showStatusOnLabel(msg, ERROR_COLOR) finds its colours by string equality.
		statusTextVsColor.put(NmsClientUtil.ERROR_COLOR,getColorFromRGBValue(NmsClientUtil.ERROR_COLOR));		
	}
	NmsClientUtil.INFORMATION_COLOR= NmsClientUtil.applet.getParameter("INFORMATION_COLOR");
	if(NmsClientUtil.INFORMATION_COLOR!=null){
		statusTextVsColor.put(NmsClientUtil.INFORMATION_COLOR,getColorFromRGBValue(NmsClientUtil.INFORMATION_COLOR));					
	}
	NmsClientUtil.BROADCAST_COLOR= NmsClientUtil.applet.getParameter("BROADCAST_COLOR");
	if(NmsClientUtil.BROADCAST_COLOR!=null){
		statusTextVsColor.put(NmsClientUtil.BROADCAST_COLOR,getColorFromRGBValue(NmsClientUtil.BROADCAST_COLOR));					
	}
	
	NmsClientUtil.ERROR_FGCOLOR = NmsClientUtil.applet.getParameter("ERROR_FGCOLOR");	
	// The foreground is stored only when a background key exists, because the map is keyed by the
	// background string; a missing foreground falls back to white.
	if(NmsClientUtil.ERROR_FGCOLOR!=null && NmsClientUtil.ERROR_COLOR!=null){
		statusTextVsFGColor.put(NmsClientUtil.ERROR_COLOR,getColorFromRGBValue(NmsClientUtil.ERROR_FGCOLOR));				
	}
	else if(NmsClientUtil.ERROR_COLOR!=null)
		statusTextVsFGColor.put(NmsClientUtil.ERROR_COLOR,Color.white);
	
	NmsClientUtil.INFORMATION_FGCOLOR = NmsClientUtil.applet.getParameter("INFORMATION_FGCOLOR");
	if(NmsClientUtil.INFORMATION_FGCOLOR!=null && NmsClientUtil.INFORMATION_COLOR!=null){
		statusTextVsFGColor.put(NmsClientUtil.INFORMATION_COLOR,getColorFromRGBValue(NmsClientUtil.INFORMATION_FGCOLOR));		
	}
	else if(NmsClientUtil.INFORMATION_COLOR!=null)
		statusTextVsFGColor.put(NmsClientUtil.INFORMATION_COLOR,Color.white);
	
	NmsClientUtil.BROADCAST_FGCOLOR = NmsClientUtil.applet.getParameter("BROADCAST_FGCOLOR");
	if(NmsClientUtil.BROADCAST_FGCOLOR!=null && NmsClientUtil.BROADCAST_COLOR!=null){
		statusTextVsFGColor.put(NmsClientUtil.BROADCAST_COLOR,getColorFromRGBValue(NmsClientUtil.BROADCAST_FGCOLOR));		
	}
	else if(NmsClientUtil.BROADCAST_COLOR!=null)
		statusTextVsFGColor.put(NmsClientUtil.BROADCAST_COLOR,Color.white);
	
	if(NmsClientUtil.applet.getParameter("CHOICE_FOR_BROADCAST")!=null)
	NmsClientUtil.CHOICE_FOR_BROADCAST= NmsClientUtil.applet.getParameter("CHOICE_FOR_BROADCAST");
	
	// The trailing slash is added here because addMIBModule joins MIBDIR and the file name
	// directly.
	if(NmsClientUtil.applet.getParameter("MIBS_DIR")!=null)
		NmsClientUtil.MIBDIR = NmsClientUtil.applet.getParameter("MIBS_DIR").trim()+"/";
		
	//--------Reading the TimeZoneParameters  --------
	beTimeZoneId=NmsClientUtil.applet.getParameter("BE_TIMEZONE_ID");
	feTimeZoneId=NmsClientUtil.applet.getParameter("FE_TIMEZONE_ID");
	NmsClientUtil.timeZonePreference=NmsClientUtil.applet.getParameter("TIMEZONE_PREFERENCE");
	// When the preference parameter equals the empty string the back-end zone id is used; a null
	// or any other value takes the JVM default zone. The chosen zone id is kept in
	// preferredTimeZone.
	try
	{
		if("".equalsIgnoreCase(timeZonePreference))
		{
			timeZone=TimeZone.getTimeZone(beTimeZoneId);
			preferredTimeZone=beTimeZoneId;
		}
		else if("".equalsIgnoreCase(timeZonePreference))
		{
			timeZone=TimeZone.getTimeZone(feTimeZoneId);
			preferredTimeZone=feTimeZoneId;
		}
		else
		{
			timeZone=TimeZone.getDefault();
			preferredTimeZone=timeZone.getID();
		}
	}
	catch (NumberFormatException ex)
	{
		System.err.println(GetString("Exception in converting the timeZone parameter in NmsClientUtil" )); 
	}
	//-----------------------------------------

	if(!flag) 
	{
		flag=true;
		
		try{
			readNmsPanels();
		}catch(IOException ex){
			System.err.println(GetString("Error in reading NmsPanels.conf"));
		}

		// readHelp must run before the reflective lookup below, because it sets invokerClass from
		// the HELP_INVOKER element of help.conf.
		readHelp();

		// If invokerClass is null, unknown or not a HelpUserClassInterface, the exception is
		// caught and HelpUserClassImpl is used, so helpObj is non-null after this block.
		try{
			helpForm=Class.forName(NmsClientUtil.invokerClass);
			helpObj=(HelpUserClassInterface)helpForm.newInstance();
		}
		catch(Exception ex)
		{
			System.out.println(GetString("Unable to instantiate")+NmsClientUtil.invokerClass);
			helpObj=new HelpUserClassImpl();
		}
		// A substring test on java.version: "1.2.2" gives true and "1.3.1" gives false.
		if(System.getProperty("java.version").indexOf("1.2") != -1){
			NmsClientUtil.jdk2=true;
		}else{
			NmsClientUtil.jdk2=false;
		}
		
		if(NmsClientUtil.applet.getParameter("TREE_FOREGROUND_COLOR")!=null){
			// Colour type 1 makes parseAndGiveTheColor fall back to blue (0,0,255) on bad input,
			// the same value as the default branch.
			treeForegroundColor = parseAndGiveTheColor(NmsClientUtil.applet.getParameter("TREE_FOREGROUND_COLOR"),1);
		}else{
			treeForegroundColor= new Color(0,0,255);
		}
		
		String LoadingColorParam = NmsClientUtil.applet.getParameter("LOADING_TREE_FGCOLOR");
		if(LoadingColorParam!=null){
			loadingTreeColor = parseAndGiveTheColor(LoadingColorParam,1);
		}else{
			loadingTreeColor= new Color(0,0,255);
		}
		
		String lazyClientParam = NmsClientUtil.applet.getParameter("LOAD_CLIENT_LAZILY");
		// Only an explicit "false", case ignored, turns lazy loading off; any other value or
		// absence keeps it on.
		if(lazyClientParam != null && lazyClientParam.equalsIgnoreCase("false")){
			lazyClient=false;
		}
		
		if(NmsClientUtil.applet.getParameter("TREE_BACKGROUND_COLOR") != null){
			// Colour type 2 falls back to white, matching the default tree background used when
			// the parameter is absent.
			treeBackgroundColor = parseAndGiveTheColor(NmsClientUtil.applet.getParameter("TREE_BACKGROUND_COLOR"),2);
		}else{
			treeBackgroundColor= new Color(255,255,255);
		}
		createListIcon();
		// setTheDateFormat replaces CommonUtil.NmsFormatter, so dates formatted before init
		// finishes use the inherited formatter.
		setTheDateFormat();
		String str = applet.getParameter("USE_INTERNALFRAME");
		if ( str != null ) {
		    if (str.equalsIgnoreCase("true")) {
		        useIFrame = true;
		    }
		    else {
		        useIFrame = false;
		    }
		}
	}
}
/**
 * Builds the list icon data from the text of conf/listIcon.data; a failed read passes an empty
 * string to ListIcon.
 */
private static void createListIcon()
{
	String content=getSyncFile("conf/listIcon.data");
	listIcon = new ListIcon(content);
}
/**
 * Reads a text file located at the document base plus "../" and the given path, joining lines with
 * "\n". It returns "" when the URL cannot be opened, and returns whatever was read so far if
 * reading fails partway.
 */
private static String getSyncFile(String filePath) 
{
	String content="";
	try
	{
	InputStream in = (new URL(applet.getDocumentBase() + "../"+filePath)).openStream();
	if (in != null)
	{
		BufferedReader bin = new BufferedReader(new InputStreamReader(in));
		String innerContent;
		StringBuffer  strBuffer=new  StringBuffer();
		try
		{
			while((innerContent = bin.readLine()) != null)
				strBuffer.append(innerContent+"\n");
		}
		catch (Exception ex)
		{
			System.err.println(NmsUtil.GetString("Cannot read file")+filePath);
		}
			content=strBuffer.toString();
		}
	}
	catch (Exception ex)
	{
		System.err.println(GetString("Exception in reading file: ")+filePath+"\n"+ex);
	}
	return content;
}
/**
 * Builds 1 January 1998 00:00:00 in the local calendar, with offset as the zone's raw offset, and
 * sets dateDiff to that local time minus the server's value. For example, a local value 1000 ms
 * above the server's gives dateDiff 1000. A null jan1_98 returns at once and an empty one leaves
 * dateDiff unchanged.
 */
static void adjustDate()
{
	if (jan1_98 == null) return;
	Calendar calendar = Calendar.getInstance();
	calendar.set(1998,0,1,0,0,0);
	calendar.getTimeZone().setRawOffset(offset);
	Date JAN1_98 = calendar.getTime();

	if (!jan1_98.equals("")) 
		{
			long defaultDate = Long.parseLong(jan1_98);
			dateDiff = JAN1_98.getTime()-defaultDate;
		}	
}

/**
 * Shifts a server timestamp by dateDiff; with dateDiff 1000, an input of 5000 returns 6000.
 */
public static long correctTimeInLong(long date)
{
	return ((dateDiff + date));
}

/**
 * URL-decodes the stored PASSWORD parameter and decrypts it with AuthUtil; returns null when the
 * applet supplied no PASSWORD.
 */
public static String getUserPassword()	
    {
		if ( passwordString != null) {
		    return AuthUtil.decryptString(
		        URLDecoder.decode(passwordString),"");
		}
		return null;
		
	}
/**
* Date patterns follow SimpleDateFormat,
*eg. yyyy for 2000, dd for day of the month and MM for month
*
*/
public static String formatDate(long receivedTime)
        {
               
                return (formatDate(receivedTime, null));
        }

        public static String formatDate(long receivedTime, String pattern)
        {
               
              	Date date=new Date(receivedTime);
                if(date==null)
                        return GetString("Invalid Date");
                DateFormat formatter=null;
              
                if(pattern==null)
                        formatter=CommonUtil.NmsFormatter;
                else
                        formatter=new SimpleDateFormat(pattern);
                        
    	         // setTimeZone on the shared CommonUtil.NmsFormatter changes that object for every
    	         // later user, not only this call.
    	         if(timeZone!=null)
    	                formatter.setTimeZone(timeZone);
                return formatter.format(date);
        }

        public static Date parseDate(String refDate) throws ParseException
        {
                return (parseDate(refDate, null));
        }

        /**
         * Parses with the same formatter choice and zone as formatDate, so text from formatDate
         * parses back with the same pattern; unparseable text throws ParseException to the caller.
         */
        public static Date parseDate(String refDate, String pattern) throws ParseException
        {
                DateFormat formatter=null;
                if(pattern==null)
                        formatter=CommonUtil.NmsFormatter;
                else
                        formatter=new SimpleDateFormat(pattern);
                       
        	  if(timeZone!=null)
    	                formatter.setTimeZone(timeZone);
                return formatter.parse(refDate);
        }

	/**
	 * Prints to stderr only while DEBUG is true.
	 */
	public static synchronized void dbg(String message) 
	{
		if ( DEBUG == false ) return;

		System.err.println(message);
	}

	public static synchronized void out(String message) 
	{
		out(null,message);
	}

	/**
	 * With SINGLE_ENTRY each message gets its own status dialog over the given frame or the main
	 * frame; otherwise messages accumulate in one InfoDialog, which is created on first use and
	 * re-centred and shown each time.
	 */
	public static synchronized void out(JFrame winObj, String message) 
	{
		if ( SINGLE_ENTRY == true ) {
		    if(winObj==null)
                        	winObj=NmsClientUtil.getParentFrame();
			showInfo(winObj,message);
			return;
		}

		if (infoWin == null ) {
			infoWin = new InfoDialog();
		}		
		infoWin.add(message);
		centerWindow(infoWin.statusWin);
		infoWin.statusWin.setVisible(true);
	}

	public static synchronized void err(String message) 
	{
		err(null,message);
	}

	/**
	 * Same dispatch as out but for errors: a separate dialog per message through showError, or one
	 * reusable ErrorDialog collecting messages.
	 */
	public static synchronized void err(JFrame winObj, String message) 
	{
		if ( SINGLE_ENTRY == true ) {
		    if(winObj==null)
		    winObj=NmsClientUtil.getParentFrame();
		    showError(winObj,message);
		    return;
		}

		if (errorWin == null ) {
			errorWin = new ErrorDialog();
		}		
		errorWin.add(message);
		centerWindow(errorWin);
		errorWin.setVisible(true);
	}

    public static Vector getMibFiles() {
	return mibFiles;
    }

    public static String getMIBDIR(){
	return MIBDIR;
    }

    public static MibOperations getMibOperations(){
	return mibOps;
    }

    public static String getAIM_ROOT(){
	return AIM_ROOT;
    }

    public static void setAIM_ROOT(String newVal){
	AIM_ROOT = newVal;
    }

    public static boolean getDEBUG(){
	return DEBUG;
    }

    public static void setDEBUG(boolean newVal){
	DEBUG = newVal;
    }

    public static synchronized void showError(String listMessage)
    {
		showError(null,listMessage);
    }
    
    /**
     * Without an applet, for example on the server side, the message goes to stderr only;
     * otherwise a non-modal error dialog opens over the given frame or the main frame.
     */
    public static synchronized void showError(JFrame frameObj, String listMessage)
    {
		if (applet == null)
		{
			System.err.println(listMessage);
			return;
		}
		String title = GetString(GetString("AdventNet"))+" "+GetString("Error Message");
		if(frameObj==null)
			frameObj=NmsClientUtil.getParentFrame();
		JDialog dlg = new JOptionPane(listMessage,JOptionPane.ERROR_MESSAGE).createDialog(frameObj,title);
		dlg.setModal(false);
		dlg.setVisible(true);
    }
    
    public static synchronized void showStatusOnLabel(String listMessage)
    {
		showStatusOnLabel(listMessage,NmsClientUtil.INFORMATION_COLOR);
    }
    
    /**
     * Maps the colour string to a status type before notifying observers: 3 for ERROR_COLOR (with
     * a beep), 1 for BROADCAST_COLOR, 0 for any other non-null string and -1 for null. ERROR_COLOR
     * is checked first, so it wins if two parameters share a value. Colours come from the maps
     * keyed by that string, so an unconfigured string sends null colours.
     */
    public static synchronized void showStatusOnLabel(String listMessage, String instanceColor)
    {
    	int type = -1;
    	HashMap hm = new HashMap();
    	if(instanceColor!=null){
	    	if(instanceColor.equals(NmsClientUtil.ERROR_COLOR)){
	       		type = 3;
	       		java.awt.Toolkit toolkit = Toolkit.getDefaultToolkit();
	        	toolkit.beep();
    		}
    		else if(instanceColor.equals(NmsClientUtil.BROADCAST_COLOR)){
    			type = 1;
    		}
    		else
    			type = 0;
    		Color bgcolor = (Color)statusTextVsColor.get(instanceColor);
    		Color fgcolor = (Color)statusTextVsFGColor.get(instanceColor);
    		hm.put("BG_COLOR",bgcolor);
    		hm.put("FG_COLOR",fgcolor);
        }
    	NmsUiAPI.notifyStatusObserver(listMessage,type,hm);
    }
    
    /**
     * Sends caller-chosen colours under the same BG_COLOR and FG_COLOR keys, without a type or a
     * beep.
     */
    public static synchronized void showStatusOnLabel(String listMessage, Color bgColor,Color fgColor)
    {
    	HashMap hm = new HashMap();
    	hm.put("BG_COLOR",bgColor);
    	hm.put("FG_COLOR",fgColor);
    	NmsUiAPI.notifyStatusObserver(listMessage,hm);
    }
    
  	public static void showStatusOnLabel(Component comp,String msg,int instanceSeverity, int id)
	{
		NmsUiAPI.notifyStatusObserver(comp,msg,instanceSeverity,id);
	}	
    
    public static void showStatusOnLabel(Component comp,int instanceSeverity, int id)
	{
		NmsUiAPI.notifyStatusObserver(comp,instanceSeverity,id);
	}	
    
    public static void showStatusOnLabel(Component comp,String msg,int instanceSeverity, int id, HashMap prop)
	{
		NmsUiAPI.notifyStatusObserver(comp,msg,instanceSeverity,id,prop);
	}	
    
    /**
     * Delegates to the main panel, so the main frame must already exist; getMainPanel returns null
     * otherwise.
     */
    public static void addComponentToStatusBar(JComponent comp, int tabId,int pos)
    {
    	getMainPanel().addComponentToStatusBar(comp,tabId,pos);
    }
    public static boolean removeComponentFromStatusBar(int id){
    	return (getMainPanel()).removeComponentFromStatusBar(id);
    }
    public static synchronized void showInfo(String listMessage)
    {
		showInfo(null,listMessage);
    }
    /**
     * The message is passed through GetString first, so a resource key is shown in its localized
     * form; the dialog is 400 by 200 pixels and centred.
     */
    public static synchronized void showInfo(JFrame frameObj, String listMessage)
    {
    	if(frameObj==null)
			frameObj=NmsClientUtil.getParentFrame();
		ErrorDialog errorDlg = new ErrorDialog(frameObj);
		errorDlg.setTitle(GetString("AdventNet")+" "+GetString("Status Message"));
		errorDlg.setSize(400,200);
		errorDlg.add(GetString(listMessage));
		centerWindow(errorDlg);
		errorDlg.setVisible(true);
    }

    /**
     * Loads MIBDIR plus the file name through mibOps and records the name only after the load
     * succeeds. A failing module is tried again on the next call, and its exception text is shown
     * through err.
     */
    public static synchronized void addMIBModule(String fileName){
	if (fileName == null) return;
	try{
	    if (mibFiles.contains(fileName)) return;

	    System.err.println(GetString("Loading MIB file: ")+fileName+" \n");
	    String refName = MIBDIR+fileName;
	    String createdRefName = new String(refName);
	    NmsClientUtil.mibOps.loadMibModule(createdRefName);
	    System.err.println(GetString("Done with ")+fileName);
	    mibFiles.addElement(fileName);
	}catch(Exception ex){
	    err(null,ex.toString());
	}
    }

	/**
	 * Strips one leading "../" and escapes spaces before passing the URL to the help handler; for
	 * example "../help/a b.html" becomes "help/a%20b.html".
	 */
	public static void showHelp (String URLString){
		if ( URLString.startsWith("../")) {
			URLString = URLString.substring(3);
		}
		URLString = encode(URLString);
		if(helpObj!=null)
			helpObj.showHelpURL(null,URLString);
	}

	public static void showHelp(String key, String aimRef) 
	{
		aimRef = encode(aimRef);
		if(helpObj!=null)
			helpObj.showHelpURL(key,aimRef);
	}

	/**
	 * Looks up the URL registered under the key in help.conf; an unknown key sends a null URL,
	 * because encode passes null through.
	 */
	public static void showHelpBasedOnKey(String key)
	{
		String help=NmsClientUtil.getHelpURL(key);
		help = encode(help);
		if(helpObj!=null)
			helpObj.showHelpURL(key,help);
	}

	/**
	 * Resolves the URL against the document base of the applet that contains the component, or of
	 * the static applet when none does. It then asks the browser to open it in a new "_blank"
	 * window. The error branch is reached only when no static applet is set.
	 */
	public static void showURLInNW(Component comp, String URLval)
	{
		URLval = encode(URLval);
		try
		{
			Applet parentApplet=getAppletParent(comp);
			if(parentApplet==null)
				parentApplet = NmsClientUtil.applet;
			if(NmsClientUtil.applet == null && parentApplet==null) {
				err(null,GetString("Show Document Error. Cannot get Applet.Doc:")+URLval);
				return;
			}

			URL url = new URL(parentApplet.getDocumentBase(),URLval);
			AppletContext context = null;
			context = parentApplet.getAppletContext();
			context.showDocument(url,"_blank");
		}
		catch (MalformedURLException malf)
		{
			System.err.println(GetString("Cannot open new document:")+malf);
		}
	}

	/**
	 * Escapes only spaces, as "%20". len grows by 2 per replacement because the buffer grows by
	 * two characters, so the loop still reaches the end. For example "a b c" becomes "a%20b%20c".
	 */
	private static String encode(String url)
	{
		if(url != null){
		StringBuffer sb;
		int len = url.length();
		sb = new StringBuffer(url);
		for(int i=0;i<len;i++){
			if(sb.charAt(i) == ' '){
				sb.replace(i,i+1,"%20");
				len = len + 2;
			}
		}
		url = sb.toString();
		}
		return url;
	}

	
	/**
	 * Same resolution as showURLInNW, but targets the browser frame named "Main Page" so repeated
	 * calls reuse one window.
	 */
	public static void showURLInMainPage(Component comp, String URLval)
	{
		try
		{
					
			URLval = encode(URLval);
			
			Applet parentApplet=getAppletParent(comp);
			if(parentApplet==null)
				parentApplet = NmsClientUtil.applet;

			if(NmsClientUtil.applet == null && parentApplet==null) {
				err(null,GetString("Show Document Error. Cannot get Applet.Doc:")+URLval);
				return;
			}
			URL url = new URL(parentApplet.getDocumentBase(),URLval);
			
			AppletContext context = null;
			context = parentApplet.getAppletContext();
			context.showDocument(url,"Main Page");
		}
		catch (MalformedURLException malf)
		{
			System.err.println(GetString("Cannot open new document:")+malf);
		}
	}

	/**
	 * Walks up the parent chain for at most 21 ancestors, the guard against long or cyclic chains,
	 * and returns the first Applet found or null. A null component or one that is itself an Applet
	 * is returned as is.
	 */
	public static Applet getAppletParent(Component comp)
	{
		Applet parentApplet=null;
		if(comp==null || comp instanceof Applet)
			return (Applet)comp;
		Component tempComp=comp.getParent();
		int maxCount=20; // some random number to avoid hanging
		int count=0;
		while(true)
		{
			if(tempComp instanceof Applet)
				break;
			if(count++ == maxCount)
				break;
			if(tempComp==null)
				break;
			tempComp=tempComp.getParent();
		}
		if(tempComp instanceof Applet)
			parentApplet=(Applet)tempComp;
		return parentApplet;
	}

	/**
	 * Stores the screen size and its midpoint; for 1024x768 the centre is (512,384), which
	 * getLocation uses for placement.
	 */
	public static void setScreenSize(Dimension dim){
	    screenCenter = new Point(dim.width/2, dim.height/2);
	    NmsClientUtil.screenSize = dim;
	}

	public static Dimension getScreenSize(){
	    return screenSize;
	}

	/**
	 * The first tracked window is centred. Later windows cascade 20 pixels right and down from the
	 * last tracked window when they share its width or height and still fit on screen; otherwise
	 * they are centred. Each call registers the window again through addListener.
	 */
	public static void centerWindow(Component win){
	    int height,width, compWidth,compHeight;
	    Point loc;
	    if(win==null)
		    return;
	    if(componentVect.size()==0){
		    addListener(win);
		    win.setLocation(getLocation(win));
	    }
	    else{
		    Dimension dim=getScreenSize();
		    height=dim.height;
		    width=dim.width;

		    compWidth=win.getWidth();
		    compHeight=win.getHeight();

		    Component comp=(Component)componentVect.lastElement();
		    loc=comp.getLocation();
		    loc.translate(20,20);

		    addListener(win);

		    if((compHeight==comp.getHeight() || compWidth==comp.getWidth())
			&& ((loc.x+compWidth)<=width && (loc.y+compHeight)<=height))
			    win.setLocation(loc);
		    else
			    win.setLocation(getLocation(win));
	    }
	}

	/**
	 * Centres the component on screenCenter, 50 pixels above true centre and clamped at 0. A
	 * 400x200 window on a 1024x768 screen lands at (312,234).
	 */
	private static Point getLocation(Component comp){
	    int x =((int)screenCenter.getX() - comp.getSize().width/2);
	    int y =((int)screenCenter.getY() - comp.getSize().height/2-50);
	    if(x < 0 ) x = 0;
	    if(y < 0 ) y = 0;
	    return (new Point(x,y));
	}
	/**
	 * Resolves the component to its window, attaches a close listener and records the window for
	 * cascading; a component with no window ancestor is not tracked.
	 */
	private static void addListener(Component comp){
	    Component window=null;
	    if(comp instanceof Window)
		    window=comp;
	    else
		    window = SwingUtilities.windowForComponent(comp);
	    if(window==null)
		    return;
	    ((Window)window).addWindowListener(new MyWindowAdapter());
	    componentVect.addElement(window);
	}
	/**
	 * Removes a window from componentVect on both closing and closed events; the second removal
	 * finds nothing and does nothing.
	 */
	static class MyWindowAdapter extends WindowAdapter{
	    public void windowClosed(WindowEvent we){
		    Object obj=we.getSource();
		    componentVect.remove(obj);
	    }
	    public void windowClosing(WindowEvent we){
		    Object obj=we.getSource();
		    componentVect.remove(obj);
	    }
	}
	
	/**
	 * Returns null for a null key; otherwise the lookup source depends on serverSide.
	 */
	public static String GetString(String key)
	{
		String temp=null;
		if(key!=null)
		{
			if(serverSide)
				temp=NmsUtil.GetString(key);
			else
				temp=PureClientUtils.GetString(key);
		}
		return temp;
	}

	/**
	 * Localizes the key, then appends the upper-cased mnemonic through shortcut when the text
	 * lacks that letter.
	 */
	public static String GetString(String key, char c)
	{
		char mnemonic = Character.toUpperCase(c);
		return shortcut(GetString(key),mnemonic);
	}

	/**
	 * Leaves the text unchanged when the mnemonic is not a letter or digit or already appears in
	 * either case. Otherwise it inserts "(M)" before any trailing dots and spaces, for example
	 * "Open..." with 'X' becomes "Open(X)...". validateMenuText removes this marker again.
	 */
	public static String shortcut(String str, char mnemonic)
	{
		if(!Character.isLetterOrDigit(mnemonic)) return str;
		if(str.indexOf(Character.toUpperCase(mnemonic))!=-1) return str;
		if(str.indexOf(Character.toLowerCase(mnemonic))!=-1) return str;
		String suffix="";
		while(true)
		{
			if(str.endsWith("."))
				suffix+= ".";
			else if(str.endsWith(" "))
				suffix+= " ";
			else
				return str+"("+mnemonic+")"+suffix;
			str=str.substring(0,str.length()-1);
		}
	}
	// ------------ End of I10N methods ---------------------//
	private static void setTheDateFormat(){
		SimpleDateFormat NmsFormatter = null;
		String dateFormat = NmsClientUtil.applet.getParameter("DATE_FORMAT");
		if ( ( dateFormat == null) || ( dateFormat.equals("") ) ) {
			System.err.println(GetString("You can avail yourself of the DATE_FORMAT variable present in WebNMS/conf/clientparameters.conf file to specify the format of dates. "));
			System.err.println(GetString(" Using the default format : MMM dd,yyyy hh:mm:ss a "));
			return;
		}
		try {
			NmsFormatter = new SimpleDateFormat(dateFormat);
			String str=NmsFormatter.format(new Date());
		}catch ( IllegalArgumentException e ) {
			NmsFormatter = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss a");
			System.err.println(GetString(" DATE_FORMAT specified is unacceptable. "));
			System.err.println(GetString(" Using the format : MMM dd,yyyy hh:mm:ss a "));
		}
		CommonUtil.NmsFormatter = NmsFormatter;
	}
	/**
	 * Parses help.conf as XML and looks only at element nodes (type 1) under the root.
	 * HELP_INVOKER supplies invokerClass from its ClassName attribute; every other element
	 * contributes its element children's key and value attributes to the help map. A failure stops
	 * reading and keeps entries already added.
	 */
	public static void readHelp(){
		String docBase = NmsClientUtil.applet.getDocumentBase()+"../conf/help.conf";
		try{
			xmlDataReader = new XMLDataReader(docBase);
			Vector xmlvector = xmlDataReader.getRootChildNodes(false);
			for(int i=0;i<xmlvector.size();i++){
				if(((XMLNode)xmlvector.elementAt(i)).getNodeType() == 1){
					if(!((XMLNode)xmlvector.elementAt(i)).getNodeName().equals("HELP_INVOKER")){
						Vector xmlvector1 = ((XMLNode)xmlvector.elementAt(i)).getChildNodes();
						for(int j=0;j<xmlvector1.size();j++){
							if(((XMLNode)xmlvector1.elementAt(j)).getNodeType() == 1){
								Hashtable atts = ((XMLNode)xmlvector1.elementAt(j)).getAttributeList();
								String key = (String)atts.get("key");
								String value = (String)atts.get("value");
								help.put(key,value);
							}
						}
					}else{
						NmsClientUtil.invokerClass = (String)((XMLNode)xmlvector.elementAt(i)).getAttribute("ClassName");
					}
				}
			}
		}
		catch (Exception ex){
			System.out.println(GetString("Error while trying to read help.conf"));
			ex.printStackTrace();
		}
	}
	public static String getHelpURL(String key){
		return (String)help.get(key);
	}
	public static Enumeration getHelpKeys(){
		return help.keys();
	}
	public static Enumeration getHelpValues(){
		return help.elements();
	}
	/**
	 * Opens users/<userName>/NmsPanels.conf relative to the document base and falls back to
	 * conf/NmsPanels.conf when that fails or does not return HTTP 200. XML content replaces
	 * nmsPanelList with the root child nodes and sets countOfNmsPanels. Plain text appends each
	 * trimmed line that is not blank and does not start with "#".
	 */
	public static void readNmsPanels()throws IOException
	{
		InputStream in=null;
		HttpURLConnection urlCon=null;
    URL url = new URL(NmsClientUtil.applet.getDocumentBase(),"../users/"+userName+"/NmsPanels.conf");
    try{
			in = url.openStream();
			urlCon = (HttpURLConnection)url.openConnection();
		}catch(Exception ex){}	
		
		try{
	    // in stays null when openStream threw, so the short-circuit avoids touching urlCon and
	    // moves to the shared conf copy.
	    if(in==null || urlCon.getResponseCode()!=HttpURLConnection.HTTP_OK){
				url = new URL(NmsClientUtil.applet.getDocumentBase(),"../conf/NmsPanels.conf");
		    urlCon = (HttpURLConnection)url.openConnection();
			  in = url.openStream();
			}
		}catch(Exception ex){}
		
		if(in!=null && urlCon.getResponseCode()==HttpURLConnection.HTTP_OK){
      BufferedReader br;
			br = new BufferedReader(new InputStreamReader(in));
	    String str;
			try{
	    	// Skips leading blank lines so the XML test below sees the first line with content.
	    	str = br.readLine();
	      while(str!=null){
        	if((str=str.trim()).equals(""))
          	str = br.readLine();
          else
          	break;
	      }
	      if(str!=null && str.startsWith("<?xml")){
	      	try{
        		// The reader has already consumed the prolog, so the stream is reopened and
        		// XMLDataReader parses the file from its start.
        		br.close(); br=null;
      		}catch(Exception ex){}
			    in = url.openStream();
					XMLDataReader xmlDataReader = new XMLDataReader(in);
			    Vector xmlvector = xmlDataReader.getRootChildNodes(false);
			    countOfNmsPanels=xmlvector.size();
					nmsPanelList=xmlvector;
					return;
	      }
	      while(str!=null){
        	str = str.trim();
					if(str.startsWith("#")){
						str = br.readLine();
						continue;
					}
					if(str.equals("")){
						str = br.readLine();
					  continue;
					}
	        nmsPanelList.addElement(str.trim());
				  str = br.readLine();
				}
    	}catch(IOException ie){System.err.println(GetString("Fatal Error : Cannot Open File ")+url+" "+ie);ie.printStackTrace();}
		}else
			System.out.println(" The File NmsPanels.conf is not present either under conf/ or users/"+userName);
	}

	public static String getPasswordKey()
	{
		return passwordKey;
	}	
	
	public static String getUserName()
	{
		return userName;
	}
	public static String getHandle()
	{
		return handle;
	}
	/**
	 * Splits the comma-separated realm held in mode; "Admin,Operators" gives a two-element Vector.
	 */
	public static Vector getAllGroupsOfUser()
	{
		StringTokenizer tok = new StringTokenizer(mode,",");
		Vector vec= new Vector();
		while(tok.hasMoreTokens()){
			vec.add(tok.nextToken());
		}
		return vec;
	}
	public static String getUserRealm()
	{
		return mode;
	}
	
	/**
	 * The Admin realm gets the password back unchanged; any other realm gets the decimal text of
	 * getIntHash with the seed given here.
	 */
	public static String verifyPassword(String password)
	{
		if(mode.equals("Admin"))
			return password;
		return new Integer(getIntHash(password,831178)).toString();
	}
	
	/**
	 * Skips whitespace and, for each other character, XORs its code into the result and shifts
	 * left by 2. "ab" gives (0^97)<<2 = 388, then (388^98)<<2 = 1944, before the final mix with
	 * result<<6 and the seed. High bits shift out on long input.
	 */
	public static int getIntHash(String msg,int seed) {
		int result=0;
		for(int i=0;i<msg.length();i++) {
			if(Character.isWhitespace(msg.charAt(i)))
				continue;
			result=(result ^ ((int)msg.charAt(i)))<<2;
		}
		return result^(result<<6)^seed; 	
	}
		
	/**
	 * Writes the vector with Java serialization into a byte array; returns null if writing fails,
	 * for example on an element that is not Serializable.
	 */
	public static byte[] serializeVector(Vector vector) 
	{
    	
		byte[] arr=null;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream objOut;
	        objOut = new ObjectOutputStream(byteOut);
        	objOut.writeObject(vector);
		    arr = byteOut.toByteArray();
			byteOut.reset();
			byteOut.close();
		}
		catch(Exception e)
		{
			System.err.println(GetString("Error encoding vector: ")+e);
			e.printStackTrace();
			return null;
		}
		return arr;
	}
	/**
	 * Reads back a Vector written by serializeVector; any failure, including null input or a
	 * different stored type, yields an empty Vector rather than null.
	 */
	public static Vector deSerializeVector(byte[] bdata)
	{

		Vector resVector=null;
		try
		{
			ObjectInputStream objIn= new ObjectInputStream(new ByteArrayInputStream(bdata));
			resVector= (Vector)objIn.readObject();
			objIn.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return new Vector();
		}
		return resVector;


	}

	/**
	 * Same as serializeVector but for a String array; returns null on failure.
	 */
	public static byte[] serializeStringArray(String[] strarr) 
	{
    	
		byte[] arr=null;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		try
		{
			ObjectOutputStream objOut;
	        objOut = new ObjectOutputStream(byteOut);
        	objOut.writeObject(strarr);
		    arr = byteOut.toByteArray();
			byteOut.reset();
			byteOut.close();
		}
		catch(Exception e)
		{
			System.err.println(GetString("Error encoding properties: ")+e);
			e.printStackTrace();
			return null;
		}
		return arr;
	}
	/**
	 * Counterpart of serializeStringArray; any failure yields a zero-length array.
	 */
	public static String[] deSerializeStringArray(byte[] bdata)
	{

		String[] resarr=null;
		try
		{
			ObjectInputStream objIn= new ObjectInputStream(new ByteArrayInputStream(bdata));
			resarr= (String[])objIn.readObject();
			objIn.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return new String[0];
		}
		return resarr;


	}

	/**
	 * Returns the nearest JFrame at or above the component. When none exists, a new, never-shown
	 * JFrame is returned, so callers never get null.
	 */
	public static JFrame getFrame(Component comp)
	{
		Component temp=comp;
		if(temp instanceof JFrame)
			return (JFrame)temp;
		Component parent=null;
		
		while(true)
		{
		   if(temp==null)
		   	break;
		   parent=temp.getParent();
		   if(parent instanceof JFrame)
		   	break;
		   temp=parent;
		}
		if(parent instanceof JFrame)
			return (JFrame)parent;
		else
			return (new JFrame());
	}
	
	/**
	 * Runs later on the event thread: the frame gets the wait cursor. With USE_INTERNALFRAME,
	 * re-read here, true or absent, the main frame's internal frames get it too and a broadcast
	 * "loading..." status appears, with the stop button kept on the normal cursor. An
	 * NmsExternalFrame shows that text itself. Exceptions are swallowed.
	 */
	public static void busyCursor(Component comp)
	{
		final Component c =comp;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				
				try 
				{
					JFrame jf = NmsClientUtil.getFrame(c);
					if(jf!=null)
						jf.setCursor(wait_cursor);
					int useframe = 1 ;
					String str = applet.getParameter("USE_INTERNALFRAME");
					if ( str != null ) {
					    if ( str.equalsIgnoreCase("true")) 
					    	useframe=1;
					    else
					    	useframe=0;
					}
					if ( useframe == 0)
							return;
					if ( (jf.getName()).equals("NmsMainFrame"))
					{	
						JInternalFrame jif[] = NmsUiAPI.getDesktopPane().getAllFrames();
						for(int i=0;i<jif.length;i++)
							jif[i].setCursor(wait_cursor);
												
						NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("loading..."),NmsClientUtil.BROADCAST_COLOR);
						if(stop_button!=null)
							stop_button.setCursor(normal_cursor);
					}
					else if(jf instanceof NmsExternalFrame)
					{
						NmsExternalFrame nmf = (NmsExternalFrame)jf;
						nmf.setTheText(NmsClientUtil.GetString("loading..."),NmsClientUtil.BROADCAST_COLOR);
					}
				}
				catch(Exception e){}
			}
		});
	}
	
	public static void setBusyCursor(Component comp1)
	{
		setCursor(comp1, wait_cursor);
	}

	/**
	 * Builds the background-work cursor on first use, then applies it like any other cursor.
	 */
	public static void setWorkingBgroundCursor(Component comp1){
		if(working_bground == null){
			working_bground = getWorkingInBackgroundCursor(applet);
		}
		setCursor(comp1, working_bground);
	}
	public static void setNormalCursor(Component comp)
	{
		setCursor(comp, normal_cursor);
	}

	/**
	 * Like busyCursor but for any cursor and without status text. It reads the useIFrame field
	 * rather than the parameter, and ignores a null component.
	 */
	public static void setCursor(Component comp, Cursor cur)
	{
		final Component c =comp;
		final Cursor cursor = cur;
		if(c==null)
			return;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				
				try 
				{
					JFrame jf = NmsClientUtil.getFrame(c);
					if(jf!=null)
						jf.setCursor(cursor);
				   // With internal frames disabled, only the outer frame's cursor is changed.
				   if (!useIFrame)return;			    

					if ( (jf.getName()).equals("NmsMainFrame"))
					{	
					    JInternalFrame jif[] = NmsUiAPI.getDesktopPane().getAllFrames();
						for(int i=0;i<jif.length;i++)
							jif[i].setCursor(cursor);
						
						if(stop_button!=null)
							stop_button.setCursor(normal_cursor);
					}
				}catch(Exception e){}
			}
		});		
	}

	/**
	 * Collects interactive leaves (buttons, tables, trees, text fields, combo boxes, table
	 * headers, internal frames) into childlessComponents and recurses into other containers. A
	 * button whose action command is "stop", case ignored, is kept in stop_button instead so
	 * cursor changes can skip it.
	 */
	private static void getChildlessComponents(Component comp){

		if (!(comp instanceof Container)){
			return;
		}
		Component comps[];
		// A split pane contributes just its two panes, chosen by orientation, instead of its full
		// component list.
		if(comp instanceof JSplitPane){
			comps = new Component[2];
			if(((JSplitPane)comp).getOrientation() == JSplitPane.VERTICAL_SPLIT){
				(comps)[0] = ((JSplitPane)comp).getTopComponent();
				(comps)[1] = ((JSplitPane)comp).getBottomComponent();
			}else{
				(comps)[0] = ((JSplitPane)comp).getLeftComponent();
				(comps)[1] = ((JSplitPane)comp).getRightComponent();
			}
		}else{
			comps = ((Container)comp).getComponents();
		}
		for(int i=0; i < comps.length; i++){
			// Scanning of this level ends at the first child that is not a Container; Swing
			// components are all Containers, so only plain AWT children end the scan.
			if(!(comps[i] instanceof Container)){
				break;
			}else{
				if ((comps[i] instanceof JButton) || (comps[i] instanceof JTable) || (comps[i] instanceof JTree) 
					|| (comps[i] instanceof JTextField) || (comps[i] instanceof JComboBox) 
						|| (comps[i] instanceof JTableHeader) ||(comps[i] instanceof JInternalFrame)){
					if(comps[i] instanceof JButton){
						if(((JButton)comps[i]).getActionCommand().equalsIgnoreCase("stop")){
							stop_button = (JButton)comps[i];
						}
						else{
							childlessComponents.addElement(comps[i]);
						}
					}else{
						childlessComponents.addElement(comps[i]);
					}
				}else{
					getChildlessComponents(comps[i]);
				}
			}
		}
	}

	/**
	 * Mirror of busyCursor: restores the normal cursor and reports "Done." in the information
	 * colour on the main frame or an external frame.
	 */
	public static void normalCursor(Component comp1)
	{
		final Component c =comp1;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				
				try 
				{
					JFrame jf = NmsClientUtil.getFrame(c);
					if(jf!=null)
						jf.setCursor(normal_cursor);
					int useframe = 1 ;
					String str = applet.getParameter("USE_INTERNALFRAME");
					if ( str != null ) {
					    if ( str.equalsIgnoreCase("true")) 
					    	useframe=1;
					    else
					    	useframe=0;
					}
					if ( useframe == 0)
							return;
					if ( (jf.getName()).equals("NmsMainFrame"))
					{	
						JInternalFrame jif[] = NmsUiAPI.getDesktopPane().getAllFrames();
						for(int i=0;i<jif.length;i++)
							jif[i].setCursor(normal_cursor);
						
						NmsClientUtil.showStatusOnLabel(NmsClientUtil.GetString("Done."),NmsClientUtil.INFORMATION_COLOR);
					}
					else if(jf instanceof NmsExternalFrame)
					{
						NmsExternalFrame nmf = (NmsExternalFrame)jf;
						nmf.setTheText(NmsClientUtil.GetString("Done."),NmsClientUtil.INFORMATION_COLOR);
					}
				}
				catch(Exception e){}
			}
		});		

	
	}

	/**
	 * Opens the wait dialog only if none is held, loading its logo from the document base plus the
	 * image extension such as ".png"; hideWaitDialog releases it.
	 */
	public static void showWaitDialog1(final JFrame multiFrame,final String text,final boolean modal)
	{
		if (NmsClientUtil.waitdialog==null)	
		{
			NmsClientUtil.waitdialog = new NmsWaitDialog(multiFrame,text,modal);
			NmsWaitDialog.nmslogo = NmsClientUtil.getImage(NmsClientUtil.applet.getDocumentBase()+ "" + NmsClientUtil.getImageType());
			NmsClientUtil.centerWindow(NmsClientUtil.waitdialog);
			NmsClientUtil.waitdialog.setVisible(true);
		}
	}

	public static void showWaitDialog(final JFrame multiFrame,final String text,final boolean modal)
	{
		
	}

	/**
	 * Re-enables the frame, and hides and drops the wait dialog only when it is showing; a null
	 * frame returns without touching the dialog.
	 */
	public static void hideWaitDialog(final JFrame multiFrame)
	{
		if(multiFrame==null)
		return;
		multiFrame.setEnabled(true);
		if ((NmsClientUtil.waitdialog != null ) && (NmsClientUtil.waitdialog.isShowing())) 
		{
			NmsClientUtil.waitdialog.setVisible(false);
			NmsClientUtil.waitdialog = null;
		}
	}

	/**
	 * Runs only when the common socket exists. It kills that socket, stops client services,
	 * removes the "main" scheduler, then drops the generic socket and session so a reloaded applet
	 * starts from scratch.
	 */
	public static void cleanUpForAppletReload()
	{
		if( PureClientUtils.commonSocket!=null )
		{
			PureClientUtils.commonSocket.killMeSilently();
			PureClientUtils.stop();
			PureClientUtils.scheduler.deregisterThisScheduler("main");
			PureClientUtils.scheduler.cleanUp();
			 PureClientUtils.commonSocket=null;
			PureClientUtils.genericSocket.killMeSilently();
			 PureClientUtils.genericSocket=null;
			GenericSession.genericSession=null; 
		}
	}

	/**
	 * Builds menus from a file under users/<userName>/ via XMLMenu; a null or empty name gives an
	 * empty Vector.
	 */
	public static Vector getMenuVector(String menusFile, ActionListener al)
	{
		Vector menuVec= new Vector();
		if(menusFile==null || menusFile.equals(""))
			return menuVec;
		if ( menuVec.size() == 0 ) {
			String menuFileAbs = NmsClientUtil.applet.getDocumentBase()+"../users/"+NmsClientUtil.userName+"/"+menusFile;
			menuVec=XMLMenu.createMenu(
			menuFileAbs,NmsClientUtil.applet,al,null);
		}
		return menuVec;
	}


	public static Font getFont()
	{
		return getFont("DEFAULT");	
	}
	/**
	 * Returns the font for "MENU", "DIALOG", "TREE" or "MAP", and the default font for any other
	 * type; fonts are parsed on the first call.
	 */
	public static Font getFont(String type)
	{
		if(firstTimeforFonts)
		{
			setTheFonts();
			firstTimeforFonts = false;
		}
		if(type.equals("MENU"))
			return menuFont;
		if(type.equals("DIALOG"))
			return dialogFont;
		if(type.equals("TREE"))
			return treeFont;
		if(type.equals("MAP"))
			return mapFont;
		return defaultFont;
	}
	/**
	 * Parses "R-G-B", for example "0-0-255" for blue. A token count other than 3 returns blue for
	 * type 1 and white for type 2. Parse errors, including components outside 0 to 255, recurse
	 * with a one-token string and so land on that fallback.
	 */
	private static Color parseAndGiveTheColor(String colorString,int type)
	{
		StringTokenizer st = new StringTokenizer(colorString,"-");
		if(st.countTokens()!=3)
		{
			System.err.println(GetString(" Color not specified properly: ")+colorString);
			if(type == 1)
				return (new Color(0,0,255));
			else if(type == 2)
				return (new Color(255,255,255));
		}
		try
		{
			return new Color((Integer.parseInt(st.nextToken())),(Integer.parseInt(st.nextToken())),(Integer.parseInt(st.nextToken())));
		}catch(Exception ex){ return parseAndGiveTheColor("something",type);}
	}

	public static Color getTreeBackgroundColor(){
		return treeBackgroundColor;
	}
	
	public static Color getTreeForegroundColor(){
		return treeForegroundColor;
	}
	/**
	 * Parses "name,style,size", for example "Dialog,1,14" for 14-point bold, since Font.BOLD is 1;
	 * a wrong token count or bad number gives plain 12-point Helvetica.
	 */
	private static Font parseAndGiveTheFont(String fontString)
	{
		StringTokenizer st = new StringTokenizer(fontString,",");
		if(st.countTokens()!=3)
		{
			System.err.println(GetString(" Font not specified properly: ")+fontString);
			return (new Font("Helvetica",Font.PLAIN,12));
		}
		else
		{
			try
			{
				return new Font(st.nextToken(),(Integer.parseInt(st.nextToken())),(Integer.parseInt(st.nextToken())));
			}catch(Exception ex){ return parseAndGiveTheFont("something");}
		}
	}
	/**
	 * One shared Font instance serves all five roles when no applet supplies font parameters.
	 */
	private static void setDefaultFonts()
	{
		Font def = new Font("Helvetica",Font.PLAIN,12);
		mapFont = def;
		treeFont = def;
		dialogFont= def;
		menuFont= def;
		defaultFont= def;
	}
	/**
	 * Each font is set only while still null, from its DEFAULT_FONT, MENU_FONT, DIALOG_FONT,
	 * TREE_FONT or MAP_FONT parameter, else plain 12-point Helvetica; fonts already assigned stay
	 * as they are.
	 */
	private static void setTheFonts()
	{
		String tmp ="";
		if( applet == null)
		{
			setDefaultFonts();
			return ;
		}
		if( (defaultFont==null) && (tmp = applet.getParameter("DEFAULT_FONT")) != null)
		{
			defaultFont = (parseAndGiveTheFont(tmp));
		}else if(defaultFont==null)
		{
			defaultFont = (new Font("Helvetica",Font.PLAIN,12));
		}
		if(menuFont==null)
		if((menuFont==null) && ((tmp = applet.getParameter("MENU_FONT")) != null))
			menuFont = (parseAndGiveTheFont(tmp));
		else if(menuFont==null)
			menuFont = new Font("Helvetica",Font.PLAIN,12);
		if(dialogFont==null)
			if((dialogFont==null) && ((tmp = applet.getParameter("DIALOG_FONT")) != null))
			{
				dialogFont = (parseAndGiveTheFont(tmp));
			}else if(dialogFont==null)
				dialogFont = new Font("Helvetica",Font.PLAIN,12);
		if(treeFont==null)
			if((treeFont==null) &&  ((tmp = applet.getParameter("TREE_FONT")) != null))
			{
				treeFont = (parseAndGiveTheFont(tmp));
			}else if(treeFont==null)
				treeFont = new Font("Helvetica",Font.PLAIN,12);
		if(mapFont==null)
			if((mapFont==null) &&  ((tmp = applet.getParameter("MAP_FONT")) != null))
			{
				mapFont = (parseAndGiveTheFont(tmp));
			}else if(mapFont==null)
				mapFont = new Font("Helvetica",Font.PLAIN,12);
	}
	/**
	 * Maps the localized "Image Type" resource to a file extension once and caches it; a missing
	 * or unrecognized value gives ".png".
	 */
	public static String getImageType(){
		if(imageType==null){
			String imgtype = GetString("Image Type");	
			if(imgtype!=null){
				if(imgtype.equalsIgnoreCase("gif")){
					imageType=".gif";
				}else if(imgtype.equalsIgnoreCase("jpg")){
					imageType=".jpg";
				}else if(imgtype.equalsIgnoreCase("jpeg")){
					imageType=".jpeg";
				}else if(imgtype.equalsIgnoreCase("bmp")){
					imageType=".bmp";
				}else if(imgtype.equalsIgnoreCase("png")){
					imageType=".png";
				}else{
					imageType=".png";
				}
			}else{
				imageType=".png";
			}
		}
		return imageType;
	}
	/**
	 * Returns null rather than an empty icon when the image cannot be loaded.
	 */
	public static ImageIcon getImageIcon(String imagePath){
		Image imgTemp = getImage(imagePath);
		if(imgTemp!=null)
			return new ImageIcon(imgTemp);
		return null;	
	}
	public static ImageIcon getImageIcon(URL urlOfImage){
		Image imgTemp = getImage(urlOfImage);
		if(imgTemp!=null)
			return new ImageIcon(imgTemp);
		return null;
	}
	/**
	 * For application clients, a path under the document base is redirected to the same relative
	 * path inside the local images directory when that file exists and the client type is not
	 * javawebstart. setClientType must have run before, because getClientType is used here. A
	 * malformed URL or load failure returns null.
	 */
	public static Image getImage(String imagePath){
		if(imagePath==null)
			return null;
		if(isApplicationClient)
		{
			String appletPath=imagePath;
			if(appletPath.startsWith(docBase))
			{
				String fileName=appletPath.substring(docBase.length());
				if(!getClientType().equalsIgnoreCase("javawebstart"))
				{
					File file = new File("images/"+fileName);
					if(file.exists())
						imagePath="file:" + file.getAbsolutePath();
				}
			}
		}
		try{
			return (ImageConverter.getImage((new URL(imagePath))));
	  }catch(Exception ex){return null;}
	}

	public static Image getImage(URL path){
		return ImageConverter.getImage(path);
	}
		/**
		* This Method is used to get the correctly formatted date in the two following dates
		* @param rawDate - The date in the format "<between> date1 and date2"
		* @return String Array - This contains the two dates based on the format specified in the
		* dateformat parameter.
		*
		*/

	public static String[] splitDate(String rawDate)
	{
		return(splitDate(rawDate, null));
	}

	/**
	 * Expects "<between> a and b" with millisecond values and always returns two strings. Each
	 * side is formatted, and a side that is blank, not a number, or formats to the invalid-date
	 * text beginning "Inv" becomes "". Input without the prefix yields two empty strings; text is
	 * split at the first "and".
	 */
	public static String[] splitDate(String rawDate, String formatString){
        String[] result = new String[2];
        result[0] = "";
        result[1] = "";
        if((rawDate != null) && (rawDate != "")){
            if((rawDate.trim()).startsWith("<between>")){
                int date2Index = rawDate.indexOf("and");
                if(date2Index < 0){
                    date2Index = rawDate.length();
                    result[1] = "";
                }else{
                    result[1] = (rawDate.substring( date2Index + 3)).trim();
                }
                result[0] = (rawDate.substring( rawDate.indexOf(">") + 1, date2Index ).trim());
                for(int i = 0; i < result.length; i++){
                    if((result[i] != null) && !((result[i].trim()).equals(""))){
                        try{
                            long dateMillis = Long.parseLong(result[i]);
                            if(formatString == null){
                                result[i] = formatDate(dateMillis);
                            }else{
                                result[i] = formatDate(dateMillis, formatString);
                            }
                            if(result[i].startsWith("Inv")){
                                result[i] = "";
                            }
                        }catch(Exception ex){
                        	result[i] = "";
                        }
                    }else{
                        result[i] = "";
                    }
                }
                return result;
            }else{
                return result;
            }
        }else{
            return result;
        }
    }

	/**
	 * Inverse of splitDate: each non-blank date is parsed to milliseconds. The result is
	 * "<between> m1 and m2", with an unparseable side left empty, or "" when both sides are empty.
	 */
	public static String concateDate(String date1, String date2)
	{
		String returnVal = "";
		String date1Millis = "";
		String date2Millis = "";

		if( date1 != null && !((date1.trim()).equals("")) ){
			try{
				Date dt = parseDate(date1);
				date1Millis = String.valueOf(dt.getTime());
				dt = null;
			}catch(Exception ex){
				date1Millis = "";
			}
		}else{
			date1Millis = "";
		}

		if( date2 != null && !((date2.trim()).equals("")) ){
			try{
				Date dt = parseDate(date2);
				date2Millis = String.valueOf(dt.getTime());
				dt = null;
			}catch(Exception ex){
				date2Millis = "";
			}
		}else{
			date2Millis = "";
		}

		if(!((date1Millis.equals("")) && (date2Millis.equals(""))) ){
			returnVal = ("<between> " + date1Millis + " and " + date2Millis);
		}else{
			returnVal = "";
		}

		return returnVal;
    }

	/**
	 * Returns the main frame's panel, or null when the applet is not an NmsMainApplet (the cast
	 * failure is caught) or has no main frame yet.
	 */
	public static MainPanel getMainPanel(){
		MainPanel mp=null;
		try{
			NmsMainFrame nmf = null;
			nmf = ((NmsMainApplet)NmsClientUtil.applet).getNmsMainFrame();
			if(nmf != null){
				mp = nmf.mp;
			}else{
				mp = null;
			}
		}catch(Exception ex){
			mp=null;
		}
		return mp;
	}

	public static boolean isPresentInIntArray(int[] intArray,int value)
	{
		boolean present=false;
		for(int i=0;i<intArray.length;i++)
		{
			if(intArray[i] == value)
			{
				present=true;
				break;
			}
		}
		return present;
	}
	/**
	 * Returns the main applet's frame, or null when there is no applet or it is not an
	 * NmsMainApplet.
	 */
	public static JFrame getParentFrame(){
		if(NmsClientUtil.applet==null)
			return null;
		JFrame nmf = null;
		if(NmsClientUtil.applet instanceof NmsMainApplet){
			nmf = ((NmsMainApplet)NmsClientUtil.applet).getNmsMainFrame();
		}else{
			nmf = null;
		}
		return nmf;
	}	
	
	/**
	 * Splits on whitespace only; quotes are not honoured here, unlike nextToken.
	 */
	public static String[] getArgs(String argsString){
		StringTokenizer st = new StringTokenizer(argsString);
		String[] args = new String[st.countTokens()];
		int i=0;
		while(st.hasMoreTokens()){
			args[i] = st.nextToken(); i++;
		}
		return args;
	}
	
	/**
	 * With load false the instance is cached per class name and reused; with load true a new
	 * instance is made every time and not cached. Class.forName runs first, so an unknown class
	 * throws even when an instance is cached.
	 */
	public static String invokeClass(String className, String[] args, boolean load) throws Exception{
		Object formObject = null;
		Class formClass = Class.forName(className);
		
		if(!load)
			formObject = interfaceTable.get(className);
		
		if(formObject==null){
			formObject = formClass.newInstance();
			if(!load)
				interfaceTable.put(className,formObject);
		}
		
		if(formObject instanceof UserClassInterface){
			UserClassInterface customform = (UserClassInterface)formObject;
			return customform.getResultString(args);
		}else{
			throw new Exception(NmsClientUtil.GetString("User class ")+className+NmsClientUtil.GetString(" not an instance of InvokeCustomClass"));
		}
	}
	
	/**
	 * Always creates a fresh instance; the class needs a public no-argument constructor and must
	 * implement UserClassInterface.
	 */
	public static String invokeClass(String className, String[] args) throws Exception{
		Class formClass = Class.forName(className);
		Object formObject = formClass.newInstance();
		
		if(formObject instanceof UserClassInterface){
			UserClassInterface customform = (UserClassInterface)formObject;
			return customform.getResultString(args);
		}else{
			throw new Exception(NmsClientUtil.GetString("User class ")+className+NmsClientUtil.GetString(" not an instance of InvokeCustomClass"));
		}
	}
	
	/**
	 * Splits a menu definition into at most nine fields with nextToken, so quoted fields may
	 * contain spaces. "com.x.A 'read' up.png" gives com.x.A, read and up.png followed by six
	 * nulls. Blank input returns null.
	 */
	public static String[] addMenuAndGifs(String args){
		String[] Args = new String[9];
		String CLASS_NAME = null; 
		String PERMISSION = null; 
		String IMAGE_DOWN = null; 
		String IMAGE_UP = null; 
		String TOOL_TIP = null;
		String CONF_FILE = null;
		String CONF_FILE_RESOURCE = null;
		String DIALOG_CONF_FILE = null;
		String DIALOG_CONF_FILE_RESOURCE = null;
		
		String[] nextToken=nextToken(args);
		if(nextToken == null){
			return null;
		}
	  Args[0]=nextToken[0];
		if(nextToken[1]!=null){
			nextToken=nextToken(nextToken[1]);
	    if(nextToken!=null)
	    	Args[1]=nextToken[0];
	  }
	  if(nextToken[1]!=null){
			nextToken=nextToken(nextToken[1]);
	    if(nextToken!=null)
	    	Args[2]=nextToken[0];
	  }
	  if(nextToken[1]!=null){
			nextToken=nextToken(nextToken[1]);
	    if(nextToken!=null)
	    	Args[3]=nextToken[0];
	  }
	  if(nextToken[1]!=null){
			nextToken=nextToken(nextToken[1]);
	    if(nextToken!=null)
	    	Args[4]=nextToken[0];
	  }
	  if(nextToken[1]!=null){
			nextToken=nextToken(nextToken[1]);
	    if(nextToken!=null)
	    	Args[5]=nextToken[0];
	  }
	  if(nextToken[1]!=null){
			nextToken=nextToken(nextToken[1]);
	    if(nextToken!=null)
	    	Args[6]=nextToken[0];
	  }
	  if(nextToken[1]!=null){
			nextToken=nextToken(nextToken[1]);
	    if(nextToken!=null)
	    	Args[7]=nextToken[0];
	  }
	  if(nextToken[1]!=null){
			nextToken=nextToken(nextToken[1]);
	    if(nextToken!=null)
	    	Args[8]=nextToken[0];
	  }
			return Args;
	}
	/**
	 * Resets the shared disable and firsttime flags so each top-level clone starts clean.
	 */
	public static JMenu cloneMenu(JMenu menuToBeCloned){
		firsttime = true;
		disable =false;
		return cloneMenu(menuToBeCloned,disable,firsttime);
	}
	/**
	 * Copies text, mnemonic, font, separators, submenus and NmsMenuItem settings; action listeners
	 * are attached to the clone as the same instances. The static flags, saved and restored around
	 * each submenu, make every clone under a disabled menu disabled too. Items other than
	 * separators and submenus must be NmsMenuItem instances.
	 */
	public static JMenu cloneMenu(JMenu menuToBeCloned, boolean disableClone, boolean firstime){

		JMenu menuClone=null;
		
		if(menuToBeCloned instanceof NmsMenu){
			menuClone = new NmsMenu(menuToBeCloned.getText());
			((NmsMenu)menuClone).doubleClickMenuItem=((NmsMenu)menuToBeCloned).doubleClickMenuItem;
			((NmsMenu)menuClone).setStateOnMultipleSelection((((NmsMenu)menuToBeCloned).getStateOnMultipleSelection()));		
		}else{
			menuClone = new JMenu(menuToBeCloned.getText());
		}
		menuClone.setMnemonic(menuToBeCloned.getMnemonic());
		if(menuToBeCloned.isEnabled()==false && firsttime)
		{
		disable=true;
		firsttime=false;
		}
	if(disable)
	menuClone.setEnabled(false);
	else
	menuClone.setEnabled(menuToBeCloned.isEnabled());

	menuClone.setFont(menuToBeCloned.getFont());	
	Component[] comps = menuToBeCloned.getMenuComponents();
	Component comp=null;
		for(int i=0;i<menuToBeCloned.getMenuComponentCount();i++){
			if(comps[i] == null){
				menuClone.addSeparator();
			}else{
				if(comps[i] instanceof JSeparator)
				{
					menuClone.addSeparator();
				}else{
					if(comps[i] instanceof JMenu){
					    boolean disabledAbove = disable, firstAbove = firsttime;
					    menuClone.add(cloneMenu(((JMenu)comps[i]),false,false));
					    disable = disabledAbove; firsttime = firstAbove;
					}else{
					    NmsMenuItem newMenuItem = (NmsMenuItem)comps[i];
						NmsMenuItem tempComp = new NmsMenuItem(newMenuItem.getText());
						tempComp.setStateOnMultipleSelection((newMenuItem.getStateOnMultipleSelection()));
					   	comp=tempComp;
						(tempComp).setActionCommand(newMenuItem.getActionCommand());						
						tempComp.action_type = newMenuItem.action_type;
						tempComp.action_value = newMenuItem.action_value;
						(tempComp).setAccelerator(newMenuItem.getAccelerator());
						(tempComp).setFont(newMenuItem.getFont());
						(tempComp).setMnemonic(newMenuItem.getMnemonic());
						EventListener listenerArray[] = JDK13Util.getListeners(newMenuItem.getListenerList() ,java.awt.event.ActionListener.class);
						if(listenerArray!=null){
							for(int j=listenerArray.length;j>0;){
								tempComp.addActionListener((ActionListener)listenerArray[--j]);
							
							}
						}
						
						if(!menuClone.isEnabled()){
							tempComp.setEnabled(false);
						}else{
							tempComp.setEnabled(newMenuItem.isEnabled());
						}
			        	menuClone.add(tempComp);
					}	
				}
			}
		}
		return menuClone;
	}
	/**
	 * Returns the first token and the remaining text, or null for null or blank input or an
	 * unclosed quote. A quoted token drops its quotes, and the rest is null when nothing follows.
	 * Spaces are looked for before tabs, so "a\tb c" yields "a\tb" and " c".
	 */
	static String[] nextToken(String args){
	   	if(args == null)
		   	return null;
	   	String [] returnval; 
	   	args = (args.trim());
	   	if(args.equals(""))
		   	return null;
	   	returnval = new String[2];
	   	int crrSpaceIndex=-1;
	   	if(args.startsWith("'")){
	       	int endIndex=(1+(args.substring(1).indexOf("'")));
	       	if(endIndex==0)
	          	return null;        
	       	returnval[0] = (args.substring(1,endIndex));
	       	if(endIndex==args.length()-1)
	          	returnval[1] = null;
	       	else
	          	returnval[1] = (args.substring(endIndex+1));                
	   	}else if(args.startsWith("\"")){
           	int endIndex=(1+(args.substring(1).indexOf("\"")));
           	if(endIndex==0)
         	  	return null;        
           	returnval[0] = (args.substring(1,endIndex));
              	if(endIndex==args.length()-1)
                 	returnval[1] = null;
				else
                 	returnval[1] = (args.substring(endIndex+1));
	   	}else{
           	if( (args.indexOf(" ")) != -1){
               	crrSpaceIndex = (args.indexOf(" "));
               	returnval[1]=(args.substring(crrSpaceIndex));
           	}
           	else if( (args.indexOf("\t")) != -1){
               	crrSpaceIndex = (args.indexOf("\t"));
               	returnval[1]=(args.substring(crrSpaceIndex));
           	}else{
           		returnval[1] = null;
           	}
           	// a single token without separator is taken whole
           	if(crrSpaceIndex == -1)
           		returnval[0]=args;
           	else
           		returnval[0]=(args.substring(0,crrSpaceIndex));
	   	}
	   	return returnval;
	}
	public static void createSeverityInfo(String fileStr)
	{
		severityInfo=SeverityInfo.getInstance(fileStr);

	}
	
	/**
	 * Reads conf/mapIcon.data and registers its object types with MapSymbolComponent; a failure is
	 * only reported, leaving mapIconDataReader unset.
	 */
	private static void readMapIconData()
	{
		try
		{
			URL mapUrl=new URL(NmsClientUtil.applet.getDocumentBase() + "../conf/mapIcon.data");
			NmsClientUtil.mapIconDataReader=new MapIconDataReader(mapUrl);
			MapSymbolComponent.addObjTypes(mapIconDataReader.getObjTypes());
		}
		catch (Exception ex)
		{
			System.err.println(GetString("Error occurred while reading mapIcon.data :")+ex);
		}
	}
	/**
	 * Drives the LED panel of the main panel, so the main frame must exist.
	 */
	public static void showLedPanel(Color color,int size)
	{
		getMainPanel().ledpanel.glowColor(color,size);
	}
	public static void clearLed(int ledSize)
	{
		getMainPanel().ledpanel.clearLed(ledSize);
	}

	/**
	 * Instantiates the customizer class by name and hands it to the general overload; the class
	 * must implement DataFormCustomizer.
	 */
	public static void invokeDataFormCustomizer(String formName,String dataFormClassName,NmsPanel parentPanel,Vector vectorOfStrings,PropertyChangeListener Listener,boolean widgetForForm)throws Exception{
		Object customizerObject = null;
		invokeDataFormCustomizer(formName,dataFormClassName,parentPanel,vectorOfStrings,Listener,widgetForForm,(DataFormCustomizer)Class.forName(dataFormClassName).newInstance());
	}
	/**
	 * Configures the customizer before showing it: parent panel, frame and form name come first. A
	 * grouped customizer given a Hashtable gets group properties, and any customizer given a
	 * Vector gets plain properties. widgetForForm chooses form or custom-view properties. The
	 * listener is added before the window is centred and shown.
	 */
	public static void invokeDataFormCustomizer(String formName,String dataFormClassName,NmsPanel parentPanel,Object vectorOfStrings,PropertyChangeListener Listener, boolean widgetForForm, Object customizerObject)throws Exception{
	
		if(customizerObject == null){
			return;
		}
		DataFormCustomizer dataFormCustomizer = (DataFormCustomizer)customizerObject;
		dataFormCustomizer.setParentPanel(parentPanel);
		dataFormCustomizer.setParentFrame(getFrame((Component)parentPanel));
		dataFormCustomizer.setFormName(formName);
		
		if((dataFormCustomizer instanceof GroupedDataFormCustomizer) && (vectorOfStrings instanceof Hashtable)){
			GroupedDataFormCustomizer groupedDataFormCustomizer = (GroupedDataFormCustomizer)dataFormCustomizer;
			Hashtable groupedKeys = (Hashtable)vectorOfStrings;
			if(widgetForForm){
				groupedDataFormCustomizer.setGroupFormProperties(groupedKeys);
			}else{
				groupedDataFormCustomizer.setGroupCustomViewFormProperties(groupedKeys);
			}
		}else if(vectorOfStrings instanceof Vector){
			if(widgetForForm){
				dataFormCustomizer.setFormProperties((Vector)vectorOfStrings);
			}else{
				dataFormCustomizer.setCustomViewProperties((Vector)vectorOfStrings);
			}
		}
		dataFormCustomizer.addPropertyChangeListener(Listener);
		Component customizer = dataFormCustomizer.getCustomizer();
		centerWindow(customizer);
		customizer.setVisible(true);	
	}
	/**
	 * Reads two UTF strings from the URL; the first is skipped and the second is parsed as the
	 * port. Any failure gives -1.
	 */
	public static int readPortFromFile(String urlString){
		try{
			URL staticFile = new URL(urlString);
			DataInputStream dis = new DataInputStream(staticFile.openStream());
		  String fileVersion = dis.readUTF();
			String portFromFile = dis.readUTF();	
			return Integer.parseInt(portFromFile);
		}
		catch(Exception ex){
		System.err.println(GetString(GetString("Exception caught while reading port from file")+urlString));
		}
		return -1;
	}
	/**
 	 * returns a key based on userName
 	 */
 	public static String getKey(String serviceName,String userName)
 	{
	    if (userName == null) {
		userName = getUserName();
	    } 
 	    return serviceName+"\t"+userName;
 	}
 	/**
 	 * Matches a filter against a value: an empty filter matches anything, "<x>" needs exact
 	 * equality and "!<x>" its negation ("<between>" excluded), and "*" matches anything. "!p"
 	 * rejects values starting with p, "!" with wildcards negates the match, and plain text is a
 	 * prefix test. Null arguments give false; an exception is shown through err and gives true.
 	 */
 	public static synchronized boolean  checkOneString( String inputWithStars, String whatToCheck)
 	{
 		try {
 		
		if(inputWithStars == null || whatToCheck==null)
			return false;
    
    inputWithStars = inputWithStars.trim();
    whatToCheck = whatToCheck.trim();
   
    if(inputWithStars==null || inputWithStars.equals(""))
    	return true;
    else if(inputWithStars.charAt(0)=='<' && inputWithStars.charAt(inputWithStars.length()-1)=='>' && !inputWithStars.substring(1,inputWithStars.length()-1).equalsIgnoreCase("between")){
    	if(inputWithStars.substring(1,inputWithStars.length()-1).equals(whatToCheck))
    		return true;
    	else
    		return false;
    }
    String negated = inputWithStars.substring(1).trim();
    if(inputWithStars.charAt(0)=='!' && negated.length()>0 && negated.charAt(0)=='<' && negated.charAt(negated.length()-1)=='>' && !negated.substring(1,negated.length()-1).equalsIgnoreCase("between") ){
    	if(negated.substring(1,negated.length()-1).equals(whatToCheck))
    		return false;
    	else
    		return true;
    }
    if(inputWithStars.endsWith("*") && inputWithStars.length()==1)
    	return true;
    if(inputWithStars.startsWith("!")){
    	String input = inputWithStars.substring(1);
    	if(input.indexOf("*")<0){
    		if(whatToCheck.startsWith(input))
    			return false;
    	}else{
    		return !checkOneString(input,whatToCheck);
    	}
    }else if(inputWithStars.indexOf("*")!=-1){
			// Splits on "*" while keeping the stars as tokens. A leading literal must be a prefix,
			// middle literals must occur in order after the previous match, and a final literal
			// must end the value without overlapping. "a*b*c" matches "axbyc", and "ab*cd" matches
			// "abcd".
			StringTokenizer tok = new StringTokenizer(inputWithStars,"*",true);
			String value = whatToCheck; int last=0;
			if(tok.hasMoreTokens()){
				String token = tok.nextToken();
				if(!token.equals("*")){
					if(value.startsWith(token)){
						last = token.length();
					}else{
						return false;
					}
				}
		
				while(tok.hasMoreTokens()){
					String str = tok.nextToken();
					if(str.equals("*")){
						continue;
					}else{
						if(tok.hasMoreTokens()){
							int temp = value.indexOf(str,last);
							if(temp==-1){
								return false;
							}else{
								last = temp + str.length();
								// A middle literal reaching the end of the value matches only if
								// the consumed "*" is the last token, so "a*bc*" matches "abc".
								if(last>=value.length()){
									tok.nextToken();
									if(tok.hasMoreTokens()){
										return false;
									}else{
										return true;
									}
								}
								continue;
							}
						}else{
							if(value.endsWith(str) && value.length()-str.length() >= last){
								return true;
							}else{
								return false;
							}
						}
					}
				}
				return true;
			}
	}
    else{
		if(!whatToCheck.startsWith(inputWithStars))
			return false;		
	}	
    }
    catch(Exception ex){
    	err(GetString("error while checking object properties ")+ex);
    	ex.printStackTrace();
    }
	return true;
 	}

	/**
	 * Loads the FRAME_ICON image from the images directory one level above the document base;
	 * without an applet it returns null.
	 */
	public static Image getFrameIcon()
	{
			Image image=null;
			String path="";
			String file="";
	if(NmsClientUtil.applet!=null) 
{
				file=NmsClientUtil.applet.getParameter("FRAME_ICON");
path="/images/";
		file = NmsClientUtil.applet.getDocumentBase()+".." +path+file;
			image=getImage(file);
	}
	return image;
}
/**
 * Application clients also write to the stderr captured at class load, so a redirected System.err
 * still leaves a copy on the original console.
 */
public static void printOnConsole(String str)
{
	if(str==null)
		return;
	if(NmsClientUtil.isApplicationClient && NmsClientUtil.defaultErrStream!=null)
		NmsClientUtil.defaultErrStream.println(str);
	System.err.println(str);
}

/**
 * Parses "R-G-B" text such as "255-0-0" into red. Extra tokens are ignored; too few tokens, a
 * non-number or null input falls back to green (0,128,0).
 */
public static Color getColorFromRGBValue(String ERROR_COLOR)
{
  try{
    StringTokenizer st1 = new StringTokenizer(ERROR_COLOR,"-");
    int noOfTok = st1.countTokens();
    int[] val=new int[noOfTok];
    int i=0;
    while (st1.hasMoreTokens())
    {
      String tValue = st1.nextToken();
      int numColor = Integer.parseInt(tValue);
      val[i] = numColor;
      i++;
    }
	Color col = new Color(val[0],val[1],val[2]);
	val = null;
	return col;
  }catch(Exception ee){
	System.err.println("Error occured while parsing the color value "+ERROR_COLOR);
  }
  return (new Color(0,128,0));
}

//Closing the client
public static void closeTheClient()
{
	closeTheClient(null);
}
/**
 * Without a main panel the applet is being reloaded, so only the socket cleanup runs; otherwise
 * the main panel shuts the client down with the message.
 */
public static void closeTheClient(String message)
{
	MainPanel mp = NmsClientUtil.getMainPanel();
	if(mp==null) //applet reload
	{
		if ( PureClientUtils.commonSocket != null ) 
			cleanUpForAppletReload();
	}
	else
		mp.shutDown(message);
}

/**
 * Targets the password servlet on the applet's code-base host and port, or on the host and port in
 * the properties when there is no applet, carrying the session id in the URL. A new password is
 * sent encrypted and URL-encoded in request headers with its age; without one a reset is
 * requested. Only a first reply line of "success" returns true, and any exception returns false.
 */
public static boolean changePassword(Properties chgPwdAtt){
	boolean success = false;
	try{
		URL url = null;
		if(applet!=null){
			int port = applet.getCodeBase().getPort();
			String host = applet.getCodeBase().getHost();
			
			url = new URL("http://"+host+":"+String.valueOf(port)+"/servlets/com.adventnet.nms.servlets.ChangePasswordServlet;jsessionid="+applet.getParameter("jsessionid"));			
		}else{
			String port = chgPwdAtt.getProperty("port");
			String host = chgPwdAtt.getProperty("host");
			url = new URL("http://"+host+":"+port+"/servlets/com.adventnet.nms.servlets.ChangePasswordServlet;jsessionid="+chgPwdAtt.getProperty("jsessionid"));
		}
		URLConnection urlConn = url.openConnection();
		
		if(chgPwdAtt.getProperty("password")!=null){
			urlConn.setRequestProperty("userName",chgPwdAtt.getProperty("userName"));
			urlConn.setRequestProperty("newPassword",URLEncoder.encode(AuthUtil.encryptString(chgPwdAtt.getProperty("password"),"")));
			urlConn.setRequestProperty("passwordAge",chgPwdAtt.getProperty("age"));
		}else{
			urlConn.setRequestProperty("userName",chgPwdAtt.getProperty("userName"));
			urlConn.setRequestProperty("resetPassword","true");
		}
		
		DataInputStream dis = new DataInputStream(urlConn.getInputStream());
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dis));
		if((bufferedReader.readLine()).equals("success")){
			// Only with EXPOSE_PASSWORD true is the stored encrypted password replaced, so
			// getUserPassword then returns the new one.
			if(applet!=null && applet.getParameter("EXPOSE_PASSWORD")!=null && applet.getParameter("EXPOSE_PASSWORD").equalsIgnoreCase("true")){
				passwordString = AuthUtil.encryptString(chgPwdAtt.getProperty("password"),"");
			}
			success = true;
		}
	}catch(Exception ex){
		ex.printStackTrace();
	}
	return success;
}
/**
 * USER_NAME, PASSWORD, HOST and PORT are required. ENCRYPT_PASSWORD "false" sends the URL-encoded
 * password directly and leaves sessionId at its previous value. Otherwise a challenge servlet
 * returns a session id and challenge for a digest. The authentication servlet must answer only
 * lines equal to "Success", case ignored; any other line is thrown as the error text.
 */
public static void authenticateUser(Properties properties) throws ClientConnectionException {
	String userName = properties.getProperty("USER_NAME");
	String host = properties.getProperty("HOST");
	String port = properties.getProperty("PORT");
	String password = properties.getProperty("PASSWORD");
	String hostAddr=properties.getProperty("HOSTADDRESS");
	String encryptPassword=properties.getProperty("ENCRYPT_PASSWORD");
	if ( (userName == null )    || 
	     ( password == null )   || 
             ( host == null )       ||
	     ( port == null ) 
	) {
		throw new ClientConnectionException(NmsClientUtil.GetString("Required Parameters are Missing"));
	}
	try {
		String messageDigest = null;
		String challenge = null; 
		// This challenge will be used if encryption of the 
		// password needs to be done.
		URL url = null;
		URLConnection urlConnection = null;
		
		if("false".equals(encryptPassword)){
			messageDigest = URLEncoder.encode(password)
; 
		}else{
		    // First, get a challenge key from the server.
			 url = new URL( "http://"+ host + ":" + port + 		"/servlets/com.adventnet.nms.servlets.GetChallengeServlet" );
			urlConnection = url.openConnection();
			urlConnection.setRequestProperty("userName",userName);
			urlConnection.setDoInput( true );
			urlConnection.setDoOutput( true );
			urlConnection.setRequestProperty(
			"Content-type", "application/x-www-form-urlencoded");
			DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(dis));
			String cookieStr = null;
			if(  ((cookieStr =bufferedReader.readLine()) == null)  ||
					cookieStr.equals("No such user") ) {
				throw new ClientConnectionException("unAuthorized");
			}
		
		// execution will reach here only if the username is proper.
		int idx1 = cookieStr.indexOf(";");
		// Parses a reply shaped like "JSESSIONID=abc;challenge=xyz": the session id lies between
		// the first "=" and the first ";", and the challenge follows the next "=".
		sessionId = cookieStr.substring(cookieStr.indexOf("=")+1, idx1);
		idx1 = cookieStr.indexOf("=",idx1);
		challenge = cookieStr.substring(idx1+1);
		try{ challenge = URLDecoder.decode(challenge); } catch(Exception e){}
		try { 
			if (challenge != null) {
			    // A failure to compute the digest is only printed, leaving messageDigest null, so
			    // the request below is sent without that header.
			    messageDigest = AuthUtil.getChallengeKey(userName, password, challenge); 
			    messageDigest = URLEncoder.encode(messageDigest);
			}
	       } catch(AuthenticationException ae) {
	       		System.out.println(NmsClientUtil.GetString("Exception while validating the UserName /Password : ")+ae);
	       	}

	}
	
	url = new URL( "http://"+ host + ":" + port +"/servlets/com.adventnet.nms.servlets.AuthenticationServlet;jsessionid="+sessionId+"?&hostaddress="+hostAddr);
	urlConnection = url.openConnection();
	urlConnection.setRequestProperty("userName",userName);
	if(messageDigest!=null)
		urlConnection.setRequestProperty("messageDigest",messageDigest);
	urlConnection.setDoInput(true);
	urlConnection.setDoOutput(true);
	urlConnection.setRequestProperty("Content-type","application/x-www-form-urlencoded");
	DataInputStream in = new DataInputStream(urlConnection.getInputStream());
	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
	String result;
	while((result=bufferedReader.readLine())!=null)
	{
		if(result.equalsIgnoreCase("Success"))
		continue;
		else
		throw new ClientConnectionException(result);
	}
	
	}
	catch(MalformedURLException e){
		throw new ClientConnectionException(e.getMessage());
	}
	catch(UnknownHostException ex) {	      
	      throw new ClientConnectionException(NmsClientUtil.GetString("The host: ")+host+NmsClientUtil.GetString(" is unknown"),ex);
	}
	catch(IOException ex){
		throw new ClientConnectionException(NmsClientUtil.GetString("Unable to establish connection with host")+"\n"+NmsClientUtil.GetString("Please try reconnecting"),ex);
	}
}
/**
 * Client type consulted by getImage; an application client must set it before loading images.
 */
public static String getClientType()
{

    return NmsClientUtil.clientType;
}

public static void setClientType(String clientType)
{

    NmsClientUtil.clientType = clientType;
}

/**
 * Removes one three-character mnemonic marker such as "(O)" before comparing, so "Open(O)..."
 * equals "Open..."; null arguments give false.
 */
public static boolean validateMenuText(String actualText,String expectedText){

	if(actualText!=null && expectedText!=null){
		int startIndex = actualText.indexOf("(");
		int endIndex = actualText.indexOf(")");
		if( (startIndex!=-1) && (startIndex==(endIndex-2)) ){
			actualText = actualText.substring(0,startIndex) + actualText.substring(endIndex+1);
		}
	}else{
		return false;
	}
	if(actualText.equals(expectedText))
		return true;
	else
		return false;
}
/**
 * Looks up the background colour by the same colour parameter string that init used as the key.
 */
public static Color getBGStatusColor(String STATUS){
	return (Color)statusTextVsColor.get(STATUS);
}

public static Color getFGStatusColor(String STATUS){
	return (Color)statusTextVsFGColor.get(STATUS);
}

//Set background cursor as busybackground 
private static Cursor getWorkingInBackgroundCursor(Applet applet2){
    if (working_bground ==null){
    	Image image = NmsClientUtil.getImage(applet2.getDocumentBase()+ "../" + "images/cur_busybackground.jpg");
		working_bground = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0,0) ,"CustomCursor");
	}
    return working_bground;
}


/**
 * False only when LOAD_CLIENT_LAZILY was "false" during init.
 */
public static boolean isLazyClient(){
	return lazyClient;
}

public static Color getTreeLoadingFGColor(){
	return loadingTreeColor;
}

}
