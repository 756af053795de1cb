/*
 * Sends one TL1 command to a single object chosen on the map and shows the device's reply.
 * setProperties checks the selection and looks up the object's properties. It then builds a
 * TL1Property with host, port, handler, session and optional prefix and suffix, registers it for
 * notifications and calls send. send parses the command text into that property, sends it
 * synchronously, converts the result with convertResponse and hands it to parse, which fills the
 * TL1Responses window. Autonomous messages arrive at setEventResult, which parses them and either
 * buffers them in automessV or shows them in that window, while deRegisterOnClose ends the
 * registration.
 */
package com.adventnet.nms.tl1ui;

import com.adventnet.management.MSEventListener;
import com.adventnet.management.ManagementServerResultEvent;
import com.adventnet.management.Property;
import com.adventnet.management.client.ManagementClient;
import com.adventnet.management.tl1.TL1Event;
import com.adventnet.management.tl1.TL1Property;
import com.adventnet.nms.mapui.MapClientAPI;
import com.adventnet.nms.util.CustomClassInterface;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1AutonomousMessageParser;
import com.adventnet.tl1.parser.TL1InputMessageParser;
import com.adventnet.tl1.parser.TL1ResponseMessageParser;

import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;

public class TL1MenuSupport implements CustomClassInterface,MSEventListener
{
    /**
     * Obtained once in the constructor from ManagementClient.getInstance with the named
     * transporter class, and used for every send and notification registration.
     */
    private ManagementClient mgmtCli = null;
    /**
     * Rebuilt on each setProperties call and then filled in by send, so it always reflects the
     * latest selection and command.
     */
    private TL1Property tl1property = null;
    private String sessionId = null;
    /**
     * Id of the live notification registration; setProperties drops the old one before registering
     * again, and deRegisterOnClose ends it.
     */
    private String eventId =null;
    private TL1Responses tl1response = null;
    /**
     * Text of autonomous messages that arrive while the autonomous message UI is absent;
     * setEventResult sets it to null once that UI exists.
     */
    private Vector automessV = null;
    /**
     * Static reference written by the constructor, so getHandle returns the most recently built
     * instance, or null before any is built.
     */
    private static TL1MenuSupport tl1menusupport = null;

    public static TL1MenuSupport getHandle()
    {
        return tl1menusupport;
    }

    public TL1MenuSupport()
    {
        // Each new instance replaces the static handle, so earlier instances are no longer
        // reachable through getHandle.
        tl1menusupport = this;
        mgmtCli = ManagementClient.getInstance(new String[]{"", "com.adventnet.nms.client.ms.MSClientTransporter","",""});
        automessV = new Vector();
        tl1response = new TL1Responses();
    }

    public void setProperties(Properties[] props)
    {
        // Exactly one Properties is accepted; null, an empty array or two or more selections show
        // the dialog and stop.
        if (props == null || props.length == 0 || props.length > 1)
        {
            JOptionPane.showMessageDialog(NmsClientUtil.applet, "Select only one Object", "Invalid Selection", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Properties prop = props[0];

        String ObjName = null;
        String command = null;

        if (prop != null)
        {
            ObjName = prop.getProperty("name");
            command = prop.getProperty("command");
        }

        // If prop was null, ObjName is still null here and goes to the lookup as is; a null result
        // is caught just below.
        Properties objectProps = MapClientAPI.getInstance().getManagedObjectProperties(ObjName);
        // With nothing selected the map passes one Properties that names no object.
        if (objectProps == null)
        {
            JOptionPane.showMessageDialog(NmsClientUtil.applet, "Select only one Object", "Invalid Selection", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // tl1type later decides in send whether the object name becomes the default target id.
        String type = (String)objectProps.get("tl1type");
        tl1property = new TL1Property();
        tl1property.setTargetHost(objectProps.getProperty("ipAddress"));
        tl1property.setTargetPort(objectProps.getProperty("tl1port"));
        tl1property.setConnectionHandler(objectProps.getProperty("connectionHandler"));
        // A String result is what convertResponse parses; CHECK remains the command code only when
        // the parsed command carries none.
        tl1property.setResultType(TL1Property.RESULT_STRING);
        tl1property.setComponent(this);
        tl1property.setCommandCode("CHECK");

        String appfront = objectProps.getProperty("APPEND_FRONT");
        String append = objectProps.getProperty("APPEND_END");
        // The APPEND_FRONT and APPEND_END user properties are copied only when the object defines
        // them.
        if (appfront != null) tl1property.setUserProperty("APPEND_FRONT",appfront);
        if (append != null) tl1property.setUserProperty("APPEND_END",append);

        sessionId = objectProps.getProperty("sessionId");

        // A missing session id or the value "unknown" means there is no open device connection, so
        // nothing is registered or sent.
        if (sessionId == null || sessionId.equals("unknown"))
        {
            JOptionPane.showMessageDialog(NmsClientUtil.applet, "Device connection Closed", "Information", JOptionPane.ERROR_MESSAGE);
            return;
        }

        tl1property.setSessionId(sessionId);

        //registering for  Autonomous Message
        if (eventId != null) mgmtCli.unregisterForNotification(eventId);
        // Any earlier registration has just been dropped, so eventId holds the only registration
        // this instance keeps.
        eventId =  mgmtCli.registerForNotification(tl1property);
        // send can return early without showing the response window, and the check below then ends
        // the registration.
        send(command, type, ObjName);
        // With no response shown there is no window to show the autonomous messages or to end them.
        if (!tl1response.isVisible()) mgmtCli.unregisterForNotification(eventId);
    }

    /**
     * A command that does not parse is reported and not sent.
     */
    public void send(String commandstr, String type, String ObjName)
    {
        TL1InputMessage tl1Msg = null;
        try
        {
            // Any exception from parsing or from copying fields into tl1property reaches the catch
            // below, which reports it and returns before anything is sent.
            tl1Msg = new TL1InputMessageParser(commandstr).getObject();
            if (tl1Msg.getCommandCode() != null)
                tl1property.setCommandCode(tl1Msg.getCommandCode().toString());
            String toid = tl1Msg.getTargetId();
            // For this type, an absent or empty TID falls back to the object name; for example, a
            // command with an empty TID sent to object ne1 goes out with target id ne1. Other
            // types pass an empty TID through unchanged and leave the target id unset when it is
            // null.
            if (type != null &&  type.equals("tl1node_gne")) // if GNE entity type.
            { // set device entity name if no target name is given.
                if (toid == null || toid.equals("")) toid = ObjName;
                tl1property.setTargetId(toid);
            }
            else
            { // set user defined target name.
                if (toid != null) tl1property.setTargetId(toid);
            }
            if (tl1Msg.getAccessId() != null)
                tl1property.setAccessId(tl1Msg.getAccessId().toString());

            if (tl1Msg.getGeneralBlock() != null)
                tl1property.setGeneralBlock(tl1Msg.getGeneralBlock().toString());

            if (tl1Msg.getMPBString() != null)
                tl1property.setMessagePayloadBlock(tl1Msg.getMPBString());

        }
        catch(Exception e)
        {
            System.out.println("TL1 CommandUI : Error parsing Input Command : "+ commandstr+"\n"+"Exception : "+e);
            JOptionPane.showMessageDialog(NmsClientUtil.applet, "Error parsing Input Command : "+ commandstr, "Information", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // A null result event is treated as no answer from the device.
        ManagementServerResultEvent mRE = mgmtCli.syncSend(tl1property);
        if (mRE == null)
        {
            JOptionPane.showMessageDialog(NmsClientUtil.applet, "The device is not responding", "Information", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // convertResponse returns null for any result that is not a parsable response, and that is
        // reported the same way as no reply.
        TL1ResponseMessage tl1Rmsg = convertResponse(mRE);
        if (tl1Rmsg == null)
        {
            JOptionPane.showMessageDialog(NmsClientUtil.applet, "The device is not responding", "Information", JOptionPane.ERROR_MESSAGE);
            return;
        }
        parse(tl1Rmsg);
    }

    public void parse(TL1ResponseMessage tl1Rmsg)
    {
        // Slots 0 to 2 hold the header source id, date and time, and slots 4 to 6 hold the
        // correlation tag, completion code and terminator; slot 3 and slots 7 to 9 stay null. If
        // an extraction throws, the later slots stay null but the window is still shown.
        String val[] = new String[10];
        try
        {
            val[0] = tl1Rmsg.getHeader().getSourceId();
            val[1] = tl1Rmsg.getHeader().getDate().toString();
            val[2] = tl1Rmsg.getHeader().getTime().toString();

            val[4] = tl1Rmsg.getResponseId().getCorrelationTag();
            val[5] = tl1Rmsg.getResponseId().getCompletionCode();
            val[6] = String.valueOf(tl1Rmsg.getTerminator());
        }
        catch(Exception e)
        {
            System.out.println("TL1 CommandUI : Error in extracting info from TL1ResponseMessage\nException : "+e);
        }
        try
        {
            // The window is shown even when header extraction failed, using whatever values were
            // filled.
            tl1response.setVisible(true);
            {
                tl1response.TL1ResponseMessageUI1.setVisible(true);
                tl1response.TL1ResponseMessageUI1.setResponse(tl1Rmsg.toString());

                tl1response.TL1ResponseMessageUI1.setValues(val);
                // Hands over the buffered autonomous messages, which are null once setEventResult
                // has found the UI present.
                tl1response.TL1AutonomousMessageUI1.setAutonomous(automessV);
            }
        }
        catch(Exception e)
        {
            System.out.println("TL1 CommandUI : Error in popping up UI for showing Response Message\nException : "+e);
        }

    }

    public void setEventResult(Property prop, Object ev)
    {

        // ev is cast to TL1Event. The CR marker with its newline is replaced first, then LF, so
        // "A<CR>\n<LF>B" becomes "A\r<LF>B" and then "A\r\nB".
        String str = ((TL1Event)ev).getText();
        str = findAndReplace(str,"<CR>\n","\r");
        str = findAndReplace(str,"<LF>","\n");
        String val[] = new String[10];
        String vals[]= null;
        Object tobjectName[] = null;
        TL1Message tl1Amsg = null;
        try
        {
            tl1Amsg = new TL1AutonomousMessageParser(str).getObject();
        }
        catch(Exception e)
        {
            // A message that does not parse is logged and dropped; it is neither buffered nor
            // shown.
            System.out.println("TL1 CommandUI : Error parsing Autonomous Message : "+ str+"\n"+"Exception : "+e);
            e.printStackTrace();
            return;
        }
        if (tl1response.TL1AutonomousMessageUI1 == null)
        {
            // Messages are buffered only while no autonomous UI exists, so parse can show them
            // when the window first opens.
            automessV.addElement(tl1Amsg.toString()); // No Response UI, So collecting in Vector
        }
        else
        {
            automessV = null;
        }

        try
        {
            if (tl1response.TL1AutonomousMessageUI1 != null)
            {
                tl1response.TL1AutonomousMessageUI1.setAutonomous(tl1Amsg.toString());
            }
        }
        catch(Exception e)
        {
            System.out.println("TL1 CommandUI : Error in displaying info on Autonomous Message UI\nException : "+e);
        }
    }

    private TL1ResponseMessage convertResponse(ManagementServerResultEvent mr)
    {
        if (mr == null)
        {
            return null;
        }
        
        String str = null;
        Object res = mr.getResult();
        if ( res == null )
        {
            return null;
        }

        // Integer and Long results are not responses, so both yield null.
        if (res instanceof Integer) 
        {
	    return null;
	} 
        else if (res instanceof Long) 
        {
	    return null;
        }

        // A result that is already a parsed response is returned unchanged, with no marker
        // conversion.
        if (res instanceof TL1ResponseMessage)
        {
            return (TL1ResponseMessage) res;
        }

        if (res instanceof String)
        {
            str = res.toString();
        }

        // Any result type other than those checked above leaves str null and ends here.
        if (str == null) // Property is not set default String result type.
        {
            return null;
        }

        // Uses the same marker conversion as setEventResult before parsing; a parse failure is
        // logged and gives null.
        str = findAndReplace(str,"<CR>\n","\r");
        str = findAndReplace(str,"<LF>","\n");
        TL1ResponseMessage tl1Rmsg = null;
        try
        {
            tl1Rmsg = new TL1ResponseMessageParser(str).getObject(); 
        }
        catch(Exception e)
        {
            System.out.println("TL1 CommandUI : Error parsing Response Message : "+ str+"\n"+"Exception : "+e);
            return null;
        }
        return tl1Rmsg;
    }

    /**
     * Replaces every non-overlapping match from left to right, searching only the remainder after
     * each replacement, so inserted text is never rescanned; for example, "a<LF>b<LF>" with "<LF>"
     * and "\n" gives "a\nb\n". stringtofind must be non-empty, because indexOf of an empty string
     * is always 0 and the loop would never end.
     */
    private String findAndReplace(String original, String stringtofind, String newstring)
    {
        String newstr = new String();
        String str = original;
        while(str.indexOf(stringtofind)!=-1)
        {
          newstr +=  str.substring(0,str.indexOf(stringtofind));
          newstr += newstring;
          str = str.substring(str.indexOf(stringtofind)+stringtofind.length());
        }
        newstr += str;
        return newstr;
    }

    public void deRegisterOnClose()
    {
      // Ends the registration whose id was stored by the last setProperties call that got that
      // far.
      mgmtCli.unregisterForNotification(eventId);
    }
}
