/*
 * Converts results and notifications received from a management server into parsed TL1 message
 * objects, and flattens a parsed TL1 line into a Hashtable. Before parsing, text input has its
 * "<CR>\n" markers turned into carriage returns and then its "<LF>" markers turned into newlines
 * through findAndReplace, so the TL1 parsers see real line breaks. When parsing fails, the error
 * is printed to standard error and the method returns null instead of throwing. All methods are
 * static and share no state.
 */
package com.adventnet.nms.util.tl1;

import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.tl1.TL1Event;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1Line;
import com.adventnet.tl1.message.TL1Param;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1AutonomousMessageParser;
import com.adventnet.tl1.parser.TL1ResponseMessageParser;

import java.util.Hashtable;
import java.util.Vector;

public class TL1ClientUtil{

   /**
    * Integer and Long results return null, and an already parsed TL1ResponseMessage is returned
    * unchanged.
    */
   public static TL1ResponseMessage convertResponse(ManagementServerResultEvent result){
	if(result==null) return null;
	Object row = null;
	row = result.getResult();

	if (row == null) {
		return null;
	}
	if (row instanceof Integer) {
		return null;
	}
	else if (row instanceof Long) {
		return null;
	}
	else if (row instanceof TL1ResponseMessage) {
		return (TL1ResponseMessage)row;
	}

	String responsestr = null;

	if (row instanceof String) {
		responsestr = row.toString();
	}
		// Order matters because "<CR>\n" is replaced first, which consumes the newline after each
		// marker. For example, "A<CR>\n<LF>B" becomes "A\r<LF>B" and then "A\r\nB".
		responsestr = findAndReplace(responsestr,"<CR>\n","\r");
		responsestr = findAndReplace(responsestr,"<LF>","\n");

	try{
		TL1ResponseMessageParser parser = new TL1ResponseMessageParser(responsestr);
		TL1ResponseMessage rm = (TL1ResponseMessage)parser.getObject();
		return rm;
	}catch(Exception e){
		System.err.println("TL1: TL1ClientUtil: Error parsing Response Message : "+responsestr+ "\n"+"Exception : "+e);
	}
	return null;
   }
   /**
    * Follows the same steps as the event overload, but takes the raw result object directly.
    */
   public static TL1ResponseMessage convertResponse(Object response){
	Object row = null;
	row = response;

	if (row == null) {
		return null;
	}
	if (row instanceof Integer) {
		return null;
	}
	else if (row instanceof Long) {
		return null;
	}
	else if (row instanceof TL1ResponseMessage) {
		return (TL1ResponseMessage)row;
	}

	String responsestr = null;


	responsestr = (String)row;

	if(responsestr==null) return null;
		responsestr = findAndReplace(responsestr,"<CR>\n","\r");
		responsestr = findAndReplace(responsestr,"<LF>","\n");

	try{
		TL1ResponseMessageParser parser = new TL1ResponseMessageParser(responsestr);
		TL1ResponseMessage rm = (TL1ResponseMessage)parser.getObject();
		return rm;
	}catch(Exception e){
		System.err.println("TL1: TL1ClientUtil: Error parsing Response Message : "+responsestr+ "\n"+"Exception : "+e);
	}
	return null;
   }
   /**
    * Only TL1Event instances are parsed, using their text. Anything else, or an event with null
    * text, returns null.
    */
   public static TL1AutonomousMessage convertNotification(Object notification){
	if(notification==null) return null;
	if(!(notification instanceof TL1Event)) return null;
	String notificationstr = ((TL1Event)notification).getText();

	if(notificationstr==null) return null;
		notificationstr = findAndReplace(notificationstr,"<CR>\n","\r");
		notificationstr = findAndReplace(notificationstr,"<LF>","\n");

	try{
		TL1AutonomousMessageParser parser = new TL1AutonomousMessageParser(notificationstr);
		TL1AutonomousMessage rm = (TL1AutonomousMessage)parser.getObject();
		return rm;
	}catch(Exception e){
		System.err.println("TL1: TL1ClientUtil: Error parsing Autonomous Message : "+notificationstr+ "\n"+"Exception : "+e);
	}
	return null;
   }
   /**
    * Named parameters are stored under their own name, and a later duplicate name overwrites the
    * earlier value. Unnamed parameters (a null name or the text "null") are joined with "#" under
    * "position_defined" when usekey is false, or stored under their running index when usekey is
    * true. Values that are null or read "null" are skipped.
    */
   public static Hashtable convertTL1Line(TL1Line input,boolean usekey){
	Hashtable table = new Hashtable();
	if(input==null) return table;
	Vector block = input.getBlock();
	if((block==null)||(block.size()==0)) return table;
	int secvalue = 0;

	for(int i=0;i<block.size();i++){
		Vector row = (Vector)block.elementAt(i);
		if((row!=null)&&(row.size()!=0)){
			for(int j=0;j<row.size();j++){
				TL1Param param = (TL1Param) row.elementAt(j);
				if(param!=null){
					String key = param.getParamName();
					String value = param.getParamValueString();
					if(value!=null && !value.trim().equalsIgnoreCase("null")){
						if(key == null || (key.trim()).equalsIgnoreCase("null")){
							if(!usekey){
								String position = (String)table.get("position_defined");
								if(position==null){
									table.put("position_defined",value);
								}else{
									position = position+"#"+value;
									table.put("position_defined",position);
								}
							}else{
								table.put(String.valueOf(secvalue),value);
							}
						}else{
							table.put(key,value);
						}
						// The counter advances for every kept value, named or not. For example,
						// with usekey true, params a=1 followed by an unnamed 5 store "5" under
						// key "1".
						secvalue++;
					}
				}
			}
		}
	}
	return table;
   }
   /**
    * Returns null if any argument is null. Each pass copies the text before the first match,
    * appends the replacement, and continues after the match, so inserted text is never rescanned.
    */
   public static String findAndReplace(String src,String pattern,String replace){
	if((src==null)||(pattern==null)||(replace==null)) return null;
	String dest = new String();
	while(src.indexOf(pattern)!=-1){
		dest = dest+src.substring(0,src.indexOf(pattern));
		dest = dest+replace;
		src = src.substring(src.indexOf(pattern)+(pattern.length()));
	}
	dest = (dest+src);
	return dest;
    }
}
