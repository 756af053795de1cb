/*
 * Sends a ticket request as mail for an alert or event, reading the recipient and sender from the
 * SERVICEDESK_CONFIG table and passing the ticket category, priority, technician and the source
 * device's first IP address as mail properties. Settings arrive through setProperties and are
 * stored by encodeObj, which appends three UTF strings after the parent's stored form, and
 * decodeObj, which expects the parent to have written exactly ten UTF strings first. For alerts,
 * runAction expands $CustomField tokens from the device's custom fields, then appends the custom
 * fields of the interfaces or ports named in the alarm code. For events, it only substitutes
 * through parseStr. Both paths pick one of four SmtpMailer constructors, send, close the mailer
 * and return the input unchanged, logging any failure.
 */
package com.adventnet.me.opmanager.server.eventdb.servicedesk;

import com.adventnet.me.opmanager.server.util.CustomFieldsDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.smtp.SmtpMailer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import test.PortObject;

public class LogaTicket extends SendEmail {
	
    /**
     * Ticket fields default to empty strings and go into the mail properties under the same key
     * names, so an unset field is still sent as "".
     */
    private String ticketCategory = "";
    private String ticketPriority = "";
    private String ticketTechnician = "";    
    /**
     * Passed through parseStr before use, so the configured server may hold $ tokens that expand
     * per alert or event.
     */
    private String server = "localhost";
    private String userName = "";
    private String password = "";
    private String toAddress = "";
    private String fromAddress = "";
    /**
     * Passed to SmtpMailer as a string and never parsed or checked as a number here.
     */
    private String portNumber="";
    private String subject="";
    private String message="";
    private String attachfileName="";
    /**
     * Reassigned on every alert runAction and used for the interface and port lookups there; getIP
     * looks up its own local TopoAPI instead.
     */
    private TopoAPI topoAPI = null;
    
    public void setProperties(Properties prop)
    {
            try{
                    // The parent sees the full Properties first; the loops below then copy the
                    // keys this class keeps in its own fields, and any key absent from prop leaves
                    // its field unchanged.
                    super.setProperties(prop);
                    Enumeration enuProps = prop.propertyNames();
                    while(enuProps.hasMoreElements())
                    {
                            String key = (String)enuProps.nextElement();
                            // Hashtable get ignores Properties defaults, so a key that exists only
                            // in the defaults yields null here and is stored as null; a non-String
                            // value throws ClassCastException, which is wrapped below.
                            String value = (String)prop.get(key);
                            if (key.equals("name"))
                            {
                                    this.name = value;
                            }
                            else if (key.equals("username"))
                            {
                                    this.userName = value;
                            }
                            else if (key.equals("password"))
                            {
                                    this.password = value;
                            }
                            else if (key.equals("server"))
                            {
                                    this.server = value;
                            }
                            else if (key.equals("fromAddress"))
                            {
                                    this.fromAddress = value;
                            }
                            else if (key.equals("portNumber"))
                            {
                                    this.portNumber = value;
                            }
                            else if (key.equals("toAddress"))
                            {
                                    this.toAddress = value;
                            }
                            else if (key.equals("subject"))
                            {
                                    this.subject = value;
                            }
                            else if (key.equals("message"))
                            {
                                    this.message = value;
                            }
                            else if (key.equals("attachedfileName"))
                            {
                                    this.attachfileName = value;
                            }
                    }
                    // A second pass over the same names applies only the three ticket keys.
                    Enumeration enuProps1 = prop.propertyNames();
                    while(enuProps1.hasMoreElements())
                    {
                            String key = (String)enuProps1.nextElement();
                            String value = (String)prop.get(key);
                            if (key.equals("ticketCategory"))
                            {
                                    this.ticketCategory = value;
                            }
                            else if (key.equals("ticketPriority"))
                            {
                                    this.ticketPriority = value;
                            }
                            else if (key.equals("ticketTechnician"))
                            {
                                    this.ticketTechnician = value;
                            }            	
                    }          
            }
            catch(Exception ex)
            {
                    ex.printStackTrace();
                    // Any failure becomes an unchecked exception, so callers such as decodeObj see
                    // it as a RuntimeException rather than an IOException.
                    throw new RuntimeException("Exception occured while trying to set Properties in Log a Ticket Class",ex);
            }
    }

    /**
     * Overridden to add the ticket fields to the inherited properties
     * @return - Properties
     */
    public Properties getProperties(){
        // runAction adds ticketWorkStationID to the object returned here before handing it to the
        // mailer.
        Properties prop = super.getProperties();
        prop.put("ticketCategory",ticketCategory);
        prop.put("ticketPriority",ticketPriority);
        prop.put("ticketTechnician",ticketTechnician);
        return prop;
    }
    
    /**
     * The stored form of SendEmail followed by the ticket fields, so they are kept when the
     * action is stored and read back.
     */
    public byte[] encodeObj()
    {
        try
        {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(b);
            // The parent's bytes are written raw, with no length prefix, so decodeObj finds the
            // ticket fields only by skipping the parent's own records.
            d.write(super.encodeObj());
            // Each writeUTF writes a two-byte length followed by modified UTF-8, which limits each
            // ticket field to 65535 encoded bytes.
            d.writeUTF(ticketCategory);
            d.writeUTF(ticketPriority);
            d.writeUTF(ticketTechnician);
            d.close();
            return b.toByteArray();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Returns null instead of throwing, so callers must handle a missing encoding.
            return null;
        }
    }

    public void decodeObj(byte[] data) throws IOException
    {
        // The parent must decode first, because getProperties below reads the parent's restored
        // state.
        super.decodeObj(data);
        // The same bytes are re-read from the start to reach the ticket fields placed after the
        // parent's data.
        DataInputStream r = new DataInputStream(new ByteArrayInputStream(data));
        // skip the ten fields of SendEmail
        for(int i = 0; i < 10; i++)
        {
            r.readUTF();
        }
        Properties prop = super.getProperties();
        prop.put("ticketCategory", r.readUTF());
        prop.put("ticketPriority", r.readUTF());
        prop.put("ticketTechnician", r.readUTF());
        // Reapplies everything, parent keys included, through setProperties so the ticket fields
        // land in their own fields.
        setProperties(prop);
    }
    /**
     * Sends the ticket mail for an alert
     * @return - Alert
     */    

    public Alert runAction(Alert currEvent)
    {
        try{            
        	String actionMessage = null;
        	String actionSubject = null;        	
            Properties eventsProperties =  currEvent.getProperties();
            // ALARMCODE selects the interface or port branch below; a missing code becomes "" and
            // takes neither branch.
            String alarmCode = (String) eventsProperties.get("ALARMCODE");
            
            String deviceKey = eventsProperties.getProperty("source");
            topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
            Vector linksWithTrapInfoVec = new Vector();
            // Call Custom Field Replacement
            Properties devicesCustomFieldProps = customFieldReplacement(deviceKey, new Integer(1), "CustomFieldsForDevices");
            // Tokens are replaced before parseStr, so any parseStr tokens inside a custom field
            // value are expanded too.
            if(message.indexOf("$CustomField(") >= 0 && devicesCustomFieldProps != null) {
            	NmsLogMgr.NOTIFICATION.log("Inside SendEmail-runAction CF is there in mail-content",4);
            	actionMessage = replaceCustomFieldTokens(message, devicesCustomFieldProps);
            	actionMessage = parseStr(actionMessage, currEvent);
            }
            else {
            	actionMessage = parseStr(message, currEvent);
            }

    		if(alarmCode == null) {
    			alarmCode = "";
    		}
            // Append the custom fields of the interfaces named in the alarm code
            if(alarmCode.startsWith("IF-")){
            	ArrayList failedInterfaceList = new ArrayList();
            	String ifIndex = "";
            	StringTokenizer alarmCodes = new StringTokenizer(alarmCode,"_");
            	while( alarmCodes.hasMoreElements() ){
            		ifIndex = alarmCodes.nextToken();
            		failedInterfaceList.add(ifIndex);
            	}
            	// Each interface of the source node is fetched by name, and only SnmpInterface
            	// objects are compared against the list.
            	Vector interfacesKeyList = topoAPI.getInterfacesOfNode(deviceKey);
            	Enumeration interfaceKey1 = interfacesKeyList.elements();
            	String interfaceKey = "";
            	while (interfaceKey1.hasMoreElements()) {
            		interfaceKey = (String) interfaceKey1.nextElement();
            		ManagedObject obj1 = topoAPI.getByName(interfaceKey);
            		if( obj1 instanceof com.adventnet.nms.topodb.SnmpInterface){
            			SnmpInterface iface = (com.adventnet.nms.topodb.SnmpInterface) obj1;
            			// Compares the decimal text of the ifIndex with each token, so only an
            			// exact string match appends that interface's custom fields.
            			if( failedInterfaceList.contains(""+iface.getIfIndex()+"") ) {
            				String failedinterfaceName=obj1.getDisplayName();
            				// Call Custom Field Replacement
            				Properties interfacesCustomFieldProps = customFieldReplacement(interfaceKey, new Integer(2), "CustomFieldsForInterfaces");
            				if(interfacesCustomFieldProps != null) {
            					// Each match appends a block at the end of the message, in the
            					// order the node's interfaces are listed.
            					actionMessage = appendCFs(actionMessage, interfacesCustomFieldProps, failedinterfaceName, ((com.adventnet.nms.topodb.SnmpInterface) obj1).getIfDescr(), "Interface");
            				}
            			}
            		}
            	}
            }
            else if(alarmCode.startsWith("PORT_")){
            	String key = null;
            	String failedPortKey = null;
            	ArrayList portList = new ArrayList();
            	// Each token becomes deviceKey + "_Port" + token; "PORT_3_5" on device "d" gives
            	// "d_PortPORT", "d_Port3" and "d_Port5", and port children are matched against
            	// these exact names.
            	StringTokenizer alarmCodes = new StringTokenizer(alarmCode,"_");
            	while( alarmCodes.hasMoreElements() ){
            		key = alarmCodes.nextToken();
            		portList.add(deviceKey+"_Port"+key);
            	}
            	// If the source object is not an OpManagerObject, this cast throws, and the
            	// generic catch ends the action with no mail sent.
            	ManagedObject obj = (OpManagerObject) topoAPI.getByName(deviceKey);
				Properties props = new Properties();
				// Children of the device are found through their parentKey property rather than by
				// building names.
				props.setProperty("parentKey", obj.getKey());
				Vector portKeyVect = topoAPI.getObjectNamesWithProps(props);
				Enumeration portKeys = portKeyVect.elements();
				while(portKeys.hasMoreElements()){
				  failedPortKey = (String)portKeys.nextElement();
				  obj = topoAPI.getByName(failedPortKey);
				  // Only PortObject children are considered; other children with a matching name
				  // are skipped.
				  if(obj instanceof PortObject) {
					 if(portList.contains(failedPortKey)){
				    		String failedPortName = obj.getDisplayName();
				    		// Call Custom Field Replacement
				    		Properties portsCustomFieldProps = customFieldReplacement(failedPortKey, new Integer(2), "CustomFieldsForInterfaces");
				    		if(portsCustomFieldProps != null) {
				    				actionMessage = appendCFs(actionMessage, portsCustomFieldProps, failedPortName, ((PortObject)obj).getPortIfDescr(), "Port");
				    		}				    		
				    	}
				    }
				}
            }
            //Call Custom Field Replacement
            if(subject.indexOf("$CustomField(") >= 0 && devicesCustomFieldProps != null) {
            	NmsLogMgr.NOTIFICATION.log("Inside SendEmail-runAction CF is there in subject",4);
            	actionSubject = replaceCustomFieldTokens(subject, devicesCustomFieldProps);
            	actionSubject = parseStr(actionSubject, currEvent);
            }
            else {
            	actionSubject = parseStr(subject, currEvent);
            }
            
                String server = parseStr(this.server,currEvent);        
                // Recipient and sender come from the SERVICEDESK_CONFIG table, not from the
                // toAddress and fromAddress fields. With no row both are null, the StringTokenizer
                // below throws, and no mail is sent.
                String[] emailAddrs = getToEmailAddress();
                String from = emailAddrs[1];
                String to = emailAddrs[0];
                String portNumber = this.portNumber;
                // Resolves the source to its device key, then takes that node's first IP address,
                // or "" when the node has none.
                String ip = getIP(parseStr("$source",currEvent));
                Properties prop = getProperties();
                prop.put("ticketWorkStationID", ip);
                
                // Recipients are split on commas only; empty tokens are dropped, but spaces around
                // an address are kept as part of it.
                StringTokenizer toTokens = new StringTokenizer(to, ",");
                String[] toAddrs = new String[toTokens.countTokens()];
                int i = 0;
                while(toTokens.hasMoreTokens())
                {
                        toAddrs[i] = toTokens.nextToken();
                        i++;
                }
                SmtpMailer mailer;
                // Four cases: with or without an attachment, times authenticated or not. The
                // authenticated form is used only when both userName and password are non-empty.
                if(attachfileName.equals(""))
                {
                        if(!userName.equals("") && !password.equals(""))
                        {
                                mailer = new SmtpMailer(server, from, toAddrs, actionSubject, userName, password, portNumber);
                        }
                        else
                        {
                                mailer = new SmtpMailer(server, from, toAddrs, actionSubject, portNumber);
                        }
                }
                else if(!userName.equals("") && !password.equals(""))
                {
                        mailer = new SmtpMailer(server, from, toAddrs, actionSubject, attachfileName, userName, password, portNumber);
                }
                else
                {
                        mailer = new SmtpMailer(server, from, toAddrs, actionSubject, attachfileName, portNumber);
                }
                try {
                        mailer.sendMessage(actionMessage, prop);
                } finally {
                        mailer.close();
                }
                return currEvent;
        }
        catch(IOException e)
        {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("IOException occured while Sending Email:")+e);
                e.printStackTrace();
        }
        catch(Exception e)
        {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Exception occured while executing Send Email action. Please verify the settings for the same:")+e);
                e.printStackTrace();
        }
        // Whether or not mail went out, the same alert comes back, so callers cannot tell from the
        // return value if sending failed.
        return currEvent;
    }

    /**
     * Replaces every $CustomField(name) token with the matching value, or with
     * an empty string when no value exists.
     */
    private String replaceCustomFieldTokens(String text, Properties cfProps)
    {
        // Null or blank text returns "" rather than the input.
        if(text != null && !text.trim().equals(""))
        {
            NmsLogMgr.NOTIFICATION.log("Inside SendEmail-replaceCustomFieldTokens message before processing is>>"+text+" Props are>>"+cfProps,4);
            // Each pass replaces the first remaining token and rescans the rebuilt string. "Rack
            // $CustomField(Loc) end" with Loc=R12 becomes "Rack R12 end", and an unknown name
            // becomes "Rack  end".
            while(text.indexOf("$CustomField(") >= 0)
            {
                StringBuffer buffer = new StringBuffer(text);
                int tokenStart = text.indexOf("$CustomField(");
                // Searching from tokenStart + 1 finds the "(" that ends "$CustomField(", and
                // closeIndex is the first ")" after it.
                int openIndex = text.indexOf("(", tokenStart + 1);
                int closeIndex = text.indexOf(")", openIndex + 1);
                if(openIndex < 0 || closeIndex < 0)
                {
                    // A token with no closing ")" stops processing, and the text is returned with
                    // the tokens already replaced before it.
                    return text;
                }
                String fieldName = text.substring(openIndex + 1, closeIndex);
                if(fieldName.trim() != null && fieldName.trim() != " ")
                {
                    String fieldValue = cfProps.getProperty(fieldName);
                    if(fieldValue != null)
                    {
                        buffer.replace(tokenStart, closeIndex + 1, fieldValue);
                    }
                    else
                    {
                        buffer.replace(tokenStart, closeIndex + 1, "");
                    }
                }
                text = buffer.toString();
            }
            NmsLogMgr.NOTIFICATION.log("Inside SendEmail-replaceCustomFieldTokens FINAL message after processing is>>"+text,4);
            return text;
        }
        return "";
    }

    /**
     * Collects the custom field values of an object, keyed by field name
     */
    private Properties customFieldReplacement(String key, Integer type, String tableName)
    {
        // Starts empty so a failed lookup still yields an empty, non-null Properties.
        Hashtable cfTable = new Hashtable();
        Properties cfValueProps = new Properties();
        try
        {
            // Each value in the returned table is itself a Properties row holding FIELDNAME,
            // ALIASNAME and the value stored under the alias name.
            cfTable = CustomFieldsDBUtil.getInstance().getCFsForThisDevice(key, type, tableName);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        if(cfTable != null)
        {
            Enumeration cfEnum = cfTable.elements();
            while(cfEnum.hasMoreElements())
            {
                Properties fieldProps = (Properties) ((Properties) cfEnum.nextElement()).clone();
                String aliasName = fieldProps.getProperty("ALIASNAME");
                // A row {FIELDNAME=Rack, ALIASNAME=CF1, CF1=R12} yields Rack=R12; without a CF1
                // entry, Rack maps to "".
                if(fieldProps.get(aliasName) != null)
                {
                    cfValueProps.setProperty(fieldProps.getProperty("FIELDNAME"), fieldProps.getProperty(aliasName));
                }
                else
                {
                    cfValueProps.setProperty(fieldProps.getProperty("FIELDNAME"), "");
                }
            }
            NmsLogMgr.NOTIFICATION.log("Inside SendEmail-runAction customFieldValueProps for the device "+key+" are>>"+cfValueProps,4);
            return cfValueProps;
        }
        // Every path returns a non-null object, possibly empty, so callers' null checks never skip
        // an empty result.
        return cfValueProps;
    }

    /**
     * Appends the description, name and custom fields of an interface or port to the message
     */
    private String appendCFs(String text, Properties cfProps, String name, String description, String type)
    {
        // The appended block starts after a blank line, so each interface or port block is set
        // apart from the text before it.
        StringBuffer buffer = new StringBuffer(text + "\n\n");
        // Only "Interface" and "Port" add the localized description and name lines; any other type
        // appends just the field lines.
        if(type.equals("Interface"))
        {
            buffer.append(NmsUtil.GetString("webclient.devices.customfields.interfacedescription")).append(description).append("\n");
            buffer.append(NmsUtil.GetString("webclient.devices.customfields.interfacename")).append(name).append("\n");
        }
        else if(type.equals("Port"))
        {
            buffer.append(NmsUtil.GetString("webclient.devices.customfields.portdescription")).append(description).append("\n");
            buffer.append(NmsUtil.GetString("webclient.devices.customfields.portname")).append(name).append("\n");
        }
        // Fields follow Hashtable key order, which is unspecified, so their order in the mail may
        // differ from one run to another.
        Enumeration fieldNames = cfProps.keys();
        while(fieldNames.hasMoreElements())
        {
            String fieldName = (String) fieldNames.nextElement();
            String fieldValue = cfProps.getProperty(fieldName);
            buffer.append(fieldName).append(":").append(fieldValue).append("\n");
        }
        return buffer.toString();
    }
    
    /**
     * Sends the ticket mail for an event
     * @return - Event
     */    

    public Event runAction(Event currEvent)
    {
        try
        {
                // Events get no custom field handling; subject, server and message go only through
                // the three-argument parseStr.
                String subject = parseStr(this.subject,currEvent,true);
                String server = parseStr(this.server,currEvent,true);        
                String[] emailAddrs = getToEmailAddress();
                String from = emailAddrs[1];
                String to = emailAddrs[0];
                String portNumber = this.portNumber;
                String ip = getIP(parseStr("$source",currEvent));
                Properties prop = getProperties();
                prop.put("ticketWorkStationID", ip);
                
                StringTokenizer toTokens = new StringTokenizer(to, ",");
                String[] toAddrs = new String[toTokens.countTokens()];
                int i = 0;
                while(toTokens.hasMoreTokens())
                {
                        toAddrs[i] = toTokens.nextToken();
                        i++;
                }
                SmtpMailer mailer;
                if(attachfileName.equals(""))
                {
                        if(!userName.equals("") && !password.equals(""))
                        {
                                mailer = new SmtpMailer(server, from, toAddrs, subject, userName, password, portNumber);
                        }
                        else
                        {
                                mailer = new SmtpMailer(server, from, toAddrs, subject, portNumber);
                        }
                }
                else if(!userName.equals("") && !password.equals(""))
                {
                        mailer = new SmtpMailer(server, from, toAddrs, subject, attachfileName, userName, password, portNumber);
                }
                else
                {
                        mailer = new SmtpMailer(server, from, toAddrs, subject, attachfileName, portNumber);
                }
                try {
                        // The message is parsed at send time, after the mailer has been built with
                        // the parsed subject.
                        mailer.sendMessage(parseStr(this.message,currEvent,true), prop);
                } finally {
                        mailer.close();
                }
                return currEvent;
        }
        catch(IOException e)
        {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("IOException occured while Sending Email:")+e);
                e.printStackTrace();
        }
        catch(Exception e)
        {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Exception occured while executing Send Email action. Please verify the settings for the same:")+e);
                e.printStackTrace();
        }
        // Failures are logged and the event is returned unchanged, as in the alert path.
        return currEvent;
    }

    private String getIP(String deviceKey) throws Exception {
    	 TopoAPI topoAPI = (TopoAPI)NmsUtil.getAPI("TopoAPI");
    	 // Only the first address in the node's list is used; "" when there is none.
    	 Node node = topoAPI.getNode(deviceKey);
    	 // Returns "" when the node is unknown or has no addresses; otherwise only the first
    	 // listed address is used.
    	 if(node == null || node.getIpaddrs() == null || node.getIpaddrs().isEmpty()) {
    	 	return "";
    	 }
    	 return (String) node.getIpaddrs().get(0);
    }    
    /**
     * Returns {TO_EMAIL, FROM_EMAIL} from the first row of the table; extra rows are ignored.
     */
    private String[] getToEmailAddress(){
        String returnStrs[] = new String[2];
        String selectQuery = "select TO_EMAIL, FROM_EMAIL from SERVICEDESK_CONFIG";
        ResultSet rs=null;
        Properties configProps = new Properties();
        try{
            rs = NmsUtil.relapi.executeQuery(NmsUtil.relapi.getPreparedStatement(selectQuery));
            // With no row, or when the query throws, both entries stay null, because the empty
            // catch below swallows the error.
            if(rs.next()){
                returnStrs[0] = rs.getString(1);
                returnStrs[1] = rs.getString(2);
                
            }
        }
        catch(Exception e){
        }
        finally{
            // The result set is closed whether the read succeeded or not, and close failures are
            // ignored.
            try{
                if(rs != null){
                    rs.close();
                }
            }
            catch(Exception e){}
        }
        return returnStrs;
    }
    
}
