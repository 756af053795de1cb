/*
 * Polls printers over SNMP, turns the readings into events and saves them on the stored object.
 * poll first passes the object to the shared InterfaceStatusPoller. test then fetches four values
 * in one SNMP get, parses them and compares them with the values kept on the Printer. When
 * something changed, test builds an event and saves the object through TopoAPI. Severity codes are
 * resolved once in the constructor and reused by every poll, while getPrinterStatusMessage turns
 * the stored error bits into text.
 */
package com.adventnet.me.opmanager.server.lan;

import com.adventnet.me.opmanager.server.poll.CategoryPoller;
import com.adventnet.me.opmanager.server.statuspoll.InterfaceStatusPoller;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.Vector;

import test.Printer;

public class PrinterPoller implements CategoryPoller {

    /**
     * Filled by the constructor, which waits until the platform returns a TopoAPI. Used to read
     * SNMP discovery settings and to save Printer objects.
     */
    private TopoAPI tApi = null;
    /**
     * Severity codes are read from SeverityInfo once at construction; test chooses between
     * clearSeverity and majorSeverity when deciding status and building events.
     */
    private int clearSeverity;
    private int warningSeverity;
    private int minorSeverity;
    private int majorSeverity;
    private int criticalSeverity;
    /**
     * All four OIDs are sent in a single get, and test reads the reply by position. Index 0 is the
     * device status, 1 the printer status, 2 the detected error bits and 3 the console display
     * text, so reordering this array changes what each value means.
     */
    String[] oidList = {".1.3.6.1.2.1.25.3.2.1.5.1",".1.3.6.1.2.1.25.3.5.1.1.1",".1.3.6.1.2.1.25.3.5.1.2.1",".1.3.6.1.2.1.43.16.5.1.2.1.1"};
    public PrinterPoller() {
        // Retries every 100 ms until the TopoAPI lookup returns non-null, so construction does not
        // finish before that API is available. An interrupted sleep is ignored and the loop goes
        // on.
        while (tApi == null) {
            tApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            try {
                Thread.sleep(100);
            }
            catch (Exception e) {
                //ignore intended
            }
        }
        // Critical is the highest level; warning, minor and major are taken one, two and three
        // steps from clear through getPrevious. The iterator is moved back to clear before each
        // lookup so every offset counts from clear.
        SeverityIterator severityIterator = SeverityInfo.getInstance().getIterator();
        severityIterator.moveToHighest();
        criticalSeverity = severityIterator.getCurrent();
        severityIterator.moveToClear();
        clearSeverity = severityIterator.getCurrent();
        severityIterator.moveToClear();
        warningSeverity = severityIterator.getPrevious(1);
        severityIterator.moveToClear();
        minorSeverity = severityIterator.getPrevious(2);
        severityIterator.moveToClear();
        majorSeverity = severityIterator.getPrevious(3);
    }

    /**
     * Interface polling setup is handled entirely by the shared InterfaceStatusPoller; this class
     * keeps no per-interface state.
     */
    public void initialize(String interfaceIndex) {
        InterfaceStatusPoller.getInstance().initialize(interfaceIndex);
    }

    /**
     * Interface status polling runs before the printer check. The returned Vector is empty when
     * test yields no event and holds that single event otherwise.
     */
    public Vector poll(OpManagerObject object, PolledData pData, CollectedInfo collectedInfo,MultiplePolledData multiplePolledData) {
        Vector pollValue = new Vector();
        InterfaceStatusPoller.getInstance().poll(object);
        Event event = test(object);
        OpManagerLogger.printLog(1,"<<<< POLL event "+object.getName()+"  is   "+event);
        if (event != null) {
            pollValue.addElement(event);
        }
        return pollValue;
    }

    /**
     * Returns null for non-Printer objects, for a missing reply, or for an unusable device,
     * printer or error status; those exits leave the stored object untouched. Otherwise it may
     * update and save the Printer, and returns an event only when tracked values changed and a
     * message could be built.
     */
    private Event test(OpManagerObject object) {
	int deviceStatus=0;
	int printerStatus = 0;
	int printerDetectedErrStatus = 0;
	String consoleDispBufferText = "";
	boolean changed = false;

        SnmpTarget snmpAPI = new SnmpTarget();

        // Read before any update, so the new severity is compared with the status the object had
        // when this poll began.
        int prevSeverity= object.getStatus();  
	Event event=null;

	try {
            if(!(object instanceof Printer)) {
                return null;
            }
            Printer printer= (Printer)object;
            String hostName=object.getName();
	
            snmpAPI.setCommunity(object.getCommunity());
            // A missing or non-numeric SNMP_TIMEOUT or SNMP_RETRIES is only printed; the
            // SnmpTarget keeps its own defaults and polling continues.
            try{
                snmpAPI.setTimeout(Integer.parseInt(tApi.getDiscoveryParameters().getProperty("SNMP_TIMEOUT")));
		snmpAPI.setRetries(Integer.parseInt(tApi.getDiscoveryParameters().getProperty("SNMP_RETRIES")));
            } 
            catch (Exception ex) {
        	ex.printStackTrace();
            }

            snmpAPI.setTargetHost(object.getName());
			snmpAPI.setTargetPort(object.getSnmpport());
           
            snmpAPI.setAttemptPartial(true);
			
            String deviceStatusStr=null;
            String printerStatusStr=null;
            String printerDetectedErrStatusStr=null;
            String consoleDispBufferTextStr=null;

            // Seeded from the values stored on the printer before the replies are parsed over
            // them.
            deviceStatus=printer.getDeviceStatus();
            printerStatus=printer.getPrinterStatus();
            printerDetectedErrStatus=printer.getPrinterDetectedErrStatus();
            snmpAPI.setObjectIDList(oidList);  
		
              
            String[] oidReply=snmpAPI.snmpGetList(); 
  
			OpManagerLogger.printLog(1,"<<<< Device status value got for "+object.getName()+"  is   "+oidReply);
  

  // A null reply means the get returned nothing, so the still-null event is returned.
  if(oidReply==null){
   return event;
  }
                  
            deviceStatusStr=oidReply[0];
                 OpManagerLogger.printLog(1,"<<<< Device status value got for "+object.getName()+"  is   "+deviceStatusStr);
            // The literal text "null" counts the same as a missing value and ends the poll with no
            // update.
            if(deviceStatusStr==null ||  (deviceStatusStr).equalsIgnoreCase("null")){
                   
                    return null;
            }
            // When a reply holds parentheses, only the text between the first "(" and the first
            // ")" is parsed, so "x(3)" becomes 3; a plain number is parsed as it is.
            if((deviceStatusStr.indexOf("(")!=-1) && (deviceStatusStr.indexOf(")")!=-1)) {
                deviceStatusStr=deviceStatusStr.substring(deviceStatusStr.indexOf("(")+1,deviceStatusStr.indexOf(")"));
            }
            try{
                deviceStatus=Integer.parseInt(deviceStatusStr);
            }catch(Exception e){
                OpManagerLogger.printErr(4,"Exception while parsing the 'device status'  fetched from the printer",e);
                return null;
            }
            printerStatusStr=oidReply[1];
			OpManagerLogger.printLog(1,"<<<< Printer status value got for "+object.getName()+"  is   "+printerStatusStr);
            // Unlike the device status, a blank printer status is also rejected here before
            // parsing.
            if(printerStatusStr==null ||  (printerStatusStr).equalsIgnoreCase("null") || printerStatusStr.trim().equals("")){
                
                return null;
            }
            if((printerStatusStr.indexOf("(")!=-1) && (printerStatusStr.indexOf(")")!=-1)) {
                printerStatusStr=printerStatusStr.substring(printerStatusStr.indexOf("(")+1,printerStatusStr.indexOf(")"));
            }
            try{
                printerStatus=Integer.parseInt(printerStatusStr);
            }catch(Exception e){
                OpManagerLogger.printErr(4,"Exception while parsing the 'printer status' value fetched from the printer",e);
                return null;
            }					
			
            printerDetectedErrStatusStr=oidReply[2];
				OpManagerLogger.printLog(1,"<<<<Printer detected error status >>>>"+printerDetectedErrStatusStr);
            // A blank or "null" error status ends the poll with no event and no update to the
            // object.
            if(printerDetectedErrStatusStr==null || (printerDetectedErrStatusStr).equalsIgnoreCase("null") || printerDetectedErrStatusStr.trim().equals("") || printerDetectedErrStatusStr.trim().length()==0){
                
				OpManagerLogger.printLog(1,"Inside if part ::::"+printerDetectedErrStatusStr);
                return null;
		
            }
            else {
			OpManagerLogger.printLog(1,"Inside else part :::: "+printerDetectedErrStatusStr);
		if((printerDetectedErrStatusStr.indexOf("(")!=-1) && (printerDetectedErrStatusStr.indexOf(")")!=-1)) {
				printerDetectedErrStatusStr=printerDetectedErrStatusStr.substring(printerDetectedErrStatusStr.indexOf("(")+1,printerDetectedErrStatusStr.indexOf(")"));
		} 

            try{
			OpManagerLogger.printLog(1,"Initial value :: "+printerDetectedErrStatus);
				if(printerDetectedErrStatusStr.trim().length()>0)
					   printerDetectedErrStatus = Integer.parseInt(printerDetectedErrStatusStr.trim(), 16);
			OpManagerLogger.printLog(1,"Decimal equalent :: "+printerDetectedErrStatus);
			}
		   catch(Exception e){
			OpManagerLogger.printErr(4,"Exception while parsing the value fetched from the printer",e);
			return null;  
            }
            }
            OpManagerLogger.printLog(4,"<<<< Printer detected error status value got for "+object.getName()+"  is   "+printerDetectedErrStatusStr);
            consoleDispBufferTextStr=oidReply[3];
		OpManagerLogger.printLog(4,"<<<< Console display buffer value got for "+object.getName()+"  is   "+consoleDispBufferTextStr);
            // The console text is optional. A missing, "null" or blank reply becomes an empty
            // string, so the later comparison and message building get a non-null value.
            if(consoleDispBufferTextStr==null || (consoleDispBufferTextStr).equalsIgnoreCase("null") || consoleDispBufferTextStr.trim().equals("")){
                consoleDispBufferTextStr="";
            }
		
		OpManagerLogger.printLog(4,"Previous Values:::: "+printer.getDeviceStatus()+":::"+printer.getPrinterStatus()+":::"+printer.getPrinterDetectedErrStatus()+"::"+printer.getConsoleDispBufferText());
		OpManagerLogger.printLog(4,"Current Values::::"+deviceStatus+"::::"+printerStatus+"::::"+printerDetectedErrStatus+":::"+consoleDispBufferTextStr);
            //check is status changed or not
            boolean statusChange = false;
            int currentSeverity;
            // Severity is clear only when the device status is 2 or 3 and the printer status is 3
            // or 4. Any other pair, for example device 5 with printer 3, is major.
            if( (deviceStatus==2 || deviceStatus == 3) && (printerStatus==3 || printerStatus == 4)){
                    currentSeverity=clearSeverity;
            }else		
                    currentSeverity=majorSeverity;
			
	    OpManagerLogger.printLog(4,"PrevSeverity :: "+prevSeverity+"  CurrentSeverity :: "+currentSeverity);
            // When severity is unchanged, only fields that differ are copied onto the printer, and
            // a change is flagged only if at least one differs. When severity differs, all three
            // fields are copied and a change is flagged.
            if((prevSeverity==currentSeverity)){
                //severity unchanged, check whether any value changed
                if(printer.getDeviceStatus()!=deviceStatus){
			OpManagerLogger.printLog(4,"Device status check ::"+printer.getDeviceStatus()+"::"+deviceStatus);
                    printer.setDeviceStatus(deviceStatus);
                    statusChange=true;
                }
                if(printer.getPrinterStatus()!=printerStatus){
			OpManagerLogger.printLog(4,"Printer status check ::"+printer.getPrinterStatus()+"::"+printerStatus);
                    printer.setPrinterStatus(printerStatus);
                    statusChange=true;
                }
                if(printer.getPrinterDetectedErrStatus()!=printerDetectedErrStatus){
			OpManagerLogger.printLog(4,"Error Status check :: "+printer.getPrinterDetectedErrStatus()+"::"+printerDetectedErrStatus);
                    printer.setPrinterDetectedErrStatus(printerDetectedErrStatus);
                    statusChange=true;
                }
		OpManagerLogger.printLog(4,"Previous Status & Current Status are same: Changed 1--->"+statusChange);
            }else{
                printer.setDeviceStatus(deviceStatus);
                printer.setPrinterStatus(printerStatus);
                printer.setPrinterDetectedErrStatus(printerDetectedErrStatus);
		statusChange=true;
		OpManagerLogger.printLog(4,"Previous Status & Current Status are different : Changed 2--->"+statusChange);
		
            }
            if(statusChange){
		OpManagerLogger.printLog(4,"----Changed----");
                //statusChanged
                
                boolean sendMail=false;
                    //generate event
                if (deviceStatus!=2 && deviceStatus != 3) { 
			// For a device status other than 2 or 3, the event text is built from the stored error
			// bits and the console text. When getPrinterStatusMessage returns null, no event is
			// built and the stored status stays as it was.
			OpManagerLogger.printLog(4,"Error status check :: "+printer.getPrinterDetectedErrStatus()+"::"+printerDetectedErrStatus);
                    if(printer.getPrinterDetectedErrStatus()!=printerDetectedErrStatus){
                        printer.setPrinterDetectedErrStatus(printerDetectedErrStatus);
                        sendMail=true;
                    }
                    String eventMsg = getPrinterStatusMessage(printer,consoleDispBufferTextStr);
		    OpManagerLogger.printLog(1,"Generate Event for majorSeverity--->"+eventMsg);
                    if(eventMsg!=null){
                        // The object's status is set together with the event, so on the next poll
                        // prevSeverity matches this severity.
                        event=constructEvent(object.getName(), majorSeverity, eventMsg);
                        printer.setStatus(majorSeverity);

                    }
                }else{
                    // A device status of 2 or 3 gives a clear event only for printer status 4 or
                    // 3. With any other printer status no event is built, although the computed
                    // severity was major.
                    if(printerStatus == 4){ 
			OpManagerLogger.printLog(4,"Generate Event with clearSeverity---> Printing in progress");
                        event=constructEvent(object.getName(), clearSeverity, "Printing in progress");
                        printer.setStatus(clearSeverity);
                    }else if(printerStatus == 3) {
                        OpManagerLogger.printLog(4,"Generate Event with  clearSeverity--->Printer is ready");
						event=constructEvent(object.getName(), clearSeverity, "Printer is ready");
                        printer.setStatus(clearSeverity);
                    }
				
                }
                // Marks the object for saving even when no event was built.
                changed=true;
            } 
            // The console text is compared case-insensitively, and only when a stored value
            // exists; a null stored text is never replaced here.
            if(printer.getConsoleDispBufferText()!=null && !printer.getConsoleDispBufferText().equalsIgnoreCase(consoleDispBufferTextStr)){
                    printer.setConsoleDispBufferText(consoleDispBufferTextStr);
                    changed=true;
            }
		
            // The object is saved through TopoAPI only when something changed. A failed save is
            // logged and the event is still returned.
            if(changed){
                try{
                    OpManagerLogger.printLog(4,"Update called for "+printer.getName()+"with status "+printer.getStatus());
                    OpManagerLogger.printLog(4,"Printer object properties :::: "+printer.getProperties());
                    boolean b = tApi.updateObject(printer);

                    OpManagerLogger.printLog(4,"Update object status ::: "+b);
                }catch(Exception ex){
                    OpManagerLogger.printErr(2, "Exception when updating printer object :"+hostName,ex);
				ex.printStackTrace();
            }
		}
	} 
	catch (Exception e) {
		// Any failure after setup returns whatever event had been built so far.
		OpManagerLogger.printLog(4,"Exception while performing the status polling for the printer --->"+e);
		e.printStackTrace();
            return event;
	}
        finally{
            // SNMP resources are released on every exit path, including the early returns inside
            // the try.
            snmpAPI.releaseResources();
        }
 
		return event;
	
  
}

  /**
   * Builds the major-event text from the stored device and error status. A device status of 2
   * gives null, an error status of -1 gives a fixed message, and zero or any other negative value
   * gives null.
   */
  private String getPrinterStatusMessage(OpManagerObject printer,String consoleDispBufferText){
	Printer printer1=(Printer) printer;
	StringBuffer buff = new StringBuffer();
	// The mask is shifted right to test each bit in turn: 128 low paper, 64 no paper, 32 toner
	// low, 16 no toner, then 4 paper jam and 1 service requested. The double shifts skip 8 and 2.
	int paperstatus = 128;
	OpManagerLogger.printLog(4,"Device Status ::: "+printer1.getDeviceStatus());
        if(printer1.getDeviceStatus()!=2 ){
			
		
        	int errorStatus= printer1.getPrinterDetectedErrStatus();
		OpManagerLogger.printLog(4,"Printer error status :: "+errorStatus);
            if(errorStatus==-1){
                buff.append("Device Active and Responding");  
                return buff.toString();
            }
            if(errorStatus <= 0)
                return null;

            buff.append("Internal Problem - ");
            // When bit 128 is set and the console text is non-null, the message is the prefix plus
            // the console text and no other bits are checked. test always passes a non-null
            // string.
            if((paperstatus&errorStatus)>0){
                if(consoleDispBufferText!= null){
                    buff.append(consoleDispBufferText);
                    return buff.toString();
		}
		else
			buff.append("Low Paper, ");

            }
            paperstatus = paperstatus>>1;
            if((paperstatus&errorStatus)>0){
                // "Low Paper, " is 11 characters, so the replace swaps the whole entry for "No
                // Paper, "; the same holds for "Toner Low, " below.
                if(buff.indexOf("Low Paper")!=-1)
                    buff.replace(buff.indexOf("Low Paper"),buff.indexOf("Low Paper")+11,"No Paper, ");
                else
                    buff.append("No Paper, ");
            }
            paperstatus = paperstatus>>1;
            if((paperstatus&errorStatus)>0){
                buff.append("Toner Low, ");
            }
            paperstatus = paperstatus>>1;
            if((paperstatus&errorStatus)>0){
			if(buff.indexOf("Toner Low")!=-1)
			buff.replace(buff.indexOf("Toner Low"),buff.indexOf("Toner Low")+11,"No Toner, ");
			else
				buff.append("No Toner, ");
            }
            // The two shifts move the mask from 16 to 4.
            paperstatus = paperstatus>>1;
            paperstatus = paperstatus>>1;
            if((paperstatus&errorStatus)>0){
                buff.append("Paper Jam, ");
            }
            // The two shifts move the mask from 4 to 1.
            paperstatus = paperstatus>>1;
            paperstatus = paperstatus>>1;
            if((paperstatus&errorStatus)>0){
                buff.append("Service Requested, ");
            }
            // Removes the comma before the final space, so "Internal Problem - Paper Jam, "
            // becomes "Internal Problem - Paper Jam ". With no bits matched the dash is removed
            // instead, and the trimmed "Internal Problem" then gives null.
            int len=buff.length();
            buff.replace(len-2,len-1,"");
            if(buff.toString().trim().equals("Internal Problem")){
                OpManagerLogger.printLog(4,"Internal problem without any additional information");
                return null;
            }
            return buff.toString();
        }
        return null;
    }
        
    /**
     * Builds an InputEvent stamped with the current time. The entity is the object name plus
     * "_Print", so all events from this poller for one printer share one entity.
     */
    private Event constructEvent(String moName, int intseverity, String inputEventMsg){
        InputEvent e = new InputEvent();
        e.setSource(moName);
        e.setSeverity(intseverity);
        e.setCategory("Printer");
        e.setEntity(moName+"_Print");
        e.setText(inputEventMsg);
        e.setTime(System.currentTimeMillis());
	OpManagerLogger.printLog(4,"Inside contruct event method :: "+e);
        return e;		
    }

    /**
     * Non-Printer objects are ignored. For a printer, the interface poller handles the failure
     * first; then the console text is set to a single space, the error status to -1 and the device
     * status to 5 before saving. A failed save is only logged.
     */
    public void handleDeviceFail(OpManagerObject object, PolledData pData, CollectedInfo collectedInfo,MultiplePolledData multiplePolledData) {
        if (object instanceof Printer) {
        	InterfaceStatusPoller.getInstance().handleDeviceFail(object);
                Printer printer = (Printer) object; 
                
                printer.setConsoleDispBufferText(" ");
                printer.setPrinterDetectedErrStatus(-1);
		printer.setDeviceStatus(5);
                try {
			boolean b = tApi.updateObject(printer);
			OpManagerLogger.printLog(4,"Update object status :::"+b);	
		} catch(Exception ex) {
			OpManagerLogger.printErr(4,"Class:: PrinterPoller, Method : handleDeviceFail,Exception occured while the printer object was updated",ex);
		}		
        }
    }

    /**
     * Alarm clears and deletes go straight to the shared interface poller; no printer fields are
     * reset here.
     */
    public void handleAlarmClearOrDelete(OpManagerObject resource,Alert alarm, PolledData polledData) {
        InterfaceStatusPoller.getInstance().handleAlarmClearOrDelete(resource,alarm,polledData);
    }
}
