/*
 * Sends an email for each event or alert that reaches this action, using server, sender,
 * recipients, port, subject, message, optional credentials and an optional attachment held in
 * string fields. Each run chooses one of four SmtpMailer constructors, depending on whether an
 * attachment name is set and whether both username and password are non-empty. The settings
 * persist through two paths that must agree: a positional UTF byte layout in encodeObj/decodeObj
 * and named keys in getProperties/setProperties. Send errors are logged to the NOTIFLOGS log user.
 * The event or alert is returned unchanged whether or not the mail went out.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.smtp.SmtpMailer;
import com.adventnet.nms.util.NmsUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class SendEmail extends FilterAction {
    private String server = "localhost";

    private String userName = ""; //No I18N
    private String password = ""; //No I18N
    private String toAddress = "";//No I18N
    private String fromAddress = "";//No I18N
    private String portNumber = "25";
    private String subject = "";//No I18N
    private String message = "";//No I18N
    private String attachfileName = "";//No I18N
    /**
     * Shared by both runAction overloads and encodeObj for failure logging; only the alert path
     * also logs success.
     */
    private LogUser notificationLogs = LogMgr.getLogUser("NOTIFLOGS");
    Vector varbinds = new Vector();

    public Event runAction(Event evt) {
        try
        {
            // The three-argument parseStr first expands %-style trap-definition tokens from the
            // event's SNMP PDU, then replaces $ tokens from the event properties.
            String tempSubject = parseStr(subject, evt, true); 
            String tempServer = parseStr(server, evt, true); 
           // On the event path, sender, recipients and port are used exactly as stored, without
           // token substitution, unlike the alert path.
           String repFrom = this.fromAddress;
           String repTo = this.toAddress;
           String repPort = this.portNumber;
       
           StringTokenizer st = null;
           // StringTokenizer skips empty pieces and does not trim, so "a,,b" gives two recipients
           // and a space after a comma stays part of the next address. An empty list gives a
           // zero-length array.
           st = new StringTokenizer(repTo, ",");
           int count = st.countTokens();
           String to[] = new String[count];
           int cntr = 0;
           while(st.hasMoreTokens()) {
               to[cntr++] = st.nextToken();
           }

           
            SmtpMailer mailer = null;
            if (attachfileName.equals(""))          
            {
				// Credentials are passed only when both username and password are non-empty; if
				// either is empty, the unauthenticated constructor is used.
				if( userName.equals("") || password.equals("") ) 
			            mailer=new SmtpMailer(tempServer,repFrom,to,tempSubject,repPort);
				else
		                mailer=new SmtpMailer(tempServer,repFrom,to,tempSubject,userName,password,repPort);				
			}
            else
            {            	
            	if (userName.equals("") || password.equals("") )
					mailer=new SmtpMailer(tempServer,repFrom,to,tempSubject,attachfileName,repPort);			
				else
				{
                   mailer=new SmtpMailer(tempServer,repFrom,to,tempSubject,attachfileName,userName,password,repPort);
				}
            }			
            // The finally block closes the mailer even when sendMessage throws. The exception then
            // reaches the handlers below.
            try {
                mailer.sendMessage(parseStr(message, evt, true));
            } finally {
                mailer.close();
            }
        }
        catch(IOException e)
        {            
            notificationLogs.log(NmsUtil.GetString("IOException occured while Sending Email:")+e,1);
            e.printStackTrace();
        }
        catch (Exception exec)
        {
            notificationLogs.log(NmsUtil.GetString("Exception occured while executing Send Email action. Please verify the settings for the same:")+exec,1);
            exec.printStackTrace();
        }
        return evt;
    }

    /**
     * Writes name first, then the settings in the exact order decodeObj reads them. Reordering
     * either side breaks stored data. A null field makes writeUTF throw NullPointerException,
     * which the IOException handler does not catch. An oversized string is caught instead and
     * yields null.
     */
    public byte[] encodeObj() {
        byte[] retB = null;
        ByteArrayOutputStream b = new ByteArrayOutputStream(100);
        DataOutputStream d = new DataOutputStream(b);

        try
        {
            d.writeUTF(this.name); //Base Action Property
            d.writeUTF(this.server);
            d.writeUTF(this.fromAddress);
            d.writeUTF(this.toAddress);
            d.writeUTF(this.portNumber);
            d.writeUTF(this.subject);
            d.writeUTF(this.message);
            d.writeUTF(this.userName);
            d.writeUTF(this.password);
            d.writeUTF(this.attachfileName);
            d.flush();
            retB = b.toByteArray();
        }
        catch(IOException ioe) {
            notificationLogs.log(NmsUtil.GetString("Error encoding Parsers:")+ioe,1);
        }
        finally {
            try {
                b.reset();
                b.close();
                d.close();
            }
            catch(IOException ee) {
                notificationLogs.log(NmsUtil.GetString("Error in resetting IO Streams:")+ee,1);
            }
        }
        return retB;
    }

    /**
     * Reads fields positionally in encodeObj's order. Short or older data throws EOFException to
     * the caller after assigning whatever fields were read before it.
     */
    public void decodeObj(byte[] data) throws IOException {
        DataInputStream r = new DataInputStream(new ByteArrayInputStream(data));
        this.name = r.readUTF(); //Base Action Property
        this.server = r.readUTF();
        this.fromAddress = r.readUTF();
        this.toAddress = r.readUTF();
        this.portNumber = r.readUTF();
        this.subject = r.readUTF();
        this.message = r.readUTF();
        this.userName = r.readUTF();
        this.password = r.readUTF();
        this.attachfileName = r.readUTF();
    }

    /**
     * Keys "username" and "attachedfileName" differ from the field names, but setProperties uses
     * the same keys, so a round trip preserves every field. A null field would make Properties.put
     * throw.
     */
    public Properties getProperties() {
        Properties props = new Properties();
        props.put("name", this.name); //Base Action Property
        props.put("server", this.server);
        props.put("fromAddress", this.fromAddress);
        props.put("portNumber", this.portNumber);
        props.put("toAddress", this.toAddress);
        props.put("subject", this.subject);
        props.put("message", this.message);
        props.put("username", this.userName);
        props.put("password", this.password);
        props.put("attachedfileName", this.attachfileName);
        return props;
    }

    /**
     * Only the listed keys are applied. Unknown keys are ignored and keys not present leave the
     * current values.
     */
    public void setProperties(Properties props) {
        Enumeration keys = props.propertyNames();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String valStr = (String) props.get(key);
            try {
            if (key.equals("name")) //Base Action Property
                this.name = valStr;
			else if (key.equals("username"))
                this.userName = valStr;
			else if (key.equals("password"))
				this.password = valStr;
            else if (key.equals("server"))
                this.server = valStr;
            else if (key.equals("fromAddress"))
                this.fromAddress = valStr;
            else if (key.equals("portNumber"))
                this.portNumber = valStr;
            else if (key.equals("toAddress"))
                this.toAddress = valStr;
            else if (key.equals("subject"))
                this.subject = valStr;
            else if (key.equals("message"))
                this.message = valStr;
            else if (key.equals("attachedfileName"))
                this.attachfileName = valStr;
            }
            catch(Exception e) {
                e.printStackTrace();
                }
        }
    }

    /**
     * Unlike the event path, subject, server, sender, recipients and port all get $-token
     * substitution from the alert's properties. No %-style trap-definition step is applied.
     */
    public Alert runAction(Alert al) {
        try {
            String tempSubject = parseStr(subject,al);
            String tempServer = parseStr(server,al);
            String repFrom = parseStr(fromAddress,al);
            String repTo = parseStr(toAddress,al);
            String repPort = parseStr(portNumber,al);
           
            StringTokenizer st = null;
            st = new StringTokenizer(repTo, ",");
            int count = st.countTokens();
            String to[] = new String[count];
            int cntr = 0;
            while(st.hasMoreTokens()) {
                to[cntr++] = st.nextToken();
            }
            SmtpMailer mailer = null;
            if (attachfileName.equals(""))          
            {
				if( userName.equals("") || password.equals("") ) 
			            mailer=new SmtpMailer(tempServer,repFrom,to,tempSubject,repPort);
				else
		                mailer=new SmtpMailer(tempServer,repFrom,to,tempSubject,userName,password,repPort);				
			}
            else
            {            	
            	if (userName.equals("") || password.equals("") )
					mailer=new SmtpMailer(tempServer,repFrom,to,tempSubject,attachfileName,repPort);			
				else
				{
                   mailer=new SmtpMailer(tempServer,repFrom,to,tempSubject,attachfileName,userName,password,repPort);
				}
            }			
            try {
                mailer.sendMessage(parseStr(message,al));
                // Success is logged only when sendMessage returns without throwing.
                notificationLogs.log(NmsUtil.GetString("Email sent successfully"),4);
            } finally {
                mailer.close();
            }
        }
        catch(IOException e) {            
            notificationLogs.log(NmsUtil.GetString("IOException occured while Sending Email:")+e,1);
            e.printStackTrace();
        }
        catch (Exception exec) {
            notificationLogs.log(NmsUtil.GetString("Exception occured while executing Send Email action. Please verify the settings for the same:")+exec,1);
            exec.printStackTrace();
        }
        // Returned whether sending succeeded or failed, so later actions in the chain still
        // receive the alert.
        return al;
    }

}
