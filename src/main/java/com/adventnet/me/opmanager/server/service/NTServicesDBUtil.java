/*
 * Stores service definitions and their links to devices in two tables. NTServicesDefinition holds
 * one row per definition (name, serviceName, defaultAction), and NTServices links a definition
 * name to a device with a per-device status and action. The single instance from getInstance
 * registers each fixed SQL text once with NmsUtil.relapi and keeps the returned IDs in static
 * fields. Each method then fetches the prepared statement for its ID, binds parameters, runs it
 * and hands the wrapper back in a finally block. Failures are printed and swallowed, so callers
 * see them only as false, -1, null or empty results.
 */
package com.adventnet.me.opmanager.server.service;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.util.NmsUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Utility class to perform Database operations for NT Services
 * Singleton
 */
public class NTServicesDBUtil {

    /**
     * Shared instance, created lazily by getInstance and null until the first call.
     */
    public static NTServicesDBUtil handle = null;

    /**
     * IDs returned by NmsUtil.relapi.getPreparedStatementID in initialize, one per SQL text, which
     * each method passes to fetchPreparedStatement. They hold 0 until the first getInstance call
     * runs initialize. Because the constructor is private, the data methods can only be reached
     * through that instance.
     */
    private static int prepareStmtForInsertNTServicesID;
    private static int prepareStmtForDeleteNTServiceID;
    private static int prepareStmtForCheckServiceID;
    private static int prepareStmtForUpdateDefaultActionID;
    private static int prepareStmtForGetServicesID;
    private static int prepareStmtForGetServicesWithSvcNameID;
    private static int prepareStmtForGetServiceNamesID;
    private static int prepareStmtForUpdateStatusID;
    private static int prepareStmtForGetAllServicesID;
    private static int prepareStmtForGetAllServicesWithSvcNameID;
    private static int prepareStmtForGetServiceID;
    private static int prepareStmtForGetWindowsID;
    private static int prepareStmtForGetDevicesID;
    private static int prepareStmtForGetDefaultActionID;
    private static int prepareStmtForAssociateServiceID;
    private static int prepareStmtForDissociateServiceID;
    private static int prepareStmtForGetActionID;
    private static int prepareStmtForUpdateActionID;
    private static int prepareStmtForDissociateServicesID;

    /**
     * Private, so the only instance comes from getInstance, and the statements are registered as
     * part of creating it.
     */
    private NTServicesDBUtil() {
        initialize();
    }

    /**
     * Synchronized so concurrent first calls create only one instance and run initialize only
     * once; later calls return the same handle.
     */
    public static synchronized NTServicesDBUtil getInstance() {
        if(handle == null) {
            handle = new NTServicesDBUtil();
        }

        return handle;
    }

    /**
     * Registers each SQL text and stores its ID in the matching static field. The positional
     * placeholders fix the bind order each method must follow. The two inserts name no columns, so
     * their values must follow the tables' column order.
     */
    private void initialize() {
        // Bound by addService as name, serviceName, defaultAction.
        String insertNTServicesSql = "insert into NTServicesDefinition values(?,?,?)";
        insertNTServicesSql = new String(insertNTServicesSql);
        prepareStmtForInsertNTServicesID = NmsUtil.relapi.getPreparedStatementID(insertNTServicesSql);

        String deleteNTServicesSql = "delete from NTServicesDefinition where name=?";
        deleteNTServicesSql = new String(deleteNTServicesSql);
        prepareStmtForDeleteNTServiceID = NmsUtil.relapi.getPreparedStatementID(deleteNTServicesSql);

        // Inner join on name, so getServices leaves out any NTServices row whose name has no
        // NTServicesDefinition row.
        String getServicesSql = "select NTServices.name,NTServicesDefinition.serviceName,NTServices.status,NTServices.action from NTServices,NTServicesDefinition where NTServicesDefinition.name=NTServices.name AND NTServices.deviceName=?";
        getServicesSql = new String(getServicesSql);
        prepareStmtForGetServicesID = NmsUtil.relapi.getPreparedStatementID(getServicesSql);

        // Used by getRealServiceNames: the serviceName column of each definition linked to the
        // device, through the same join.
        String getServicesWithSvcNameSql = "select NTServicesDefinition.serviceName from NTServices,NTServicesDefinition where NTServicesDefinition.name=NTServices.name AND NTServices.deviceName=?";
        getServicesWithSvcNameSql = new String(getServicesWithSvcNameSql);
        prepareStmtForGetServicesWithSvcNameID = NmsUtil.relapi.getPreparedStatementID(getServicesWithSvcNameSql);

        // Reads NTServices alone, so getServiceNames also returns link names that have no
        // definition row.
        String getServiceNamesSql = "select name from NTServices where deviceName=?";
        getServiceNamesSql = new String(getServiceNamesSql);
        prepareStmtForGetServiceNamesID = NmsUtil.relapi.getPreparedStatementID(getServiceNamesSql);

        String updateStatusSql = "update NTServices set status=? where deviceName=? AND name=?";
        updateStatusSql = new String(updateStatusSql);
        prepareStmtForUpdateStatusID = NmsUtil.relapi.getPreparedStatementID(updateStatusSql);

        // Used by getAllServices.
        String getAllServicesSql = "select name from NTServicesDefinition";
        getAllServicesSql = new String(getAllServicesSql);
        prepareStmtForGetAllServicesID = NmsUtil.relapi.getPreparedStatementID(getAllServicesSql);

        // Column 1 is serviceName and column 2 is name; getAllServicesWithSvcName relies on this
        // order for key and value.
        String getAllServicesWithSvcNameSql = "select serviceName,name from NTServicesDefinition";
        getAllServicesWithSvcNameSql = new String(getAllServicesWithSvcNameSql);
        prepareStmtForGetAllServicesWithSvcNameID = NmsUtil.relapi.getPreparedStatementID(getAllServicesWithSvcNameSql);

        // Used only as an existence test by isServicePresent.
        String checkServiceSql = "select name from NTServicesDefinition where name=?";
        checkServiceSql = new String(checkServiceSql);
        prepareStmtForCheckServiceID = NmsUtil.relapi.getPreparedStatementID(checkServiceSql);

        String updateDefaultActionSql = "update NTServicesDefinition set defaultAction=? where name=?";
        updateDefaultActionSql = new String(updateDefaultActionSql);
        prepareStmtForUpdateDefaultActionID = NmsUtil.relapi.getPreparedStatementID(updateDefaultActionSql);

        // Used by getProperties; column 1 is serviceName, column 2 is defaultAction.
        String getServiceSql = "select serviceName,defaultAction from NTServicesDefinition where name=?";
        getServiceSql = new String(getServiceSql);
        prepareStmtForGetServiceID = NmsUtil.relapi.getPreparedStatementID(getServiceSql);

        // Picks rows whose CATEGORY is 'Server' and whose OS text contains 'indows', so either
        // case of the leading letter matches. Results are sorted by display name.
        String getWindowsSql = "select OpManagerObject.NAME,ManagedObject.DISPLAYNAME from OpManagerObject,ManagedObject where ManagedObject.NAME=OpManagerObject.NAME AND OpManagerObject.CATEGORY='Server' AND OpManagerObject.OS like '%indows%' order by ManagedObject.DISPLAYNAME";
        getWindowsSql = new String(getWindowsSql);
        prepareStmtForGetWindowsID = NmsUtil.relapi.getPreparedStatementID(getWindowsSql);

        // Devices linked to one definition name, sorted by display name.
        String getDevicesSql = "select ManagedObject.NAME,ManagedObject.DISPLAYNAME from ManagedObject,NTServices where ManagedObject.NAME=NTServices.deviceName and NTServices.name=? order by ManagedObject.DISPLAYNAME";
        getDevicesSql = new String(getDevicesSql);
        prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(getDevicesSql);

        // Used by getDefaultAction.
        String getDefaultActionSql = "select defaultAction from NTServicesDefinition where name=?";
        getDefaultActionSql = new String(getDefaultActionSql);
        prepareStmtForGetDefaultActionID = NmsUtil.relapi.getPreparedStatementID(getDefaultActionSql);

        // Bound by assignServiceToDevice as deviceName, name, status, action, which is the
        // NTServices column order.
        String associateServiceSql = "insert into NTServices values(?,?,?,?)";
        associateServiceSql = new String(associateServiceSql);
        prepareStmtForAssociateServiceID = NmsUtil.relapi.getPreparedStatementID(associateServiceSql);

        // Removes one device-service link.
        String dissociateServiceSql = "delete from NTServices where deviceName=? and name=?";
        dissociateServiceSql = new String(dissociateServiceSql);
        prepareStmtForDissociateServiceID = NmsUtil.relapi.getPreparedStatementID(dissociateServiceSql);

        // Removes every link of one device.
        String dissociateServicesSql = "delete from NTServices where deviceName=?";
        dissociateServicesSql = new String(dissociateServicesSql);
        prepareStmtForDissociateServicesID = NmsUtil.relapi.getPreparedStatementID(dissociateServicesSql);

        // Used by getActionType.
        String getActionSql = "select action from NTServices where deviceName=? and name=?";
        getActionSql = new String(getActionSql);
        prepareStmtForGetActionID = NmsUtil.relapi.getPreparedStatementID(getActionSql);

        // Used by updateActionType.
        String updateActionSql = "update NTServices set action=? where deviceName=? and name=?";
        updateActionSql = new String(updateActionSql);
        prepareStmtForUpdateActionID = NmsUtil.relapi.getPreparedStatementID(updateActionSql);
    }

    /**
     * Inserts one definition row. Returns true only when executeUpdate returns without throwing;
     * any exception is printed and yields false.
     */
    public boolean addService(String name,String serviceName,int defaultAction) {
        boolean retVal=false;
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForInsertNTServicesID);
        try {
            PreparedStatement insertNTServicesStatement = wrapper.getPreparedStatement();
            insertNTServicesStatement.setString(1,name);
            insertNTServicesStatement.setString(2,serviceName);
            insertNTServicesStatement.setInt(3,defaultAction);

            NmsUtil.relapi.executeUpdate(insertNTServicesStatement);

            retVal=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Handed back in finally, so the fetched statement returns to NmsUtil.relapi whether
            // or not the update threw.
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return retVal;
    }

    /**
     * Links a definition name to a device. Arguments arrive as (name, deviceName, action, status)
     * but are bound as deviceName, name, status, action to match the insert's column order.
     * Swapping arguments at a call site would store values in the wrong columns without any error.
     */
    public boolean assignServiceToDevice(String name,String deviceName,int action,int status) {
        boolean retVal=false;
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForAssociateServiceID);
        try {
            PreparedStatement associateServiceStmt = wrapper.getPreparedStatement();
            associateServiceStmt.setString(1,deviceName);
            associateServiceStmt.setString(2,name);
            associateServiceStmt.setInt(3,status);
            associateServiceStmt.setInt(4,action);

            NmsUtil.relapi.executeUpdate(associateServiceStmt);

            retVal=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return retVal;
    }

    /**
     * Deletes one device-service link. The result ignores how many rows matched, so true does not
     * show that a link existed.
     */
    public boolean removeServiceFromDevice(String name,String deviceName) {
        boolean retVal=false;
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForDissociateServiceID);

        try {
            PreparedStatement dissociateServiceStmt = wrapper.getPreparedStatement();
            dissociateServiceStmt.setString(1,deviceName);
            dissociateServiceStmt.setString(2,name);

            NmsUtil.relapi.executeUpdate(dissociateServiceStmt);

            retVal=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return retVal;
    }

    /**
     * Deletes every link of one device through the registered statement. Like the single-link
     * variant, true says nothing about the row count.
     */
    public boolean removeServicesFromDevice(String deviceName) {
        boolean retVal=false;
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForDissociateServicesID);

        try {
            PreparedStatement dissociateServiceStmt = wrapper.getPreparedStatement();
            dissociateServiceStmt.setString(1,deviceName);

            NmsUtil.relapi.executeUpdate(dissociateServiceStmt);

            retVal=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return retVal;
    }

    /**
     * Deletes the links of several devices given as one string of single-quoted, comma-separated
     * names. For example, "'dev1', 'dev2'" parses to [dev1, dev2], the loop builds "delete from
     * NTServices where deviceName in (?,?)", and executeUpdate binds the two names as parameters
     * rather than pasting them into the SQL text. A malformed string returns false before any
     * query runs.
     */
    public boolean removeServicesFromDevices(String deviceNames) {
        List names = parseNameList(deviceNames);
        if(names == null) {
            return false;
        }
        StringBuilder query = new StringBuilder("delete from NTServices where deviceName in (");
        // parseNameList never returns an empty list, so there is always at least one placeholder
        // and the IN list is never empty.
        for(int i = 0; i < names.size(); i++) {
            query.append(i == 0 ? "?" : ",?");
        }
        query.append(")");
        return executeUpdate(query.toString(), names);
    }

    /**
     * Parses quoted names separated by commas, with optional whitespace around each one. Inside a
     * name, a doubled quote stands for one quote, so "'a''b' , 'c'" gives [a'b, c], and '' gives
     * one empty name. Null is returned for null or empty input, text outside quotes, an unclosed
     * quote, a missing comma or a trailing comma. A non-null result always holds at least one
     * name.
     */
    private static List parseNameList(String names) {
        if(names == null) {
            return null;
        }
        List result = new ArrayList();
        int i = 0;
        int n = names.length();
        while(true) {
            while(i < n && Character.isWhitespace(names.charAt(i))) i++;
            // Each item must start with a quote; this check also rejects empty input and a comma
            // followed by nothing.
            if(i >= n || names.charAt(i) != '\'') return null;
            i++;
            StringBuilder sb = new StringBuilder();
            boolean closed = false;
            while(i < n) {
                char c = names.charAt(i++);
                if(c == '\'') {
                    // A quote followed by another quote is an escaped quote, so both are consumed
                    // and one is kept; any other quote closes the name.
                    if(i < n && names.charAt(i) == '\'') {
                        sb.append('\'');
                        i++;
                    } else {
                        closed = true;
                        break;
                    }
                } else {
                    sb.append(c);
                }
            }
            // Input ran out while still inside quotes.
            if(!closed) return null;
            result.add(sb.toString());
            while(i < n && Character.isWhitespace(names.charAt(i))) i++;
            if(i >= n) return result;
            // Anything but a comma after a closed name, as in "'a' 'b'", is rejected.
            if(names.charAt(i) != ',') return null;
            i++;
        }
    }

    /**
     * Prepares the given SQL on a connection from ConnectionPool and binds the params as strings
     * at positions 1..n in list order, so their count must match the placeholders. A non-String
     * element makes the cast throw, which, like any other exception, is printed and returns false.
     * The statement is closed in finally, and close errors are ignored.
     */
    private boolean executeUpdate(String query, List params) {
        PreparedStatement stmt = null;
        boolean success = true;
        try {
            Connection con = ConnectionPool.getInstance().getConnection();
            stmt = con.prepareStatement(query);
            for(int i = 0; i < params.size(); i++) {
                stmt.setString(i + 1, (String) params.get(i));
            }
            stmt.executeUpdate();
        } catch(Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            try {
                if(stmt != null) stmt.close();
            } catch(Exception e) {
                // ignored
            }
        }
        return success;
    }

    /**
     * Runs a complete SQL text with a plain Statement on a pooled connection. It handles errors
     * the same way as the overload above: false on exception, with the statement closed in
     * finally.
     */
    private boolean executeUpdate(String query) {
        Statement stmt = null;
        boolean success = true;
        try {
            Connection con = ConnectionPool.getInstance().getConnection();
            stmt = con.createStatement();
            stmt.executeUpdate(query);
        } catch(Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            try {
                if(stmt != null) stmt.close();
            } catch(Exception e) {
                // ignored
            }
        }
        return success;
    }

    /**
     * Deletes a definition row by name. NTServices is not touched, so links for that name remain;
     * they drop out of getServices because of its join but still appear in getServiceNames.
     */
    public boolean deleteService(String name) {
        boolean retVal=false;
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForDeleteNTServiceID);
        try {
            PreparedStatement deleteNTServicesStatement = wrapper.getPreparedStatement();
            deleteNTServicesStatement.setString(1,name);

            NmsUtil.relapi.executeUpdate(deleteNTServicesStatement);

            retVal=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return retVal;
    }

    /**
     * Changes only the definition's defaultAction; per-device values in NTServices are changed by
     * updateActionType.
     */
    public boolean updateAction(String name,int defaultAction) {
        boolean retVal=false;
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForUpdateDefaultActionID);
        try {
            PreparedStatement updateDefaultActionStatement = wrapper.getPreparedStatement();
            updateDefaultActionStatement.setInt(1,defaultAction);
            updateDefaultActionStatement.setString(2,name);

            NmsUtil.relapi.executeUpdate(updateDefaultActionStatement);

            retVal=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return retVal;
    }

    /**
     * Sets the status of one device-service link. Since nothing is returned, a failure shows only
     * as the printed trace.
     */
    public void updateStatus(String deviceName,String name,int status) {
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForUpdateStatusID);
        try {
            PreparedStatement updateStatus = wrapper.getPreparedStatement();
            updateStatus.setInt(1,status);
            updateStatus.setString(2,deviceName);
            updateStatus.setString(3,name);
            NmsUtil.relapi.executeUpdate(updateStatus);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }
    }

    /**
     * True when a definition row with this name exists. A failed query also yields false, so false
     * does not prove the definition is absent.
     */
    public boolean isServicePresent(String name) {
        boolean retVal=false;
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForCheckServiceID);
        ResultSet rs = null;
        try {
            PreparedStatement getNTServicesStatement = wrapper.getPreparedStatement();
            getNTServicesStatement.setString(1,name);

            rs = NmsUtil.relapi.executeQuery(getNTServicesStatement);
            if(rs.next())
                retVal = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return retVal;
    }

    /**
     * Builds one NTService per linked definition, with columns 1 to 4 mapping to name,
     * serviceName, status and action. An exception mid-loop keeps the rows already read, so the
     * Vector may be partial, but it is never null.
     */
    public Vector getServices(String deviceName) {
        Vector services = new Vector();

        NTService service = null;
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetServicesID);
        ResultSet rs = null;
        try {
            PreparedStatement getServicesStatement = wrapper.getPreparedStatement();
            getServicesStatement.setString(1,deviceName);

            rs = NmsUtil.relapi.executeQuery(getServicesStatement);
            while(rs.next()) {
                service = new NTService();
                service.setName(rs.getString(1));
                service.setServiceName(rs.getString(2));
                service.setStatus(rs.getInt(3));
                service.setAction(rs.getInt(4));
                services.addElement(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return services;
    }

    /**
     * Link names for the device, taken from NTServices alone; the Vector is empty when nothing
     * matches or the query fails.
     */
    public Vector getServiceNames(String deviceName) {
        Vector serviceNames = new Vector();

        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetServiceNamesID);
        ResultSet rs = null;

        try {
            PreparedStatement getServiceNamesStatement = wrapper.getPreparedStatement();
            getServiceNamesStatement.setString(1,deviceName);

            rs = NmsUtil.relapi.executeQuery(getServiceNamesStatement);
            while(rs.next()) {
                serviceNames.addElement(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return serviceNames;
    }

    /**
     * Returns serviceName and defaultAction as strings under those keys; for example, a
     * defaultAction of 2 becomes "2" through string concatenation. Returns null when no definition
     * matches or the query fails before a row is read.
     */
    public Properties getProperties(String name) {
        Properties properties = null;

        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetServiceID);
        ResultSet rs = null;
        try {
            PreparedStatement getServiceStatement = wrapper.getPreparedStatement();
            getServiceStatement.setString(1,name);

            rs = NmsUtil.relapi.executeQuery(getServiceStatement);
            if(rs.next()) {
                properties = new Properties();
                properties.setProperty("serviceName", rs.getString(1));
                properties.setProperty("defaultAction", rs.getInt(2)+"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return properties;
    }

    /**
     * Returns -1 when no definition matches or the query fails, so callers cannot tell those cases
     * apart from a stored -1.
     */
    public int getDefaultAction(String name) {
        int action = -1;

        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDefaultActionID);
        ResultSet rs = null;
        try {
            PreparedStatement getDefaultActionStatement = wrapper.getPreparedStatement();
            getDefaultActionStatement.setString(1,name);

            rs = NmsUtil.relapi.executeQuery(getDefaultActionStatement);
            if(rs.next()) {
                action = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return action;
    }

    /**
     * Names of all definitions in query order; empty on no rows or failure.
     */
    public Vector getAllServices() {
        Vector services = new Vector();
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetAllServicesID);
        ResultSet rs=null;
        try {
            PreparedStatement getAllServicesStatement = wrapper.getPreparedStatement();

            rs = NmsUtil.relapi.executeQuery(getAllServicesStatement);
            while(rs.next()) {
                services.addElement(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return services;
    }

    /**
     * Maps each serviceName to its definition name. If two definitions share a serviceName, the
     * row read later replaces the earlier one, and the HashMap keeps no order.
     */
    public Map getAllServicesWithSvcName() {
        Map services = new HashMap();
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetAllServicesWithSvcNameID);
        ResultSet rs=null;
        String serviceName=null;

        try {
            PreparedStatement getAllServicesStatement = wrapper.getPreparedStatement();

            rs = NmsUtil.relapi.executeQuery(getAllServicesStatement);
            while(rs.next()) {
                serviceName=rs.getString(1);
                services.put(serviceName,rs.getString(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return services;
    }

    /**
     * Returns the serviceName of each definition linked to the device, whereas getServiceNames
     * returns the link's name column.
     */
    public ArrayList getRealServiceNames(String deviceName) {
        ArrayList actualServiceList=new ArrayList();
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetServicesWithSvcNameID);
        ResultSet rs=null;

        try {
            PreparedStatement getServicesWithSvcNameStatement = wrapper.getPreparedStatement();
            getServicesWithSvcNameStatement.setString(1,deviceName);

            rs = NmsUtil.relapi.executeQuery(getServicesWithSvcNameStatement);
            while(rs.next()) {
                actualServiceList.add(rs.getString(1));
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }
        return actualServiceList;
    }

    /**
     * Returns a Properties holding two parallel Vectors: device names under "list" and labels
     * under "displayList". Read them with get, because getProperty returns only String values.
     * Both keys are put after the finally block, so they are present even when the Vectors are
     * empty after no rows or a failure.
     */
    public Properties getWindowsDevices() {
        Properties properties = new Properties();
        Vector list = new Vector();
        Vector displayList = new Vector();
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetWindowsID);
        ResultSet rs = null;
        String name = null;
        String displayName = null;
        try {
            PreparedStatement getWindowsStatement = wrapper.getPreparedStatement();

            rs = NmsUtil.relapi.executeQuery(getWindowsStatement);
            while(rs.next()) {
                name = rs.getString(1);
                displayName = rs.getString(2);
                list.add(name);
                // The label is the display name alone when it equals the name; otherwise the name
                // is appended, so display "Mail Server" with name "host-a" gives "Mail Server
                // [host-a]". Index i of both Vectors refers to the same device.
                if(name.equals(displayName)) {
                    displayList.add(displayName);
                } else {
                    displayList.add(displayName+" ["+name+"]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }
        properties.put("list",list);
        properties.put("displayList",displayList);
        return properties;
    }

    /**
     * Same shape and labelling as getWindowsDevices, but limited to devices linked to the given
     * definition name and sorted by display name.
     */
    public Properties getDevicesForService(String name) {
        Properties properties = new Properties();
        Vector list = new Vector();
        Vector displayList = new Vector();
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
        ResultSet rs = null;
        String nm = null;
        String displayName = null;
        try {
            PreparedStatement getDevicesStatement = wrapper.getPreparedStatement();
            getDevicesStatement.setString(1,name);

            rs = NmsUtil.relapi.executeQuery(getDevicesStatement);
            while(rs.next()) {
                nm = rs.getString(1);
                displayName = rs.getString(2);
                list.add(nm);
                if(nm.equals(displayName)) {
                    displayList.add(displayName);
                } else {
                    displayList.add(displayName+" ["+nm+"]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }
        properties.put("list",list);
        properties.put("displayList",displayList);

        return properties;
    }

    /**
     * Reads the per-device action of one link. Returns -1 when no link matches or the query fails,
     * the same marker getDefaultAction uses.
     */
    public int getActionType(String deviceName,String name) {
        int action = -1;

        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetActionID);
        ResultSet rs = null;
        try {
            PreparedStatement getDefaultActionStatement = wrapper.getPreparedStatement();
            getDefaultActionStatement.setString(1,deviceName);
            getDefaultActionStatement.setString(2,name);

            rs = NmsUtil.relapi.executeQuery(getDefaultActionStatement);
            if(rs.next()) {
                action = rs.getInt(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return action;
    }

    /**
     * Changes the per-device action of one link. True only means no exception was thrown, not that
     * a row matched.
     */
    public boolean updateActionType(String deviceName,String name,int action) {
        boolean retVal=false;
        PreparedStatementWrapper wrapper = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForUpdateActionID);
        try {
            PreparedStatement updateServiceAction = wrapper.getPreparedStatement();
            updateServiceAction.setInt(1,action);
            updateServiceAction.setString(2,deviceName);
            updateServiceAction.setString(3,name);

            NmsUtil.relapi.executeUpdate(updateServiceAction);

            retVal=true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NmsUtil.relapi.returnPreparedStatement(wrapper);
        }

        return retVal;
    }

    /**
     * True when NTServicesDefinition has no rows. The query runs on a plain Statement from a
     * ConnectionPool connection instead of a registered ID. A failed query also leaves the result
     * true.
     */
    public boolean isFreshStart() {
        boolean fresh = true;

        ResultSet rs = null;
        Statement stmt = null;
        String sql = "select name from NTServicesDefinition";
        try {
            Connection con = ConnectionPool.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            // One row is enough to decide, so the remaining rows are not read.
            if(rs.next()) {
                fresh = false;
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(rs != null) {
                try {
                    rs.close();
                } catch(Exception e1) {
                    // ignored
                }
            }
            if(stmt != null) {
                try {
                    stmt.close();
                } catch(Exception e1) {
                    // ignored
                }
            }
        }

        return fresh;
    }
}
