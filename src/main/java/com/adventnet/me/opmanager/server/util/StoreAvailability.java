package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;

/**
 * Keeps one row per outage for a POLLID and INSTANCE in availability_statistics. A row whose
 * UPTIME still equals dummyValue is an outage that is still open.
 */
public class StoreAvailability {

    private static StoreAvailability instance = null;
    private StoreAvailability()
    {
       initStatementIds();
    }

    /**
     * Created on the first call. The constructor prepares the three statements once, and every
     * later call reuses the same statement IDs.
     */
    public static synchronized StoreAvailability getInstance()
    {
        if(instance == null)
        {
            instance = new StoreAvailability();
        }
        return instance;
    }

    /** prepared statement id to add a new DownStatus. */
    private int psIDToAddDownStatus;

    /** prepared statement id to update the row still holding the dummy uptime with the actual uptime. */
    private int psIDToUpdateUpStatus;

    /** prepared statement id to select a row from the availability statistics table. */
    private int psIDToSelectUpStatus;


    /** dummy value for UPTIME column. This uptime will be updated only if the device comes up after it goes down. If the uptime still has the same dummy value, it means the device has gone down and never comes back up.*/
    private int dummyValue = 0;
    private String availStatsTable = "availability_statistics";
    /** Intialise the prepared statement ID which will be used later to store data into the database.*/
    private void initStatementIds()
    {
        try
        {

            //prepared statement for storing the availability DownStatus
            StringBuffer stmt = new StringBuffer();
            stmt.append("insert into ").append(availStatsTable).append(" values ( ");
            stmt.append(" ?,");//POLLID 	not null
            stmt.append(" ?,");//INSTANCE  	not null
            stmt.append(" ?,");//DOWNTIME	not null
            // dummyValue goes into the SQL text as a literal, not as a parameter. The select and
            // update below match open rows by that same literal, so all three statements must use
            // the same value. With 0, this insert ends in " 0 )".
            stmt.append(" ").append(dummyValue).append(" )");//UPTIME		not null
            psIDToAddDownStatus = NmsUtil.relapi.getPreparedStatementID(stmt.toString());

            //prepared statement for retrieving the availability DownStatus values
            stmt = new StringBuffer();
            stmt.append("select UPTIME from ").append(availStatsTable).append(" where ( ");
            stmt.append("( ").append(RelationalUtil.getAlias("POLLID")).append(" = ? ) AND ");//POLLID 	not null
            stmt.append("( ").append(RelationalUtil.getAlias("INSTANCE")).append(" = ? ) AND ");//INSTANCE  	not null
            // Only rows still holding the dummy UPTIME match. A finished outage with a real uptime
            // does not stop a new one from being recorded.
            stmt.append("( ").append(RelationalUtil.getAlias("UPTIME")).append(" = ").append(dummyValue).append(" )");//UPTIME		not null
            stmt.append(")");
            psIDToSelectUpStatus = NmsUtil.relapi.getPreparedStatementID(stmt.toString());

            //prepared statement for storing the availability UpStatus
            stmt = new StringBuffer();
            stmt.append("update ").append(availStatsTable).append(" set ");
            stmt.append(RelationalUtil.getAlias("UPTIME")).append(" = ?").append(" where ( ");//UPTIME		not null
            stmt.append("( ").append(RelationalUtil.getAlias("POLLID")).append(" = ? ) AND ");//POLLID 	not null
            stmt.append("( ").append(RelationalUtil.getAlias("INSTANCE")).append(" = ? ) AND ");//INSTANCE  	not null
            // The UPTIME condition limits the update to the open outage. Earlier closed rows for
            // the same POLLID and INSTANCE keep their recorded uptimes.
            stmt.append("( ").append(RelationalUtil.getAlias("UPTIME")).append(" = ").append(dummyValue).append(" )");//UPTIME		not null
            stmt.append(")");
            psIDToUpdateUpStatus = NmsUtil.relapi.getPreparedStatementID(stmt.toString());
        }
        catch (Exception ex)
        {
            // The exception is only printed. Any statement ID not yet assigned keeps the int
            // default of 0.
            ex.printStackTrace();
        }
    }

    /** Store the a new down status of the polled data in to the database.
     *  @param pollID    the poll ID of the polled data to which the availability status is being stored.
     *  @param instance  the instance string of the polled data which is being stored.
     *  @param theDownStatus time when this POLLID & INSTANCE had an outage.
    */
    public synchronized void storeDownStatus(long pollID,String instance,
                                            long theDownStatus)
    {
        OpManagerLogger.printLog(4,"Polled data with id "+pollID+" and with instance "+instance+"  went down at "+theDownStatus+" ("+new Date(theDownStatus)+")");


        // The check and the insert together keep at most one open row per POLLID and INSTANCE.
        // Both store methods are synchronized on the singleton, so two events in this JVM cannot
        // run between the check and the insert.
        try
        {
            //check if there is some dummy uptime value present. If yes, don't save the DOWNTIME
            PreparedStatement stmt = NmsUtil.relapi.fetchPreparedStatement(psIDToSelectUpStatus).getPreparedStatement();
            if (stmt!=null)
            {
                // Values are bound as text, so pollID 42 becomes "42". Times are epoch
                // milliseconds, as the log's new Date(...) shows.
                stmt.setString( 1, pollID+"");
                stmt.setString( 2, instance);
                ResultSet rs = NmsUtil.relapi.executeQuery(stmt);
                if (rs.next())
                {
                    // A row with the dummy uptime exists, so the device is still down; don't save DOWNTIME in DB
                    OpManagerLogger.printLog(4,"There is some default UPTIME value(i.e. UPTIME not yet stored) already present.  It means device never comes up.  So no need to store the DOWNTIME again.");
                    // A repeated down event during an open outage is dropped, so the earliest
                    // DOWNTIME is kept.
                    return;
                }
            }

            //add the first row with DONWTIME, POLLID and INSTANCE. If the device comes up after it goes down only then the UPTIME will be updated.
            stmt = NmsUtil.relapi.fetchPreparedStatement(psIDToAddDownStatus).getPreparedStatement();
            if (stmt!=null)
            {
                stmt.setString( 1, pollID+"");
                stmt.setString( 2, instance);
                stmt.setString( 3, theDownStatus+"");
                NmsUtil.relapi.executeUpdate(stmt);
            }
        }
        catch (Exception e)
        {
           System.err.println("Exception setting preparedStatement for psIDToAddDownStatus :"+e);
           e.printStackTrace();
        }
    }

    /** Store the a new up status of the polled data in to the database.
     *  @param pollID    the poll ID of the polled data to which the availability status is being stored.
     *  @param instance  the instance string of the polled data which is being stored.
     *  @param theUpStatus time from which this POLLID & INSTANCE is responding again.
    */
    public synchronized void storeUpStatus(long pollID, String instance,
                                          long theUpStatus)
    {
        OpManagerLogger.printLog(4,"Polled data with id "+pollID+" and with instance "+instance+"  is responding from "+theUpStatus+" ("+new Date(theUpStatus)+")");
        try
        {
            PreparedStatement stmt = NmsUtil.relapi.fetchPreparedStatement(psIDToUpdateUpStatus).getPreparedStatement();
            if (stmt!=null)
            {
                // Bind order follows the placeholders in the update: UPTIME first, then POLLID,
                // then INSTANCE.
                stmt.setString( 1, theUpStatus+"");
                stmt.setString( 2, pollID+"");
                stmt.setString( 3, instance);
                // If there is no open row, nothing is updated. An up event with no earlier down
                // event leaves the table unchanged.
                NmsUtil.relapi.executeUpdate(stmt);
            }
        }
        catch (Exception e)
        {
           System.err.println("Exception setting preparedStatement for psIDToUpdateUpStatus :"+e);
           e.printStackTrace();
        }

    }
}
