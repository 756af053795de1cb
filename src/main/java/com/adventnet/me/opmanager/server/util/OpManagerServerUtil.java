package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PollingObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Static helpers of the server.
 */
public class OpManagerServerUtil {

    public static void printLog(String logName, int level, String msg) {
        OpManagerLogger.printLog(level, logName + ": " + msg);
    }

    /** The value rounded half up to the given decimal places. */
    public static double roundOff(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /** The value rounded to 2 decimal places. */
    public static double roundOff(double value) {
        return roundOff(value, 2);
    }

    public static float roundOff(float value) {
        return (float) roundOff((double) value, 2);
    }

    /** Whole numbers stay as they are. */
    public static int roundOff(int value) {
        return value;
    }

    public static Object getAPI(String name) {
        return NmsUtil.getAPI(name);
    }

    /** Reads the device's sysDescr again from its agent and sets it; it is left as it was when the agent does not answer. */
    public static void updateSysDescr(OpManagerObject device) {
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(device.getIpAddress());
        target.setTargetPort(device.getSnmpport());
        target.setCommunity(device.getCommunity());
        target.setObjectID(".1.3.6.1.2.1.1.1.0");
        String sysDescr = target.snmpGet();
        target.releaseResources();
        if (sysDescr != null) {
            device.setSysDescr(sysDescr);
        }
    }

    /**
     * Raises an event of the device through the event API. The alarm code goes with it as
     * property ALARMCODE, and the display name as displayName.
     */
    public static void generateEvent(String device, int severity, String entity, String category, String text, String alarmCode, String displayName) {
        InputEvent event = new InputEvent();
        event.setSource(device);
        event.setSeverity(severity);
        event.setEntity(entity);
        event.setCategory(category);
        event.setText(text);
        event.set("ALARMCODE", alarmCode);
        event.set("displayName", displayName);
        try {
            ((EventAPI) getAPI("EventAPI")).addEvent(event);
        } catch (Exception e) {
            OpManagerLogger.printErr(2, "Exception while raising the event of " + device, e);
        }
    }

    /**
     * The settings of a polling object: "CommonCriteria", Properties with its pollingPeriod
     * (seconds), and "CollectionCriteria", a Vector of the Properties of each poll it gives
     * (name, oid, protocol, Active). Empty when there is no such polling object.
     */
    public static Properties getPollingObjectProperties(String policy) {
        Properties settings = new Properties();
        PollingObject po = ((PollAPI) getAPI("PollAPI")).getPollingObject(policy);
        if (po != null) {
            Properties common = new Properties();
            common.setProperty("pollingPeriod", String.valueOf(po.getPeriod()));
            settings.put("CommonCriteria", common);
            settings.put("CollectionCriteria", new Vector(po.getCollectionCriteria()));
        }
        return settings;
    }

    /** Acknowledges the alarm of props' entity for the user "who" (an empty who takes the acknowledgement back). */
    public static void updateAlertDB(Properties props) {
        setWho(props.getProperty("entity"), props.getProperty("who"));
    }

    /** Acknowledges several alarms: each key is an alarm's entity, its value the user "who". */
    public static void updateAlertsDB(Properties props) {
        for (Enumeration e = props.keys(); e.hasMoreElements();) {
            String entity = (String) e.nextElement();
            setWho(entity, props.getProperty(entity));
        }
    }

    private static void setWho(String entity, String who) {
        try {
            Alert alert = ((AlertAPI) getAPI("AlertAPI")).checkOutIfAvailable(entity);
            if (alert != null) {
                alert.setWho(who);
                EventMgr.getFaultMgr().updateAlert(alert, who, true, true);
            }
        } catch (Exception e) {
            OpManagerLogger.printErr(2, "Exception while acknowledging the alarm " + entity, e);
        }
    }

    /** The device types of the system OIDs the user added: sysOID to its type (conf/DeviceOIDs.data). */
    public static synchronized Hashtable getDeviceOIDs() {
        return readTable(NmsUtil.AIM_ROOT + "conf/DeviceOIDs.data");
    }

    public static synchronized void setDeviceOIDs(Hashtable oidTable) {
        writeTable(NmsUtil.AIM_ROOT + "conf/DeviceOIDs.data", oidTable);
    }

    /** The device icons added to images/deviceicons: file name to its path on the web server. */
    public static Hashtable getCustomImages() {
        Hashtable images = new Hashtable();
        String[] files = new File(NmsUtil.AIM_ROOT + "images/deviceicons").list();
        for (int i = 0; files != null && i < files.length; i++) {
            images.put(files[i], "/images/deviceicons/" + files[i]);
        }
        return images;
    }

    /** A table kept in the file, Java serialized; empty while the file is missing. */
    public static Hashtable readTable(String file) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
            ObjectInputStream in = new ObjectInputStream(fin);
            Hashtable table = (Hashtable) in.readObject();
            in.close();
            return table;
        } catch (Exception e) {
            return new Hashtable();
        } finally {
            if (fin != null) {
                try { fin.close(); } catch (Exception ignored) { }
            }
        }
    }

    public static void writeTable(String file, Hashtable table) {
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            ObjectOutputStream out = new ObjectOutputStream(fout);
            out.writeObject(table);
            out.close();
        } catch (Exception e) {
            OpManagerLogger.printErr(2, "Exception while writing " + file, e);
        } finally {
            if (fout != null) {
                try { fout.close(); } catch (Exception ignored) { }
            }
        }
    }
}
