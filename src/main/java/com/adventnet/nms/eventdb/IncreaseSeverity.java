/*
 * Turns each alert that passes the filter into a new event and submits it to the event manager,
 * carrying this action's configured severity string and message. The severity and message are
 * persisted in two forms that must stay in step: a positional byte layout in encodeObj/decodeObj
 * and named keys in getProperties/setProperties. The alert is returned unchanged, so the filter
 * chain continues.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.alertdb.Alert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class IncreaseSeverity extends FilterAction {

    String stringSeverity = "";
   InputEvent inpEvt = null;
   String message = "";
   Event evt = null; 
   Alert alt = null;
 

    public IncreaseSeverity(){}
    public Alert runAction(Alert a){
  
     this.alt = a;
   
     // Category, entity and source come from the alert; message and severity come from this
     // action's configuration.
     inpEvt = new InputEvent(alt.getCategory(),this.message,this.stringSeverity,alt.getEntity(),"",alt.getSource());
 
    
     try{    
     // Any failure to add the event is only printed, and the alert is still returned.
     EventMgr.eventapi.addEvent(inpEvt);
    }
  
    catch(Exception e)
    {
      System.out.println("Exception in adding event"+e.getMessage());
    }

  return a;
  
  }

   /**
    * Field order must match decodeObj. An IOException, such as a string over 65535 encoded bytes,
    * is swallowed and gives a null result.
    */
   public byte[] encodeObj() {
        
        byte[] retB = null;
        ByteArrayOutputStream b  = new ByteArrayOutputStream(100);
        DataOutputStream      d  = new DataOutputStream(b);
        
        try{
            d.writeUTF(this.name);
            d.writeUTF(this.stringSeverity);
            d.writeUTF(this.message);
            d.flush();
            retB = b.toByteArray();
        }
        catch(IOException ioe){
        }
        finally {
            try {
                b.reset();    
                b.close();
                d.close();
            }
            catch (IOException ee) {
            }
        }
        return retB;
    }
    

    public void decodeObj(byte[] data) throws IOException 
    {
        DataInputStream  r = new DataInputStream(new 
        ByteArrayInputStream(data));
        // A truncated array throws EOFException here, leaving any fields already read assigned.
        this.name = r.readUTF();
        this.stringSeverity = r.readUTF();
        this.message = r.readUTF();
    }

    public Properties getProperties() {
        Properties props = new Properties();       
        props.put("name",this.name);
        props.put("stringseverity",this.stringSeverity);
        props.put("message",this.message);
        return props;
    }

    /**
     * Keys are matched exactly, e.g. lowercase "stringseverity". Unknown keys are ignored and
     * absent keys keep their current values.
     */
    public void setProperties(Properties props){
        Enumeration keys = props.propertyNames();
        while (keys.hasMoreElements()) 
        {
            String key = (String) keys.nextElement();
            String valStr = (String) props.get(key);
            if(key.equals("name"))
                this.name = valStr;
            if(key.equals("stringseverity"))
                this.stringSeverity = valStr;
            if(key.equals("message"))
                this.message = valStr;       
        } 
    }

    
    
}
