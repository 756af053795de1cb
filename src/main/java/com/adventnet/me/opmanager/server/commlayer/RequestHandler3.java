/*
 * Routes numbered client requests (301–314), each with a Properties payload, to category lookups,
 * alert database updates, alarm suppression, device OID tables, trap parser maintenance and router
 * interface handling, and returns any result in a new Properties. Request 314 either reads
 * per-device interface statistics or renames an interface, depending on whether the payload is
 * empty. Reading runs two queries. The first is a scrollable query over the stats table for the
 * current day. The second fetches details only for the interface indices seen in the first, and
 * for each of its rows the first result set is scanned again and rewound.
 */
package com.adventnet.me.opmanager.server.commlayer;

import com.adventnet.me.opmanager.server.OpManagerTrapParserInfo;
import com.adventnet.me.opmanager.server.util.CategoryInfoParser;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerSuppressAlarm;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class RequestHandler3 implements OpManagerRequestIDs {
    private static void printLogMessage(int line, Object msg, Throwable th) {
        OpManagerLogger.printErr(line, msg, th);
    }

    private static void printLogMessage(int line, Object msg) {
        OpManagerLogger.printLog(line, msg.toString());
    }

    /**
     * Request ids not handled here, and the write-only requests (304, 306, 307, 309, 311, 312,
     * 313), return an empty Properties; the read requests put their result under a fixed key such
     * as "ALL_CATEGORY_INFO" or "ROUTER_INTERFACES".
     */
    Properties getResultForRequest(Properties props, int req) {
        Properties toReturn = new Properties();
        if (req == 301) {
            // The agent is read under the lowercase key "key", while request 303 reads "Key";
            // Properties lookups are case sensitive, so callers must send the exact spelling each
            // request expects.
            String agent = (String) props.get("key");
            CategoryInfoParser cParser = CategoryInfoParser.getInstance();
            Hashtable all = new Hashtable();
            // The category entries are copied into a fresh Hashtable, so the reply carries its own
            // container rather than the parser's returned map.
            all.putAll(cParser.getAllCategoryInfoFor(agent));
            toReturn.put("ALL_CATEGORY_INFO", all);
        } else if (req == 302) {
            CategoryInfoParser cParser = CategoryInfoParser.getInstance();
            Properties one = new Properties();
            one.putAll(cParser.getSingleCategoryInfo(props.getProperty("Name")));
            toReturn.put("SINGLE_CATEGORY_INFO", one);
        } else if (req == 303) {
            CategoryInfoParser cParser = CategoryInfoParser.getInstance();
            Properties categoryProps = new Properties();
            categoryProps.putAll(cParser.getAllCategoryInfoFor(props.getProperty("Key")));
            toReturn.put("CATEGORY_PROPERTIES", categoryProps);
        } else if (req == 304) {
            OpManagerServerUtil.updateAlertDB(props);
        } else if (req == 306) {
            OpManagerServerUtil.updateAlertsDB(props);
        } else if (req == 307) {
            OpManagerSuppressAlarm.setAlarmSuppression(props);
        } else if (req == 308) {
            Hashtable oidTable = OpManagerServerUtil.getDeviceOIDs();
            Hashtable images = OpManagerServerUtil.getCustomImages();
            toReturn.put("GET_OID_TYPE", oidTable);
            toReturn.put("customImages", images);
        } else if (req == 309) {
            Hashtable oidTable = (Hashtable) props.get("SET_OID_TYPE");
            OpManagerServerUtil.setDeviceOIDs(oidTable);
        } else if (req == 310) {
            Hashtable hst = OpManagerTrapParserInfo.getInstance().getTrapParsers();
            toReturn.put("GET_TRAP_PARSERS", hst);
            hst = null;
        } else if (req == 311) {
            Hashtable hst = (Hashtable) props.get("ADD_TRAP_PARSERS");
            OpManagerTrapParserInfo.getInstance().addTrapParsers(hst);
            hst = null;
        } else if (req == 312) {
            Hashtable hst = (Hashtable) props.get("MOD_TRAP_PARSERS");
            OpManagerTrapParserInfo.getInstance().modifyTrapParsers(hst);
            hst = null;
        } else if (req == 313) {
            Vector v = (Vector) props.get("DEL_TRAP_PARSERS");
            OpManagerTrapParserInfo.getInstance().deleteTrapParsers(v);
            v = null;
        } else if (req == 314) {
            // An empty payload means "read all router interface values"; any entry at all makes
            // the request a rename, which expects IPADDRESS and NewDisplayName.
            if (props.size() == 0) {
                Hashtable values = getRouterInterfaceValues();
                toReturn.put("ROUTER_INTERFACES", values);
            } else {
                changeRouterInterfaceDisplayName(props);
            }
        }
        return toReturn;
    }

    /**
     * Builds "month_day_year" with no zero padding, using the default time zone; Calendar.MONTH is
     * zero based, hence the +1, so month index 2, day 5 of year Y gives "3_5_Y".
     */
    public static String getTableName(long timeVal) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeVal));

        StringBuffer table = new StringBuffer();
        table.append(calendar.get(Calendar.MONTH) + 1).
            append('_').append(calendar.get(Calendar.DAY_OF_MONTH)).
            append('_').
            append(calendar.get(Calendar.YEAR));
        return table.toString();
    }

    public static Hashtable getRouterInterfaceValues() {
        return getInterfaceValues("Router");
    }

    // Collects the interface values per device of the given category to send them to the client
    public static Hashtable getInterfaceValues(String categoryName) {
        Hashtable toReturn = new Hashtable();
        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        ResultSet result = null;
        ResultSet result1 = null;
        try {
            StringBuffer sbuff = new StringBuffer();
            // Only the stats table named for the current day is read, e.g. "STATSDATA3_5_Y".
            String tableName = "STATSDATA" + getTableName(System.currentTimeMillis());
            sbuff.append("select st.instance,st.val,po.Name,om.Name from OpManagerObject om,");
            sbuff.append(tableName).append(" st,PolledData po ");
            // Keeps only samples taken at or after the polled data's LASTTIMEVALUE, joining each
            // poll to its device by agent name.
            sbuff.append("where po.id=st.pollid AND st.ttime >= po.LASTTIMEVALUE AND ");
            sbuff.append("om.category=? AND po.agent=om.Name");
            // The result must be scroll-insensitive because getUniqueIndices and
            // getValuesForTheIndex each walk it to the end and then rewind it with beforeFirst.
            stmt = NmsUtil.relapi.getConnectionPool().getConnection().prepareStatement(sbuff.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            stmt.setString(1, categoryName);
            result = stmt.executeQuery();
            // Gives the instances that begin with a dot, stripped of the dot and joined by commas
            // (".3", ".7" → "3,7"), or null when there are none, in which case an empty table is
            // returned.
            String indices = getUniqueIndices(result);
            if (indices == null) {    // the indices are null
                return toReturn;
            }
            StringBuffer ifBuff = new StringBuffer();
            ifBuff.append("select IFINDEX,IFDESCR,OpManagerObject.NAME,ManagedObject.DISPLAYNAME,");
            ifBuff.append("TopoObject.IPADDRESS from SnmpInterface,IpAddress,OpManagerObject,ManagedObject,TopoObject where ");
            // The index list is spliced straight into the IN clause; only the category is a bound
            // parameter.
            ifBuff.append("IFINDEX in (").append(indices).append(") AND ");
            ifBuff.append("ManagedObject.NAME=SnmpInterface.NAME AND SnmpInterface.NAME=TopoObject.NAME AND ");
            ifBuff.append("SnmpInterface.NAME=IpAddress.NAME AND ");
            ifBuff.append("IpAddress.PARENTNODE=OpManagerObject.NAME AND OpManagerObject.category=?");
            stmt1 = NmsUtil.relapi.getConnectionPool().getConnection().prepareStatement(ifBuff.toString());
            stmt1.setString(1, categoryName);
            result1 = stmt1.executeQuery();
            String currentDeviceName = null;

            Hashtable finalValues = new Hashtable();
            Hashtable valuesForTheIndex = new Hashtable();
            while (true) { // looping through each row of the result - each row is an interface
                if (!result1.next()) {
                    break;
                }
                // finalValues is emptied at the end of every pass, so this check holds on each row
                // and every interface row is looked up against the stats result; rows are keyed by
                // IFDESCR (column 2), with device name, index, display name and IP in columns 3,
                // 1, 4 and 5.
                if (!finalValues.containsKey(result1.getString(2))) {
                    valuesForTheIndex = getValuesForTheIndex(result1.getString(3), result1.getString(1), result1.getString(4), result1.getString(5), result);
                    if (valuesForTheIndex != null) {
                        finalValues.put(result1.getString(2), valuesForTheIndex);
                    }
                    currentDeviceName = result1.getString(3);
                }
                // Trace: the first row for device R1 with eth0 goes through the else branch and
                // stores {eth0=…} as R1's map; a later R1 row with eth1 finds R1 present and adds
                // eth1 to that same map.
                if (toReturn.containsKey(result1.getString(3))) { //exists already
                    Hashtable existing = (Hashtable) toReturn.get(currentDeviceName);
                    if (valuesForTheIndex != null) {
                        existing.put(result1.getString(2), valuesForTheIndex);
                    }
                    toReturn.put(currentDeviceName, existing);
                    valuesForTheIndex = new Hashtable();
                    finalValues = new Hashtable();
                } else {    // putting the values into the final hashtable
                    // When no stats matched the interface, finalValues is empty and the device is
                    // not added, so devices appear only with at least one interface that has
                    // values.
                    if (finalValues.size() > 0) { //this happens to protect against blank values when the query don't have any data
                        toReturn.put(currentDeviceName, finalValues);
                    }
                    finalValues = new Hashtable();
                    valuesForTheIndex = new Hashtable();
                }

            } // while(result1.next()) ends
        } catch (Exception e) {
            // Any failure is only logged; whatever devices were collected before it are still
            // returned.
            printLogMessage(4, "Exception while getting collected data " + e);
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (result != null) {
                    result.close();
                }
                if (result1 != null) {
                    result1.close();
                }
            } catch (Exception e) {
            }
        }
        return toReturn;

    }

    /**
     * Scans the whole stats result for rows whose device (column 4) matches and whose instance
     * (column 1) equals "." + index, mapping poll name to value. For index "3" and a row (".3",
     * "120", "InTraffic", R1), the result is {InTraffic=120, DISPLAYNAME=…, IPADDRESS=…}. A later
     * row with the same poll name replaces the earlier value.
     */
    private static Hashtable getValuesForTheIndex(String deviceName, String index, String displayName, String ip, ResultSet resultSet) {
        Hashtable values = new Hashtable();
        try {
            while (resultSet.next()) {
                if (deviceName.equals(resultSet.getString(4))) {
                    if ((("." + index).equals(resultSet.getString(1)))) {
                        values.put(resultSet.getString(3), resultSet.getString(2));
                    }
                }
            }
            // Rewinding leaves the shared result at its start for the next interface row's scan.
            resultSet.beforeFirst();
        } catch (SQLException e) {
            printLogMessage(4, "SQLException : " + e);
        }
        // Null, rather than an empty table, signals "no data" to getInterfaceValues, which skips
        // storing it.
        if (values.size() > 0) { // put the displayName and ipaddress also
            values.put("DISPLAYNAME", displayName);
            values.put("IPADDRESS", ip);
        } else {
            values = null;
        }
        return values;
    }

    /**
     * Consumes the stats result from start to end and rewinds it before returning, so the caller
     * can read it again.
     */
    private static String getUniqueIndices(ResultSet result) {
        StringBuffer sbuff = new StringBuffer();
        String returnValue = null;
        int size = 1;
        try {
            while (result.next()) {
                String rowValue = result.getString(1);
                if (rowValue.trim().startsWith(".")) {
                    rowValue = result.getString(1).substring(1, result.getString(1).length()); //removing the "."
                    rowValue = rowValue + ",";
                    sbuff.append(rowValue);
                }
            }
            result.beforeFirst();
            returnValue = sbuff.toString();
            if (returnValue.length() > 0) {
                // Drops the trailing comma added after the last index.
                returnValue = returnValue.substring(0, returnValue.length() - 1);
            } else {
                // Null, not an empty string, is what getInterfaceValues tests to stop early.
                returnValue = null;
            }
        } catch (SQLException e) {
            printLogMessage(4, "SQLException : " + e);
        }
        return returnValue;
    }

    /**
     * Looks up the topology object with the given IP whose name starts with "IF-", then sets its
     * display name through TopoAPI.
     */
    public void changeRouterInterfaceDisplayName(Properties props) {
        PreparedStatement stmt = null;
        ResultSet result = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("select NAME from TopoObject where TopoObject.IPADDRESS=?");
            sb.append(" AND NAME like 'IF-%'");
            stmt = NmsUtil.relapi.getConnectionPool().getConnection().prepareStatement(sb.toString());
            stmt.setString(1, (String) props.get("IPADDRESS"));
            result = stmt.executeQuery();
            String interfaceName = null;
            // If several names match, the last row read is the one renamed.
            while (result.next()) {
                interfaceName = result.getString(1);
            }
            TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            // The object is checked out before it is changed, and unlock is called only after
            // updateObject, keeping check-out, update and release in that order.
            ManagedObject object = api.checkOut(interfaceName);
            object.setDisplayName((String) props.get("NewDisplayName"));
            api.updateObject(object, true, false);
            api.unlock(object);
        } catch (Exception e) {
            // Failures are logged and their stack traces printed; nothing is reported back to the
            // caller, which still gets an empty reply for request 314.
            printLogMessage(4, "RH3 : changeRouterInterfaceName method : exception " + e);
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (result != null) {
                    result.close();
                }
            } catch (Exception e) {
            }
        }

    }

}
