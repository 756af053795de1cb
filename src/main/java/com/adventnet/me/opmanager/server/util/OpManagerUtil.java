/*
 * Holds helpers for the server: the severity levels read once at construction, updating a topology
 * object's properties, escaping backslashes and quotes, turning URLs in text into HTML links, and
 * copying files and directory trees. getInstance lazily creates one shared instance, whose
 * constructor looks up the TopoAPI and reads the severity levels. getUrlString first HTML-escapes
 * the text, then scans it once for each scheme and uses getEndIndex to find where each URL stops.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public class OpManagerUtil {
	
	private static OpManagerUtil handle					= null;
	
	private  TopoAPI topoAPI 	= null;
	
	private int clearSeverity, attentionSeverity, troubleSeverity, criticalSeverity;
	
	public static synchronized OpManagerUtil getInstance() {
        if(handle == null) {
            handle = new OpManagerUtil();
        }
        return handle;
    }

	public OpManagerUtil()
	{
		topoAPI=(TopoAPI)com.adventnet.nms.util.NmsUtil.getAPI("TopoAPI");
		
		// Attention and trouble are taken as the 2nd and 3rd levels below clear
		SeverityInfo severityInfo = SeverityInfo.getInstance();
        SeverityIterator severityIterator = severityInfo.getIterator();
        // Each getPrevious count is preceded by moveToClear, so each offset is counted from clear
        // wherever the cursor was left.
        severityIterator.moveToHighest();
        criticalSeverity = severityIterator.getCurrent();
        severityIterator.moveToClear();
        clearSeverity = severityIterator.getCurrent();
        severityIterator.moveToClear();
        attentionSeverity = severityIterator.getPrevious(2);
        severityIterator.moveToClear();
        troubleSeverity = severityIterator.getPrevious(3);
	}
	
	public boolean setDeviceType(String name,Properties props)  throws Exception {
		boolean status=false;
		try{
			// Any failure in the checkout or the update is printed and reported as false rather
			// than thrown.
			ManagedObject mo=topoAPI.checkOut(name, 5);
			mo.setProperties(props);
			status=topoAPI.updateObject(mo,true,true);
		}catch(Exception e)
		{
			System.err.println(e.getMessage());
		}
		return status;
	}
	
	public String encodeString(String value)
	{
		String finalString=value;
		// Backslashes are escaped before quotes; in the other order, the backslashes added before
		// quotes would be doubled. For example, a'b becomes a\'b and a\b becomes a\\b, while null
		// is returned unchanged.
		String[] str={"\\","'"};
		if(value!=null){			
			for(int i=0;i<str.length;i++){
				if(finalString.indexOf(str[i])!=-1){
                    StringBuffer buf=new StringBuffer(finalString);
                    int index=finalString.lastIndexOf(str[i]);
                    // Walk backwards so earlier positions stay valid after inserting
                    while(index!=-1){
                        buf.insert(index,"\\");
                        index=finalString.lastIndexOf(str[i],index-1);
                    }
                    finalString=buf.toString();
                }
			}
		}
		return finalString;
	}
	
	/**
	 * Each scheme is searched for in its own pass over the text.
	 */
	String[] schemes = new String[] { "http://", "https://", "ftp://" };
	/**
	 * A URL ends only at one of these whitespace characters, so any trailing punctuation stays
	 * inside the link.
	 */
	String[] delimiters = new String[] {" ","\t","\n"};
	
	// Wraps every URL found in the text in an <a href=...> link
	public String getUrlString(String displayString)
	{
		StringBuffer strbuf = new StringBuffer(escapeHtml(displayString));
		for(int i=0;i<schemes.length;i++)
		{
			int startPos = 0;
			String scheme = schemes[i];
			while((strbuf.length() > startPos))
			{
				int schemeStartIndex = strbuf.indexOf(scheme, startPos);			
				if(schemeStartIndex == -1)
					break;
				int schemeEndIndex = getEndIndex(strbuf,schemeStartIndex);
				
				String url = strbuf.substring(schemeStartIndex,schemeEndIndex);
				
				String href_attr = "<a href=\""+url+"\">";
				
				int attr_len = href_attr.length();
				startPos = schemeEndIndex + attr_len;
				
				strbuf.insert(schemeStartIndex,href_attr);
				strbuf.insert(startPos, "</a>");
				
				// Skips past the four characters of the inserted closing tag so the same URL is
				// not matched again.
				startPos = startPos + 4;
			}
		}
		return strbuf.toString();
	}
	
	private String escapeHtml(String text)
	{
		if(text == null)
			return null;
		StringBuffer buf = new StringBuffer(text.length());
		for(int i=0;i<text.length();i++)
		{
			char c = text.charAt(i);
			switch(c)
			{
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
	
	private int getEndIndex(StringBuffer strbuf,int schemeStartIndex)
	{
		// Defaults to the end of the buffer when no delimiter follows the scheme; otherwise the
		// earliest delimiter wins.
		int endIndex = strbuf.length();
		for(int i=0;i<delimiters.length;i++)
		{
			String delim = delimiters[i];
			int schemeEndIndex = strbuf.indexOf(delim, schemeStartIndex);
			if(schemeEndIndex != -1 && schemeEndIndex < endIndex)
				endIndex = schemeEndIndex;
		}
		return endIndex;
	}
	
	public void copyDirectory(String fromDir, String toDir, boolean overwrite)
	{
		
		File dest = new File(toDir);
		File src = new File(fromDir);
		if(!dest.exists()) {
			// mkdir creates only the last level, so the parent of toDir must already exist.
			dest.mkdir();
		}
		
		try 
		{
			String src_name = fromDir + File.separator;
			String dest_name = toDir + File.separator;
			String[] files = src.list();
			// A failure in any entry ends the copy of this directory's remaining entries and is
			// only printed; nested directories catch their own failures.
			for (int i=0; i<files.length; i++) {
				File temp_file = new File(src_name + files[i]);
				if(temp_file.isDirectory())
				{
					copyDirectory(src_name+files[i],dest_name+files[i],overwrite);
				}
				else if(temp_file.isFile()) {
					String fileName = src_name + files[i];
					String fileName_dest = dest_name + files[i];
					copyFile(fileName,fileName_dest,overwrite);
				}
			}
		}catch(Exception e)
        {
        	e.printStackTrace();
        }
		
	}
	
	public void copyFile(String source,String dest,boolean overwrite)
	{
		if((source == null) || (dest == null))
			return;
		File sourceFile = new File(source);
		File destFile = new File(dest);
		BufferedReader reader =  null;
		PrintWriter writer =  null;
		
		// Nothing is copied, and nothing is reported, when the destination exists without
		// overwrite, or when the source is not a file that can be read and written.
		if(!overwrite && destFile.exists()) 
			return;
		
		if((!sourceFile.exists()) || (!sourceFile.isFile()) || (!sourceFile.canRead()) || 
				(!sourceFile.canRead()) || (!sourceFile.canWrite()))
			return;
		
		try{
			reader =  new BufferedReader(new FileReader(sourceFile));
			writer =  new PrintWriter(new BufferedWriter(new FileWriter(destFile)));
			
			String text = null;
			// Copies as text line by line, so every line, including the last, ends with the
			// platform line separator.
			while((text = reader.readLine()) != null)
			{
				writer.println(text);
			}
			// PrintWriter does not throw on write errors, so checkError is the only way a failed
			// write is seen; it is rethrown wrapped in a RuntimeException.
			if(writer.checkError())
				throw new IOException("Could not write " + dest);
			
		}catch(Exception e)
		{
			throw new RuntimeException("Could not copy " + source + " to " + dest, e);
		}finally
		{
			if(reader != null) {
				try{
					reader.close();
				}catch(Exception  e) {}
			}
			if(writer != null) {
				writer.flush();
				writer.close();
			}
		}
	}
	
	public int getClearSeverity(){
		return clearSeverity;
	}
	
	public int getAttentionSeverity(){
		return attentionSeverity;
	}
	
	public int getTroubleSeverity(){
		return troubleSeverity;
	}
	
	public int getCriticalSeverity(){
		return criticalSeverity;
	}	
}
