/*
 * Opens a URL in an external browser by launching operating-system commands. If the browser.path
 * property is set, that program is run with the URL, and the platform routine is used only when
 * that launch throws. On Windows the chain runs start or IEXPLORE, then netscape, then url.dll's
 * FileProtocolHandler. On other systems a running netscape is asked to open the URL remotely, and
 * a new netscape is started if that reports an error. Each step overwrites the shared static cmd,
 * WIN_PATH and WIN_FLAG, and the last resort is a help viewer loaded by reflection plus an error
 * dialog.
 */
package com.adventnet.nms.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

public class BrowserControl {

    /**
     * Display a url in the system browser, in the same window.
     *
     * @param url the url to display
     */
   public static void displayURL(String url) {
        displayURL(url,"sameWindow");
   }

    public static void displayURL(String url,String target) {
	if(browserPath != null){
		String command = browserPath + " " + url;
		try
		{
			// exec only starts the process; success here ends the call without waiting for the
			// browser.
			Process process = Runtime.getRuntime().exec( command );
		}	
		catch(Exception exp){
			if (isWindowsPlatform())
                		forWin(url,target);
			else
                		forUnix(url,target);
		}
	}
	else if (isWindowsPlatform())
                forWin(url,target);
	else
                forUnix(url,target);
    }
    
    private static void forUnix(String url,String target)
    {
	cmd = UNIX_PATH+" "+UNIX_FLAG +"("+url+")";
	try
	{
		Process p =  null;
		if(target.equals("sameWindow")){
			p=Runtime.getRuntime().exec(cmd);
			// The call waits for the remote command to finish so that its error output is complete
			// before it is read.
			p.waitFor();
			boolean errorCode = true;
			InputStream isError = p.getErrorStream();
			String s = null;
			if (isError != null) {
				BufferedReader stdError =  null;
				try {
					stdError = new BufferedReader(new InputStreamReader(isError));
					s = stdError.readLine();
					isError.close();
					if(stdError != null){
						stdError.close();
					}
				} catch (IOException e) {
					errorCode = false;
					openNetscape(p,url);
					System.err.println(NmsClientUtil.GetString("Error bringing up browser, cmd= '")+cmd+"'");
					System.err.println(NmsClientUtil.GetString("Caught: ")+e);
					return;
				}
				// Only the first stderr line is checked. Empty output means the remote request
				// worked; any text means a new netscape is launched with the URL.
				if(errorCode) {
					if(s==null){
						return;
					}else{
						openNetscape(p,url);
					}
				}
			}
		}
		else
		{
			// Any target other than "sameWindow" skips the remote attempt and starts a new browser
			// process directly.
			openNetscape(p,url);
		}
	}
	catch(Exception e)
     	{
		System.err.println(NmsClientUtil.GetString("Error bringing up browser, cmd='")+cmd+"'");
	    	System.err.println(NmsClientUtil.GetString("Caught: ")+e);
		tryWithJeditorPane(url);
     	}

    }
    
    private static void openNetscape( Process p, String url ) throws IOException
    {
	// Runs "netscape <url>" without waiting for it or reading its output.
	cmd = UNIX_PATH+" "+url;
	p=Runtime.getRuntime().exec(cmd);
    }

    private static void forWin(String url,String target) {
	url = url.trim();
	if ((url.indexOf("#")!=-1) || (url.indexOf(" ") !=-1)) {
		target = "newWindow";
	} 
	if(target.equals("newWindow")){
		displayURLUsingIE(url);
	}
	else{
		displayURLUsingStart(url);
	}
    }
    private static void displayURLUsingIE(String url){
	try{
        		WIN_PATH = isWindowsNT() ? "cmd /c start IEXPLORE" : "start";
        		WIN_FLAG = "";
			// Quotes inside the URL become %22 first, so the wrapping double quotes stay balanced.
			String quotedURL = "\""+encodeQuotes(url)+"\"";
        		cmd = WIN_PATH+" "+WIN_FLAG+" "+quotedURL;
        		Runtime.getRuntime().exec(cmd);
	}
	catch(IOException ie){
		displayURLUsingNetscape(url);
	}
    }	

    private static void displayURLUsingNetscape(String url){
	try{
        		WIN_PATH = isWindowsNT() ? "cmd /c start netscape" : "start";
        		WIN_FLAG = "";
			String quotedURL = "\""+encodeQuotes(url)+"\"";
        		cmd = WIN_PATH+" "+WIN_FLAG+" "+quotedURL;
        		Runtime.getRuntime().exec(cmd);
	}
	catch(IOException ie){
		displayURLUsingFPH(url);
	}
    }	


    public static void displayURLUsingStart(String url){
		url = encodeQuotes(url);
		int index = url.indexOf("?");
  		if (index != -1) {
			url = url.substring(0,index+1) + "\"" + url.substring(index+1) + "\"";
  		}
		try {
			WIN_PATH = isWindowsNT() ? "cmd /c start" : "start";
			WIN_FLAG = "";
			cmd = WIN_PATH+" "+WIN_FLAG+" "+(isWindowsNT() ? escapeUnquoted(url) : url);
			Process p=Runtime.getRuntime().exec(cmd);
		}
		catch(IOException e){
	    		// The fallback receives the URL already encoded and quoted above.
	    		displayURLUsingFPH(url);
		}
    }

    private static String encodeQuotes(String url){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '"')
				sb.append("%22");
			else
				sb.append(c);
		}
		return sb.toString();
    }

    private static String escapeUnquoted(String s){
		StringBuffer sb = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"')
				quoted = !quoted;
			else if (!quoted && "&|<>^()".indexOf(c) != -1)
				sb.append('^');
			sb.append(c);
		}
		return sb.toString();
    }

    public static void displayURLUsingFPH(String url){
	        try{
                		WIN_PATH = isWindowsNT() ? "rundll32" : "start";
                		// On the NT family this runs rundll32 url.dll,FileProtocolHandler <url>;
                		// otherwise it runs start <url>.
                		WIN_FLAG = isWindowsNT() ? "url.dll,FileProtocolHandler" 
                                        		: "";
                        	cmd = WIN_PATH+" "+WIN_FLAG+" "+url;
                       		Runtime.getRuntime().exec(cmd);
		}
		catch(IOException e){
	    		tryWithJeditorPane(url);
		}

    }

    public static void tryWithJeditorPane(String url){
		if(cvh == null){
		try {
			// The viewer is loaded once and cached in cvh. If loading fails, cvh stays null and
			// loading is retried on the next call.
			cvh = (HelpUserClassInterface) Class.forName("test.CustomHelpViewer").newInstance();
		}catch(Exception e) {
	       		e.printStackTrace();
    		}
		}
	    	int indexOfHelp = url.indexOf("/help/");
		String localURL = url.substring(indexOfHelp + 1);
		if(cvh != null)
			cvh.showHelpURL(key,localURL); 
		// The error dialog is shown after the viewer call whether or not a viewer was found.
		JOptionPane.showMessageDialog(null,NmsClientUtil.GetString("Error: Could not invoke the browser."),NmsClientUtil.GetString("Error"),JOptionPane.ERROR_MESSAGE);
    }

    public static boolean isWindowsPlatform() {
	// True only when os.name starts with "Windows".
	if(os != null && os.startsWith(WIN_ID))
		return true;
	return false;
    }

    private static boolean isWindowsNT(){
	// True for Windows names containing none of "95", "98" or "Me"; for example, "Windows 10" is
	// true and "Windows 98" is false.
	if (isWindowsPlatform() && os.indexOf("95") == -1 && os.indexOf("98") == -1 && os.indexOf("Me") == -1)
		return true;
	else
		return false;
    }

    public static void main(String[] args) {
	// Opens the first argument, or a fixed local file URL when no argument is given.
	if(args.length >= 1){
	    	BrowserControl.displayURL(args[0]);
	}
	else {
	    	BrowserControl.displayURL("file://d://swing-1.1/doc/api/index.html");
	}
    }

    /**
     * Static fields initialise in textual order, so os must stay above WIN_PATH: the isWindowsNT
     * call in WIN_PATH's initialiser reads os.
     */
    private static String os = System.getProperty("os.name");
    private static final String WIN_ID = "Windows";
    private static String WIN_PATH = isWindowsNT() ? "cmd /c start" : "start";

    private static String WIN_FLAG = isWindowsNT() ? "" : "";

    private static final String UNIX_PATH = "netscape";
    private static final String UNIX_FLAG = "-remote openURL";
    /**
     * An optional system property; when set, displayURL tries this program first.
     */
    private static final String browserPath = System.getProperty("browser.path");
    /**
     * Holds the last command built, shared by every method and overwritten on each attempt.
     */
    private static String cmd = null;
    private static String key;
    static HelpUserClassInterface cvh;
}
