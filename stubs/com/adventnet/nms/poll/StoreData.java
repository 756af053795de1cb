// Stand-in for the framework's store of collected values: each value is a row (POLLID, INSTANCE, TTIME, VAL) of the day's table STATSDATA<month>_<day>_<year>, the poll's LASTTIMEVALUE becomes its time, and the poll observers are told.
package com.adventnet.nms.poll;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.util.NmsUtil;

public class StoreData {

    public StoreData(CollectedInfo info) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(info.getTime());
        String table = "STATSDATA" + (day.get(Calendar.MONTH) + 1) + "_" + day.get(Calendar.DAY_OF_MONTH) + "_" + day.get(Calendar.YEAR);
        Vector keys = info.getKeys();
        try {
            NmsUtil.relapi.execute("CREATE TABLE IF NOT EXISTS " + table + " (POLLID BIGINT NOT NULL, INSTANCE VARCHAR(100), TTIME BIGINT NOT NULL, VAL BIGINT, KEY (POLLID, TTIME))");
            for (int i = 0; i < keys.size(); i++) {
                PolledData pd = info.getPolledData((String) keys.elementAt(i));
                Hashtable values = info.getInstanceValuePair((String) keys.elementAt(i));
                for (Enumeration e = values.keys(); e.hasMoreElements();) {
                    String instance = (String) e.nextElement();
                    EventFilterAPI.update("insert into " + table + " (POLLID, INSTANCE, TTIME, VAL) values (?, ?, ?, ?)",
                            new Object[] {Long.valueOf(pd.getId()), instance, Long.valueOf(info.getTime()), values.get(instance)});
                }
                EventFilterAPI.update("update PolledData set LASTTIMEVALUE = ? where ID = ?", new Object[] {Long.valueOf(info.getTime()), Long.valueOf(pd.getId())});
            }
        } catch (Exception e) {
            System.err.println("Cannot store the values of " + info.getAgent() + ": " + e);
            return;
        }
        PollAPI api = (PollAPI) NmsUtil.getAPI("PollAPI");
        if (api != null && !keys.isEmpty()) {
            api.stored(info);
        }
    }
}
