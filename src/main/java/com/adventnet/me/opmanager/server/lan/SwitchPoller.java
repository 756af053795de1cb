/*
 * Polls the operational status of a switch's managed ports over SNMP and turns the changes into
 * port up and port down events and port status updates in the topology database. poll splits the
 * ports into chunks and starts one PortStatusPoller table poll per chunk. Every chunk's table
 * events go through one SwitchStatusUpdater into one SnmpTableChangeHandler. The handler sorts
 * each row into came-up, went-down and remaining-down buffers, and after the last chunk ends it
 * raises at most three events and empties the buffers. handleDeviceFail copies the switch's status
 * onto its ports, and handleAlarmClearOrDelete sets down ports back to clear.
 */
package com.adventnet.me.opmanager.server.lan;

import com.adventnet.me.opmanager.server.poll.CategoryPoller;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.DataCollectionConstants;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTableEvent;
import com.adventnet.snmp.beans.SnmpTableListener;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import test.PortObject;
import test.SwitchObject;

public class SwitchPoller implements CategoryPoller
{
    
    /**
     * Topology API handle that all methods and inner classes use for port lookups and status
     * updates; it is set once in the constructor and is non-null afterwards.
     */
    private TopoAPI tApi = null;

    public SwitchPoller()
    {
        // Retries until the platform hands out the TopoAPI, sleeping 100 ms after each try, so the
        // constructor blocks until the topology service is available; an interrupted sleep is
        // ignored and the loop goes on.
        while( tApi == null ){
            tApi = (TopoAPI)NmsUtil.getAPI( "TopoAPI" );

            // let some other thread run. Sleep for 100 ms.
            try{
                Thread.sleep(100);
            }catch(Exception e){
            }
        }
    }

    /**
     * Nothing to set up here; the TopoAPI handle comes from the constructor.
     */
    public void initialize(String referenceId) 
    {
    }

    /**
     * Fetches the managed ports of the switch, splits the port list into chunks of at most
     * the maximum poll count and starts the port status poll for each chunk.
     *
     *@param devObj OpManagerObject stores the switch details
     *@param poll PolledData stores the polling intervals and policies.
     *@param collectedInfo CollectedInfo stores the mib details
     *@param multiInfo MultiplePolledData
     * @return always null
     */
    
    public Vector poll(OpManagerObject devObj, PolledData poll, CollectedInfo collectedInfo, MultiplePolledData multiInfo)
    {  
        // Largest number of ports read by one SNMP table poll; each port is one row.
        int maxOidsInOnePoll = DataCollectionConstants.MAX_OIDS_IN_ONE_POLL;
        int maxOidsInLastPoll = 0;
        Vector portObjects = null;
        int portObjectsSize = 0;
        int numberOfPolls = 0;
        int startFrom = 0;
        ArrayList portListForPoll = null;
        SwitchStatusUpdater updatePortStatus = null;
        // Objects that are not switches are not polled.
        if(!(devObj instanceof SwitchObject)){
            return null;
        }
        
        SwitchObject switchObj = (SwitchObject)devObj;
        String switchName = switchObj.getName();
        // Only managed ports of this switch are fetched; with none, or when the lookup failed and
        // returned null, nothing is polled.
        portObjects = getPortObjects(switchName);
        if(portObjects == null || portObjects.isEmpty())
        return null;
        portObjectsSize = portObjects.size();

        // Worked example, assuming a limit of 10 and 25 ports: numberOfPolls is 2 and the
        // remainder is 5, so the updater waits for 3 polls. Two chunks of 10 are taken from the
        // front, then the last 5 form a final chunk.
        numberOfPolls = portObjectsSize/maxOidsInOnePoll;

        // The updater must know the exact number of polls up front, counting the short last chunk,
        // because it forwards the end of table signal only when its count reaches zero.
        if ( (maxOidsInLastPoll = portObjectsSize%maxOidsInOnePoll ) > 0 ){
            updatePortStatus = new SwitchStatusUpdater(switchObj,numberOfPolls + 1);
        } else {
            updatePortStatus = new SwitchStatusUpdater(switchObj,numberOfPolls);
        }

        for(int i=0;i<numberOfPolls;i++){
            portListForPoll = new ArrayList(maxOidsInOnePoll);
            // startFrom is always 0, so each pass moves exactly maxOidsInOnePoll ports from the
            // head of the vector into this chunk and leaves the rest for later passes.
            for(int j=startFrom;j<maxOidsInOnePoll;j++){
                portListForPoll.add(portObjects.remove(0));
            }
            startFrom = 0;
            // Every chunk reports to the same updater, so the rows of all chunks build up in one
            // handler.
            new PortStatusPoller(switchObj,portListForPoll).startDataPoll(updatePortStatus);
        }
        
        // The ports left after the full chunks, fewer than the limit, go into one final poll.
        if(maxOidsInLastPoll > 0){
            portListForPoll = new ArrayList(portObjects);
            portObjects.clear();
            new PortStatusPoller(switchObj,portListForPoll).startDataPoll(updatePortStatus);
        }
        return null;
    }

    public void handleDeviceFail(OpManagerObject devObj, PolledData poll, CollectedInfo collectedInfo, MultiplePolledData multiInfo)
    {
        try{
            // Each managed port of the failed switch is given the switch's current status, so the
            // ports show the same state as the device; any exception is logged and ends the loop.
            Vector ports = getPortObjects(devObj.getName());
            OpManagerLogger.printLog(4, "Port Objects "+ports);
            for( Enumeration ele = ports.elements() ; ele.hasMoreElements(); ){
                Object portEle = ele.nextElement();
                // Entries that are not PortObject instances are skipped.
                if(portEle instanceof PortObject){
                    PortObject port = (PortObject)portEle;
                    if(port != null){
                        String name = port.getName();
                        // The result is only logged; a false result does not stop the remaining
                        // ports.
                        boolean result = tApi.updateStatus(name,devObj.getStatus());
                        OpManagerLogger.printLog(4, "Update status called ::"+name+"Result :: "+result);
                    }
                }
            }
        }catch(Exception ex){
            OpManagerLogger.printErr(1,"EXCEPTION :: SwitchPoller :: handleDeviceFail :: Cannot update the port objects",ex);
        }
    }

    /**
     * Queries the topology database for PortObject entries that are managed and whose parentKey is
     * the switch name. It returns null if the query throws, so callers must check for null.
     */
    private Vector getPortObjects(String name)
    {
        Properties prop = new Properties();
        prop.put("parentKey", name);
        prop.put("managed", "true");
        Vector portObjects = null;
        try{
            portObjects = tApi.getObjects("PortObject",prop);
            OpManagerLogger.printLog(4, "SwitchPoller::getPortObjects::Port objects :"+portObjects);
        }catch(Exception e){
            OpManagerLogger.printErr(1, "Exception occured while getting the port objects", e);
        }
        
        return portObjects;
    }

    /**
     * Collects the port status rows of one switch poll into text buffers and, on the end of table
     * signal, turns them into at most three events. Each event uses a readable buffer like "5, 7,
     * " and a parallel AC buffer like "_5_7" that is appended to the alarm code prefix. The
     * buffers are emptied after the events, so nothing carries over if the handler is called
     * again.
     */
    class SnmpTableChangeHandler implements SnmpTableListener{
        StringBuffer portsCameUp = new StringBuffer();
        StringBuffer portsWentDown = new StringBuffer();
        StringBuffer portsRemainingDown = new StringBuffer();

        StringBuffer portsCameUpAC = new StringBuffer();
        StringBuffer portsWentDownAC = new StringBuffer();
        StringBuffer portsRemainingDownAC = new StringBuffer();
        // The managed ports of this handler's switch, where a port is found by name.
        Vector allPortObjects = new Vector();
        String switchName = null;
        String displayName = null;
        String category = null;

        public SnmpTableChangeHandler(String switchName, String displayName,String category){
            this.switchName = switchName;
            this.displayName = displayName;
            this.category = category;
        }

        public void tableChanged(SnmpTableEvent snmpevent){
            SnmpTable evtSource = (SnmpTable)snmpevent.getSource();
            String status = null;
            // End of table here means every chunk has finished, because SwitchStatusUpdater passes
            // only the last end of table signal through.
            if(snmpevent.isEndOfTable()){
                // Releases the SNMP resources of the table that sent the final signal.
                evtSource.removeSnmpTableListener(this);
                evtSource.releaseResources();
                String id = null;

                // Every event of this handler uses the switch name plus "_Poll" as its poll name.
                String pollName = switchName + "_Poll";
                int portsCameUpLength = portsCameUp.length();
                int portsWentDownLength = portsWentDown.length();
                int portsRemDownLength = portsRemainingDown.length();

                OpManagerLogger.printLog(4, " Ports came up :: for "+switchName+"::: "+portsCameUp.toString()+" Ports remaining down :: for "+switchName+"::: "+portsRemainingDown.toString()+" Ports went down :: for "+switchName+" ::: "+portsWentDown.toString());

                if ( portsCameUpLength > 0 ){
                    // Tokens are counted on whitespace before trimming, so "5, 7, " gives 2 tokens
                    // and a plural message; deleting the last two characters drops the trailing ",
                    // ". Worked example: came-up "5, 7, " with AC "_5_7" gives "Ports 5, 7 are up"
                    // and alarm code "PORT_UP_5_7".
                    StringTokenizer st = new StringTokenizer(portsCameUp.toString());
                    int count = st.countTokens();
                    portsCameUp = portsCameUp.delete(portsCameUp.length() - 2, portsCameUp.length());

                    if(count > 1){
                        portsCameUp.insert( 0, "Ports " );
                        portsCameUp.append( " are up" );
                    } else{
                        portsCameUp.insert( 0, "Port " );
                        portsCameUp.append( " is up" );
                    }
                    OpManagerLogger.printLog(4, "Going to generate event with clear severity after string parsing for --->"+switchName+"::"+portsCameUp);
                    OpManagerServerUtil.generateEvent(switchName, clearSeverity(), pollName, category,  portsCameUp.toString(), clearPrefix()+portsCameUpAC.toString(), displayName);
                }

                if(portsRemDownLength > 0){
                    // The remaining-down event is raised on its own only when no port went down
                    // this round and at least one came up. When ports also went down, the
                    // remaining ones are folded into the went-down event below. When nothing
                    // changed, no event is raised for ports that are merely still down.
                    if(portsWentDownLength <= 0 && (portsWentDownLength > 0  || portsCameUpLength >0)){
                        StringTokenizer st = new StringTokenizer(portsRemainingDown.toString());
                        int count = st.countTokens();
                        portsRemainingDown = portsRemainingDown.delete(portsRemainingDown.length() - 2, portsRemainingDown.length());

                        if(count > 1){
                            portsRemainingDown.insert( 0, "Ports " );
                            portsRemainingDown.append( " are down" );
                        } else{
                            portsRemainingDown.insert( 0, "Port " );
                            portsRemainingDown.append( " is down" );
                        }

                        OpManagerLogger.printLog(4, "Going to generate event with major severity after string parsing for --->"+switchName+"::"+portsRemainingDown);
                        OpManagerServerUtil.generateEvent(switchName, majorSeverity(), pollName, category, portsRemainingDown.toString(), majorPrefix()+portsRemainingDownAC.toString(), displayName);
                    }
                }
                
                if ( portsWentDownLength > 0 ){
                    if( portsRemDownLength > 0 ){
                        // Remaining-down ports are placed first: remaining "3, " and went-down "8,
                        // " become "3, 8, ", giving "Ports 3, 8 are down" and alarm code
                        // "PORT_DOWN_3_8". After this, portsWentDown and portsRemainingDown refer
                        // to the same buffer.
                        portsWentDown = portsRemainingDown.append(portsWentDown);
                        portsWentDownAC = portsRemainingDownAC.append(portsWentDownAC);
                    }

                    StringTokenizer st = new StringTokenizer(portsWentDown.toString());
                    int count = st.countTokens();
                    portsWentDown = portsWentDown.delete(portsWentDown.length() - 2, portsWentDown.length());

                    if(count > 1){
                        portsWentDown.insert( 0, "Ports " );
                        portsWentDown.append( " are down" );
                    } else{
                        portsWentDown.insert( 0, "Port " );
                        portsWentDown.append( " is down" );
                    }
                    OpManagerLogger.printLog(4, "Going to generate event with major severity --->"+switchName+"::"+portsWentDown);
                    OpManagerServerUtil.generateEvent(switchName, majorSeverity(), pollName, category,  portsWentDown.toString(), majorPrefix()+portsWentDownAC.toString(), displayName);
                }

                // All six buffers are emptied whether or not an event was raised.
                portsWentDown.delete(0,portsWentDown.length());
                portsCameUp.delete(0,portsCameUp.length());
                portsRemainingDown.delete(0,portsRemainingDown.length());

                portsWentDownAC.delete(0,portsWentDownAC.length());
                portsCameUpAC.delete(0,portsCameUpAC.length());
                portsRemainingDownAC.delete(0,portsRemainingDownAC.length());

                return;
            }
            
            // Rows from first to last, inclusive, carry new data. Column 0 is the ifIndex and
            // column 1 the ifOperStatus. The port is found by a name built from the switch name,
            // "_Port" and the ifIndex, such as "sw1_Port5", and rows whose port is not in
            // allPortObjects are skipped.
            for( int i=snmpevent.getFirstRow() ; i<= snmpevent.getLastRow() ; i++ ){
                PortObject portObj = getRequiredPortObject(switchName+"_Port"+evtSource.getValueAt( i, 0 ));
                    if(portObj != null){
                    status = (String)evtSource.getValueAt( i, 1 );
                    checkPortStatus(portObj,status);
                  }
            }
        }

        /**
         * Linear search over allPortObjects that compares trimmed names; it returns the first
         * match, or null when none matches.
         */
        private PortObject getRequiredPortObject(String name)
        {
           PortObject foundObj = null;
            for(Enumeration e = allPortObjects.elements();e.hasMoreElements();){
                PortObject obj = (PortObject)e.nextElement();
                String objName = obj.getName();
                if(objName != null)
                    objName = objName.trim();
                if(name != null)
                    name = name.trim();
                if(objName.equals(name)){
                    foundObj = obj;
                    break;
                }
            }
            return foundObj;
        }
        
        /**
         * Compares the port's stored severity with the polled ifOperStatus and records the port in
         * one of the buffers. Only a change to up or down updates the stored status, and no event
         * is raised here.
         */
        private void checkPortStatus(PortObject currentPortObj,String status)
        {
            String portCurrentStatus = status;
            OpManagerLogger.printLog(4, "Port name --->"+currentPortObj.getName());
            try{
                if(currentPortObj == null) return;
                if(!currentPortObj.getManaged())
                return ;

                String portName = currentPortObj.getName();
                int portIndex = currentPortObj.getPortIfIndex();
                int portPreviousStatus = currentPortObj.getStatus();
                int prevStatus = -1;

                // 1 = clear, 2 = major (down), 3 = warning, 4 = any other severity
                if(portPreviousStatus == clearSeverity()){
                    prevStatus=1;
                } else if(portPreviousStatus == majorSeverity()){
                    prevStatus=2;
                } else if(portPreviousStatus == warningSeverity()){
                    prevStatus=3;
                } else { 
                    prevStatus=4;
                }

                int currentStatus = -1;
            
                // A missing, "null" or blank status leaves currentStatus at -1; parseInt then
                // fails on it and the method returns below. A value with the number in
                // parentheses, such as "down(2)", is cut to "2".
                if(portCurrentStatus == null ||portCurrentStatus.equalsIgnoreCase("null")
                                                || portCurrentStatus.trim().equals("")) currentStatus = -1;
                else if (portCurrentStatus.indexOf("(") != -1 && portCurrentStatus.indexOf(")") != -1 ){
                    portCurrentStatus = portCurrentStatus.substring(portCurrentStatus.indexOf("(") + 1, portCurrentStatus.indexOf(")"));
                }

                try{
                    currentStatus = Integer.parseInt(portCurrentStatus);
                } catch(NumberFormatException nfe){
                    OpManagerLogger.printLog(2,"Exception in SwitchPoller while quering and storing the port status ");
                }

                // Unreadable statuses are ignored and the port is left untouched.
                if(currentStatus==-1) return;

                // The trailing ", " marks the end of each entry so the event text can be trimmed
                // later; the same string keeps a port from being added to a buffer twice.
                String indexWithComma = new StringBuffer(portIndex+"").append(", ").toString();

                OpManagerLogger.printLog(4, "Previous port status --->"+prevStatus+"Current port status ---->"+currentStatus+"Port index : "+indexWithComma);

                // The codes 1 and 2 line up with ifOperStatus up(1) and down(2), so equal values
                // mean no change. A port that is still down is listed as remaining down and its
                // stored status is not touched, while a port still up, or any other matching
                // value, needs nothing.
                if(currentStatus==prevStatus){
                    if(currentStatus==2){
                        OpManagerLogger.printLog(4, "DEBUG::"+portsRemainingDown.toString().indexOf(indexWithComma));
                        if(portsRemainingDown.toString().indexOf(indexWithComma)==-1){
                            portsRemainingDown.append(indexWithComma);
                            portsRemainingDownAC.append("_").append(portIndex);
                        } else return;
                    } else
                    return;
                } else { 
                    // Up after down or after an unmapped severity counts as came up and clears the
                    // stored status. Up after the warning-level severity only clears the status,
                    // with no event.
                    if ( currentStatus == 1 ){
                        if(prevStatus == 2 || prevStatus == 4){
                            OpManagerLogger.printLog(4, "DEBUG::"+portsCameUp.toString().indexOf(indexWithComma));
                            if(portsCameUp.toString().indexOf(indexWithComma)==-1){
                                portsCameUp.append(indexWithComma);
                                portsCameUpAC.append("_").append(portIndex);

                                notifyPortChange(currentPortObj, currentStatus);
                            }else return;

                        }else if(prevStatus == 3){
                            notifyPortChange(currentPortObj, currentStatus);
                        } else return;
                    } else if ( currentStatus == 2 ){

                        // Down after clear or after an unmapped severity counts as went down and
                        // sets the major status. Down after the warning-level severity is left as
                        // it is, and other ifOperStatus values, such as 3, are ignored.
                        if(prevStatus==1 || prevStatus==4){

                            OpManagerLogger.printLog(4, "DEBUG::"+portsWentDown.toString().indexOf(indexWithComma));
                            if(portsWentDown.toString().indexOf(indexWithComma)==-1){
                                portsWentDown.append(indexWithComma);
                                portsWentDownAC.append("_").append(portIndex);

                                notifyPortChange(currentPortObj, currentStatus);
                            } else return;

                        }else if(prevStatus == 3){
                            return;
                        } else return;
                    }
                }
        
            }catch(Exception e){
                OpManagerLogger.printErr(4,"Exception occured while fetching the port object from the database", e);
            }

        }
    }

    /**
     * Severity the platform uses for clear; it is also stored as the status of a port that is up.
     */
    private int clearSeverity()
    {
        return OpManagerUtil.getInstance().getClearSeverity();
    }

    /**
     * The platform's trouble severity, used here as the major level for down ports.
     */
    private int majorSeverity()
    {
        return OpManagerUtil.getInstance().getTroubleSeverity();
    }

    /**
     * The severity one step before clear in the order of the platform's severity iterator;
     * checkPortStatus uses it to pick out the warning-level case.
     */
    private int warningSeverity()
    {
        SeverityIterator severities = SeverityInfo.getInstance().getIterator();
        severities.moveToClear();
        return severities.getPrevious(1);
    }

    /** Alarm codes of ports that came up: PORT_UP followed by "_" and each port's ifIndex. */
    private String clearPrefix()
    {
        return "PORT_UP";
    }

    /**
     * Alarm code prefix for down events; handleAlarmClearOrDelete reacts only to codes that start
     * with it.
     */
    private String majorPrefix()
    {
        return "PORT_DOWN";
    }

    /** The port takes the status of its new state: 1 (up) clear, 2 (down) major. */
    private void notifyPortChange(PortObject port, int portStatus)
    {
        // Any status other than 1 is stored as major; callers pass only 1 or 2.
        tApi.updateStatus(port.getName(), portStatus == 1 ? clearSeverity() : majorSeverity());
    }

    /**
     * Gathers the results of the port status polls of one switch poll into one table handler,
     * so the up/down events of all its ports are raised once, when the last poll has ended.
     */
    class SwitchStatusUpdater implements SnmpTableListener
    {
        /**
         * Number of chunk polls that have not yet sent their end of table signal.
         */
        private int pollsLeft;
        /**
         * Handler shared by every chunk of one switch poll.
         */
        private SnmpTableChangeHandler handler;

        SwitchStatusUpdater(SwitchObject switchObj, int numberOfPolls)
        {
            pollsLeft = numberOfPolls;
            handler = new SnmpTableChangeHandler(switchObj.getName(), switchObj.getDisplayName(), switchObj.getCategory());
            // The handler matches rows against a fresh lookup of the switch's managed ports.
            handler.allPortObjects = getPortObjects(switchObj.getName());
        }

        /**
         * Synchronized because the table of every chunk reports to this one object, so the count
         * and the shared buffers change one event at a time.
         */
        public synchronized void tableChanged(SnmpTableEvent event)
        {
            if(event.isEndOfTable())
            {
                SnmpTable table = (SnmpTable)event.getSource();
                table.removeSnmpTableListener(this);
                // Each finished chunk lowers the count. Ends before the last only release their
                // table, and the last end reaches the handler, which raises the events; row events
                // are always forwarded.
                if(--pollsLeft > 0)
                {
                    table.releaseResources();
                    return;
                }
            }
            handler.tableChanged(event);
        }
    }

    /**
     * Reads the ifIndex and ifOperStatus of a group of ports of a switch (one row each).
     */
    class PortStatusPoller
    {
        private SwitchObject switchObj;
        private ArrayList ports;

        PortStatusPoller(SwitchObject switchObj, ArrayList ports)
        {
            this.switchObj = switchObj;
            this.ports = ports;
        }

        void startDataPoll(SwitchStatusUpdater updater)
        {
            // Row indexes are the ports' ifIndex values, so only the rows of these ports are read.
            String[] rows = new String[ports.size()];
            for(int i = 0; i < rows.length; i++)
            {
                rows[i] = String.valueOf(((PortObject) ports.get(i)).getPortIfIndex());
            }
            SnmpTable table = new SnmpTable();
            table.setTargetHost(switchObj.getIpAddress());
            table.setTargetPort(switchObj.getSnmpport());
            table.setCommunity(switchObj.getCommunity());
            // Two columns of the standard IF-MIB interface table, ifIndex and ifOperStatus, which
            // tableChanged reads as columns 0 and 1.
            table.setColumnOIDs(new String[] {".1.3.6.1.2.1.2.2.1.1", ".1.3.6.1.2.1.2.2.1.8"});
            table.setRowIndexes(rows);
            table.addSnmpTableListener(updater);
            // Polling starts here; results arrive later through the updater's tableChanged.
            table.startPollingTable();
        }
    }

    /**
     * On clearing or deleting a port down alarm, sets the status of the switch's down ports to clear.
     *
     *@param devObj OpManagerObject stores the switch details
     *@param alert Alert that was cleared or deleted
     *@param polledData PolledData stores the polling intervals and policies.
     */
    public void handleAlarmClearOrDelete(OpManagerObject devObj,Alert alert, PolledData polledData)
    {
        try{
            // Only alarms whose code starts with "PORT_DOWN" are handled; other alarms leave the
            // ports as they are.
            if(!alert.getProperties().getProperty("ALARMCODE").startsWith("PORT_DOWN")) return ;

            // getDownPorts returns port names, and each one is fetched from the topology database,
            // set to clear and saved. An exception for one port ends the loop and is logged.
            Vector portObjects = getDownPorts(devObj.getName());
            if(portObjects != null && !portObjects.isEmpty())
            {
                for(Enumeration ee = portObjects.elements(); ee.hasMoreElements();){
                    String thisPort = (String)ee.nextElement();
                    PortObject tmpPort = (PortObject)tApi.getByName(thisPort);
                    tmpPort.setStatus(OpManagerUtil.getInstance().getClearSeverity());
                    tApi.updateObject(tmpPort);
                }

            }
        }catch(Exception e){
            OpManagerLogger.printErr( 1,"Exception occured while updating the port objects after alarm clear or deletion", e);
        }
    }

    /**
     * Returns the names, not the objects, of the switch's managed ports whose stored status is the
     * trouble severity, or null if the query throws.
     */
    private Vector getDownPorts(String name)
    {
        Vector portObjects = null;
        Properties prop = new Properties();
        prop.put("parentKey", name);
        prop.put("managed", "true");
        prop.put("status",String.valueOf(OpManagerUtil.getInstance().getTroubleSeverity()));

        try{
            portObjects = tApi.getObjectNamesWithProps(prop);
            OpManagerLogger.printLog(4, "SwitchPoller::getPortObjects::Port objects :"+portObjects);
        }catch(Exception e){
            OpManagerLogger.printErr( 1, "Exception occured while getting the down port objects", e);
        }
        return portObjects;
    }

}
