package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.CommonUtilCarrier;
import com.adventnet.nms.util.ConfigurableObj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FilterAction Class for filter Actions
 */
public class FilterAction extends BaseActionResultListener implements ConfigurableObj, Serializable {
    public String name = "action";
    boolean suppressAll  = true;
    int suppressInt = 0;
    /**
     * Raw suppress interval in seconds as configured. It may be a literal integer or a token, so
     * it is expanded and parsed again on every run.
     */
    private String supIntervalStr;
    /**
     * last is the time in ms of the latest run that reached the interval check, and old is the
     * time of the last forwarded one. Both stay 0 until the first pass. The Alert and Event
     * overloads share them, so one window covers both kinds on this instance.
     */
    long last=0;
    long old=0;
    /**
     * run the specific action Adapter
     * Of the specified alert.
     * Should be over ridden by child classes.
     * Default behavior 'forwards' the action only
     * if suppressAll is false.
     *  @param a The <i>Alert</i> to run the action on 
     */
    public Alert runAction(Alert a) {
        // A suppress-all action drops everything before any interval state is touched.
        if (suppressAll) {
            return null;
        }
        //check if we need to suppress for an interval
        try {
            // A value that does not expand to a number falls back to 0, which disables interval
            // suppression for this run.
            suppressInt = (supIntervalStr == null) ? 0 : Integer.parseInt(parseStr(supIntervalStr, a));
            result = BaseActionResultListener.SUCCESS;
            errMsg = 2;
            usrErrMsg = null;
            exp = null;
        }
        catch (NumberFormatException nfe) {
            CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Number Format Exception in Suppress Action in Alert Adminstration")+ nfe.getMessage());
            suppressInt = 0;
            result = BaseActionResultListener.FAILURE;
            errMsg = 3;
            usrErrMsg = "Invalid Integer value for the SuppressInt";
            exp = nfe;
        }
        // Example with suppressInt 60: the first item at T passes and sets old to T. One at T+30s
        // is dropped without moving old. One at T+61s passes and becomes the new old. The very
        // first item always passes.
        if (suppressInt > 0) {
            if (last > 0) {
                last = (new Date()).getTime();
                if (last < (old + suppressInt * 1000L)) {
                    return null;
                }
            }
            else {
                last = (new Date()).getTime();
                old = last;
            }
        }
        // Reached only when the item passes, keeping old in step with last.
        old = last;
        return a;
    }

    /**
     * run the specific action Adapter of the specified event.
     */
    public Event runAction(Event evt) {

        if (CommonUtilCarrier.getInstance().getDEBUG()) {
            System.err.println(CommonUtilCarrier.getInstance().GetString("Run Filter Action:") +this.name+" Event: "+evt.toLogString());
        }
        if (suppressAll) {
            return null;
        }
        try {
            // Unlike the Alert path, trap definition tokens marked with "%" are expanded from the
            // SNMP PDU before the $ tokens.
            suppressInt = (supIntervalStr == null) ? 0 : Integer.parseInt(parseStr(supIntervalStr, evt, true));
            result = BaseActionResultListener.SUCCESS;
            errMsg = 2;
            usrErrMsg = null;
            exp = null;
        }
        catch (NumberFormatException nfe) {
            CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Number Format Exception in Suppress Action in Event Filter")+ nfe.getMessage());
            suppressInt = 0;
            result = BaseActionResultListener.FAILURE;
            errMsg = 3;
            usrErrMsg = "Invalid Integer value for the SuppressInt";
            exp = nfe;
        }
        // Same window as the Alert overload: items arriving less than suppressInt seconds after
        // the last forwarded one are dropped.
        if (suppressInt > 0) {
            if (last > 0) {
                last = (new Date()).getTime();
                if (last < (old + suppressInt * 1000L)) {
                    return null;
                }
            }
            else {
                last = (new Date()).getTime();
                old = last;
            }
        }
        old = last;
        return evt;
    }
/*---------------------START OF ACTION RESULT LISTENER--------------------------*/
/**
* This class contains the details of the failure/success of this action
*/
   protected FilterActionResult far = null;

/**
* default value of actionResult is a success
*/
   protected int result = BaseActionResultListener.SUCCESS;

/**
* default value of errorMsg is a unknown error
*/
   protected int errMsg = 2;   

/**
* default value of userErrMsg is null
*/
   protected String usrErrMsg = null;

/**
* default value of Exception is null
*/
   protected Exception exp = null;

/**
* get the ActionResult details from this particular action
*/
   public FilterActionResult getFilterActionResult()   { 
      // A new result object is built on each call from the current fields.
      far = new FilterActionResult();      
      far.setActionName(name);
      far.setActionResult(result);
      far.setErrorMessage(errMsg);
      far.setUserErrorMessage(usrErrMsg);
      far.setException(exp);
      return far;
   }
/*---------------------END OF ACTION RESULT LISTENER--------------------------*/

    public Vector actionList = null;
    /**
     * Add this action to the list.
     */
    public void setValues() {
        // Entries with this name are removed and this action is appended at the end. A null list
        // leaves nothing registered.
        if (actionList != null) {
            for (int i = 0; i < actionList.size(); i++) {
                if (this.name.equals(((FilterAction) actionList.elementAt(i)).name)) {
                    actionList.removeElementAt(i--);
                }
            }
            actionList.addElement(this);
        }
    }

    /**
     * return the Java Properties for this object
     *
     * @return Properties object containing the properties of this object
     */
    public Properties getProperties() {
        Properties props = new Properties();
        if (this.name != null)
            props.put("name", this.name);

        putBooleanProp(props, "suppressAll", this.suppressAll);

        // The interval is stored as configured, tokens included, not as the last parsed value.
        if (supIntervalStr != null) {
            props.put("suppressInt", supIntervalStr);
        }
        return props;
    }

    /**
     * set the Java Properties for this object
     *
     * @param p Properties object containing the properties of this object
     */
    public void setProperties(Properties p) {
        Enumeration keys = p.propertyNames();

        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String valStr = (String) p.get(key);

            if (key.equals("name"))
                this.name = valStr;
            else if (key.equals("suppressAll"))
                this.suppressAll = getBooleanProp(valStr);
            else if (key.equals("suppressInt")) {
                try {
                    valStr = valStr.trim();
                    // Values starting with $, % or @ are kept unchecked because they are only
                    // resolved per event or alert. Anything else must already be an integer or it
                    // becomes "0". A null value also becomes "0".
                    char ch = (valStr.length() > 0) ? valStr.charAt(0) : '0';
                    if (ch != '$' && ch != '%' && ch != '@')
                        Integer.parseInt(valStr);//No I18N
                    supIntervalStr = valStr;
                }
                catch (NumberFormatException nfe) {
                    System.err.println("Exception in FilterAction.setProperties().  Invalid integer value for Supress Interval. " + nfe);//No I18N
                    supIntervalStr = "0";//No I18N
                }
                catch (NullPointerException npe) {
                    //default the interval to 0 seconds
                    supIntervalStr = "0";//No I18N
                }
            }
        }
        // Applied after the loop because property enumeration order is not fixed, so suppress-all
        // always wins over any interval given.
        if (suppressAll)
            supIntervalStr = "0";//No I18N
    }

    /**
     * Encodes the Actions into a byte array, to be stored in the underlying
     * database.
     *
     * @return the encoded byte array, or null if object could not be encoded.
     *
     */
    public byte[] encodeObj() {
        byte[] retB = null;
        ByteArrayOutputStream b = new ByteArrayOutputStream(100);
        DataOutputStream d = new DataOutputStream(b);

        try {
            // writeUTF rejects null, so an unset interval is stored as "0".
            if (supIntervalStr == null) {
                supIntervalStr = "0";
            }

            // Field order here is the stored format and must match decodeObj. A string over 65535
            // encoded bytes makes writeUTF throw, and null is returned.
            d.writeUTF(name);
            d.writeBoolean(suppressAll);
            d.writeUTF(supIntervalStr);
            d.flush();
            retB = b.toByteArray();
        }
        catch (IOException ioe) {
            CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error encoding Parsers:")+ioe);
        }
        finally {
            try {
                // retB is already a copy, so clearing the buffer does not affect the result.
                b.reset();
                b.close();
                d.close();
            }
            catch (IOException ee) {
                CommonUtilCarrier.getInstance().err(CommonUtilCarrier.getInstance().GetString("Error in resetting IO Streams:")+ee);
            }
        }
        return retB;
    }

    /**
     * decode bytes into this object, extracting the values and assigning
     * to this objects attributes.
     *
     * @param data the value to be decoded
     * @exception IOException if the array couldnt be decoded
     */
    public void decodeObj(byte[] data) throws IOException {

        DataInputStream r = new DataInputStream(new ByteArrayInputStream(data));

        // Reads in the order encodeObj writes. Data that is too short throws EOFException.
        this.name = r.readUTF();
        this.suppressAll = r.readBoolean();
        this.supIntervalStr = r.readUTF();
    }

    /**
     * parse the message string and replace $tokens with values.
     *
     * @param str the string to be parsed
     * @param e the Event containing the values
     * @return String with the values replaced.
     */
    protected String parseStr(String str, Event e, boolean parseTrapDefns) {
        String retStr = str;
        if (parseTrapDefns) {
            retStr = Parsers.parseTrapDefn(str, e.getSnmpPDU(), "%");
        }
        return replaceTheDollarTokens(retStr, e.getProperties());
    }

    /**
     * parse the message string and replace $tokens with values.
     *
     * @param str the string to be parsed
     * @param e the Event containing the values
     * @return String with the values replaced.
     */
    public String parseStr(String str, Event e) {
        return replaceTheDollarTokens(str, e.getProperties());
    }

    /**
     * parse the message string and replace $tokens with values.
     *
     * @param str the string to be parsed
     * @param a the Alert containing the values
     * @return String with the values replaced.
     */
    public String parseStr(String str, Alert a) {
        return replaceTheDollarTokens(str, a.getProperties());
    }

    /**
     * parse the message string and replace $tokens with values.
     *
     * @param str the string to be parsed
     * @param props the Properties containing the values
     * @return String with the values replaced.
     */
    private String replaceTheDollarTokens(String str, Properties props) {
        // Null or blank input yields the empty string, so whitespace-only text is not preserved.
        if (str == null || str.trim().equals("")) {
            return "";
        }

        String tmp = new String(str);

        if ((tmp.indexOf("$")) < 0) {
            return tmp;
        }
        // Without properties the $ tokens are left in place.
        if (props == null) {
            return tmp;
        }

        String rval = new String("");
        String t1 = new String("");
        StringBuffer intBuf = new StringBuffer();

        //split the original string based on white spaces and store it in a 
        //string tokenizer.
        StringTokenizer st = new StringTokenizer(str, " \t\n\r\f", true);

        //Now go through each token and replace it. 
        while (st.hasMoreTokens()) {
            // Delimiters come back as tokens too, so the original spacing is copied through
            // unchanged and each $ token is bounded by whitespace.
            intBuf.append(replaceAllDollarTokens(st.nextToken(), props));
        }
        return intBuf.toString();
    }

    private String replaceAllDollarTokens(String str, Properties props) {
        String t1 = new String(str);

        // Each pass replaces or removes the first $ token. A replacement value is scanned again,
        // so a value containing $ is expanded in turn. Example with a=1, b=2: "$a$b" becomes "1$b"
        // then "12".
        while (t1.indexOf("$") >= 0) {
            t1 = replaceOneDollarToken(t1, props);
        }
        return t1;
    }

    public static void putBooleanProp(Properties props, String propName, boolean propVal) {
        if (propVal) {
            props.put(propName, "true");//No I18N
        }
        else {
            props.put(propName, "false");//No I18N
        }
    }

    /**
     * Only the exact, case-sensitive "true" is true. Null and anything else give false.
     */
    public static boolean getBooleanProp(String propVal) {
        boolean retVal = false;
        if (propVal != null) {
            if (propVal.equals("true"))//No I18N
                retVal = true;
        }
        return retVal;
    }

    private String replaceOneDollarToken(String str, Properties props) {
        if (str == null)
            return str;
        int start = str.indexOf("$");
        int len = str.length();

        if (start < 0) { //not found
            return str;
        }
        //found should be located before the end
        if (start >= len - 1) {
            return str.substring(0, start);
        }
        // A token ends at the next $ or at the end of the string, so the next $ starts the next
        // token.
        int end = str.indexOf("$", start +
                            1);
        if (end <= 0) { //not found so end of token is end of str
            end = len;
        }
        String pre = str.substring(0, start);
        String tok = str.substring(start +
                                   1, end);

        String post = str.substring(end, len);
        String repl = props.getProperty(tok);
        // With no exact match, the first key the token starts with is used and the rest of the
        // token is kept as text. With severity=Major, "$severity." gives "Major.". If several keys
        // match, which wins depends on enumeration order. With no match the token is removed.
        if (repl == null) {
            //check using the first part of the token, incaseo the alert message carries trailed message
            repl = "";
            Enumeration propKeys = props.propertyNames();
            String key = null;
            while (propKeys.hasMoreElements()) {
                key = (String) propKeys.nextElement();
                //check if the token begins with key
                //ie tok="key...."
                if (tok.startsWith(key)) { //found so replace
                    repl = props.getProperty(key);
                    //change the end to be end of the key
                    end = start + key.length() + 1;
                    //now redo post
                    post = str.substring(end, len);
                    break;
                }
            }
        }

        return (pre + repl + post);
    }

    /**
     * Replaces every occurrence of tag from left to right without rescanning inserted text. A null
     * tag gives null, and a null replacement deletes the tag.
     */
    String replaceTok(String line, String tag, String replaceTag) {
        String retStr = "";
        int i = 0;

        if (tag == null) {
            return null;
        }
        if (replaceTag == null) {
            replaceTag = "";
        }
        i = -1;
        //if tag is not present starts from line.
        while ( (i = line.indexOf(tag)) != -1) {
            //replace the substr
            retStr += line.substring(0, i) + replaceTag;
            //reduce the line
            line = line.substring(i + tag.length());
        }
        retStr += line;
        return retStr;
    }
}
