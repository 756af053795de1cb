/*
 * Reads a monitored host's RAM size and total disk size over SNMP and keeps them in two instance
 * fields that the getters return. The IP-address overload resolves the interface record through
 * the topology API, derives the object name from it, and hands the resulting object to the object
 * overload, which queries RAM and then picks one of two disk queries by the object's type string.
 * Callers must run a getHostDetail call before the getters, which otherwise return 0 or whatever
 * the last successful query left. The topology API reference is static, so every instance shares
 * the one set by the latest constructor.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.beans.SnmpTarget;

public class HostDetail {

    /**
     * Holds RAM in MB, rounded by getRamSizeInMB; a failed or empty reply leaves the earlier value
     * in place.
     */
    private int ramSize        = 0;
    /**
     * Holds disk size in whole GB, rounded by getHardDiskSizeInGB, and keeps its earlier value
     * when an agent returns no table.
     */
    private int diskSize       = 0;

    private static final String[] DEVICETYPEOID =
        {
        ".1.3.6.1.2.1.25.3.2.1.2",
        ".1.3.6.1.2.1.25.3.2.1.1"
        };
    private static final String
        DEVICEDISKSTORAGE  = ".1.3.6.1.2.1.25.3.1.6",

        HRDISKSTORAGEENTRY = ".1.3.6.1.2.1.25.3.6.1.4.",
        HRRAMSIZE      = ".1.3.6.1.2.1.25.2.2.0";
        

    private long oneGB                       = 1024*1024*1024;
    /**
     * Static and reassigned by each constructor; if the lookup fails it stays null, and the query
     * methods then fail inside their try blocks.
     */
    private static TopoAPI tApi              = null;

    public HostDetail()
    {
       try
       {
           tApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
       } catch (Exception e) {
           OpManagerLogger.printErr(2,"Exception while looking up server APIs ", e);
       }
    }

    public int getRAMSize() {
        return ramSize;
    }

    public int getDiskSize() {
        return diskSize;
    }

    public void getHostDetail ( String ipAddress ) {
        IpAddress ipObj = null;
        try {
            // If the lookup throws, ipObj stays null and the method returns below.
            ipObj = tApi.getInterface(ipAddress);
        } catch (Exception e) {
            OpManagerLogger.printErr(2,"Exception while getting object values from db : ",e);
        }

        if ( ipObj == null )
            return;

        OpManagerObject mobj = null;
        // The name must be at least three characters so that substring(3) cannot throw.
        String ifName = ipObj.getName();
        if ( ifName == null || ifName.length() < 3 )
            return;
        // Drops the first three characters to form the managed object name, so "abchost" becomes
        // "host".
        ifName = ifName.substring(3);

        if ( ifName == null )
            return;

        try {
            mobj = (OpManagerObject) tApi.getByName(ifName);
        } catch (Exception e) {
            OpManagerLogger.printErr(2,"Exception while getting ManagedObject values from db : ",e);
        }

        if ( mobj == null )
            return;

        getHostDetail (mobj);

    }

    public void getHostDetail ( OpManagerObject monitorObj ) {

        int port              = -1;
        String communityName1   = null;
        communityName1        = monitorObj.getCommunity();
        
        port = monitorObj.getSnmpport();
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(monitorObj.getIpAddress());
        target.setTargetPort(port);
        target.setCommunity(communityName1);
        
        try
        {
            // A missing or non-numeric timeout or retry property is only printed, and the target
            // keeps its default settings.
            target.setTimeout(Integer.parseInt(tApi.getDiscoveryParameters().getProperty(new String("SNMP_TIMEOUT"))));
            target.setRetries(Integer.parseInt(tApi.getDiscoveryParameters().getProperty(new String("SNMP_RETRIES"))));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        target.setObjectID(HRRAMSIZE);
        target.getMibOperations();
        try {
            // A non-numeric reply makes parseInt throw into the outer catch, which logs the error
            // and skips the disk query as well.
            String ramValue = target.snmpGet();
            if(ramValue != null && !ramValue.equalsIgnoreCase("NULL") && ramValue.length() > 0 ) {
                ramSize = Integer.parseInt(ramValue.trim());
                OpManagerLogger.printLog(4,"RAM Value queried from device : "+ramSize);
                if ( ramSize > 0 )
                    ramSize = getRamSizeInMB (ramSize);
                else
                    ramSize = 0;
                OpManagerLogger.printLog(4,"HostDetail : Inside IF"+ramSize);
            }

            // The disk queries address the host by the object's name, not by the IP address used
            // for the RAM query.
            if ( monitorObj.getName() == null )
                return;

            String hostname = monitorObj.getName();
            if ( monitorObj.getType() == null )
                return;

            String type = monitorObj.getType();
            monitorObj.getOS();

            if ( type == null )
                return;

            // Any type string containing "Linux" or "Solaris" walks a single size column; every
            // other type goes to the storage-table walk.
            if ( ( type.indexOf("Linux") != -1 ) || ( type.indexOf("Solaris") != -1 ) )
            {
                queryDeviceForLinuxDiskSize (hostname,port,communityName1);
            }
            else
            {
                queryDeviceForWindowsDiskSize (hostname,port,communityName1);
            }
        } catch ( Exception e ) {
            OpManagerLogger.printErr(2,"SNMP method to get OS failed ",e);
        } finally {
            // Runs on every exit, including the early returns above, so the RAM target is always
            // released.
            if ( target != null )
                target.releaseResources();
        }
    }

    // Converts a size in KB to MB, rounded to the nearest 64 MB boundary.
    public int getRamSizeInMB (int ramSize) {

        int sizeValue   = ramSize;
        int unitSize    = 64*1024;

        // Worked example: 1000000 KB leaves a remainder of 16960 against 65536, so the result is
        // 960 MB; 1048000 KB leaves 64960, which is at least half a unit, so 64 MB is added to
        // give 1024.
        int remain = sizeValue%unitSize;
        int ram = sizeValue-remain;

        ram = (ram/1024);

        if ( remain >= (unitSize/2) )
            return ram + (unitSize/1024);
        else
            return ram;
    }

    // Divides hdSize by unitSize, rounding to the nearest whole unit.
    private int getHardDiskSizeInGB ( long hdSize,long unitSize ) {

        long sizeValue  = hdSize;

        // Worked example with unitSize 1048576: 2500000 leaves 402848, less than half a unit, so
        // the result is 2; a remainder of 524288 or more rounds up.
        long remain = sizeValue%unitSize;
        long hdisk = sizeValue-remain;

        hdisk = (hdisk/unitSize);

        if ( remain >= (unitSize/2) )
            return (int)hdisk + 1;
        else
            return (int)hdisk;
    }

    private String getLoginName() {
        return "guest";
    }

    private String getPassword() {
        return "guest";
    }

    private void queryDeviceForLinuxDiskSize( String host,int port,String commName ) {
        long diskSizeTotal = 0;
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(host);
        target.setTargetPort(port);
        target.setCommunity(commName);
        
        
        try
        {
            target.setTimeout(Integer.parseInt(tApi.getDiscoveryParameters().getProperty(new String("SNMP_TIMEOUT"))));
            target.setRetries(Integer.parseInt(tApi.getDiscoveryParameters().getProperty(new String("SNMP_RETRIES"))));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
        target.setObjectID(".1.3.6.1.2.1.25.3.6.1.4");
        // Each returned row's first element is parsed as a number; a non-numeric value throws past
        // this method to the caller's catch block.
        String[][] str_results = target.snmpGetAllList();
        if(str_results == null)
        {
            OpManagerLogger.printLog(2,"agent is not running in  "+host );
            return;
        }
        int length = str_results.length;
        for(int i = 0 ; i < length ; i++)  {
            diskSizeTotal += Long.parseLong(str_results[i][0]);
        }

        if ( diskSizeTotal > 0 ) {
        // The summed values are divided by 1024*1024 with rounding to the nearest whole unit.
        diskSize = getHardDiskSizeInGB (diskSizeTotal,1024*1024);
        }
        else {
            diskSize = 0;
        }
        } finally {
        if(target != null)
        {
            target.releaseResources();
        }
        }
    }

    private void queryDeviceForWindowsDiskSize( String host,int port,String commName ) {
        SnmpTarget target = new SnmpTarget();

        target.setTargetHost(host);
        target.setTargetPort(port);
        target.setCommunity(commName);
        
        long diskSizeTotal = 0;
        
        
       
       try
       {
           target.setTimeout(Integer.parseInt(tApi.getDiscoveryParameters().getProperty(new String("SNMP_TIMEOUT"))));
           target.setRetries(Integer.parseInt(tApi.getDiscoveryParameters().getProperty(new String("SNMP_RETRIES"))));
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }
        
        
        
        try {
        // Walks three columns separately and treats equal row positions as the same storage entry,
        // so position i of each array must describe one row.
        target.setObjectID(".1.3.6.1.2.1.25.2.3.1.2");
        String[][] str_results = target.snmpGetAllList();

        target.setObjectID(".1.3.6.1.2.1.25.2.3.1.4");
        String[][] unitArray =  target.snmpGetAllList();

        target.setObjectID(".1.3.6.1.2.1.25.2.3.1.5");
        String[][] size =  target.snmpGetAllList();

        if(str_results == null || unitArray == null || size == null)
        {
            OpManagerLogger.printLog(2,"agent not running in "+host);
            return;
        }
        
        int length = str_results.length;
        for(int i = 0 ; i < length ; i++)
        {
            // Keeps only rows whose type value ends in ".25.2.1.4" or contains
            // "hrStorageFixedDisk"; all other storage rows are ignored.
            if(str_results[i][0].endsWith( ".25.2.1.4" ) || str_results[i][0].indexOf("hrStorageFixedDisk") != -1)
            {
            // Rows past the end of the shorter unit or size list are skipped instead of throwing.
            if(i < unitArray.length && i < size.length)
                       {
                    // A row with a null unit or size is skipped.
                    if(unitArray[i][0] == null || size[i][0] == null )
                        continue;
                    else
                    {
                        // Unit size times unit count gives the entry's size, and the product is
                        // summed as a long so large disks do not overflow an int.
                        diskSizeTotal += ( Long.parseLong(unitArray[i][0]) * Long.parseLong(size[i][0]) );

                    }
                 }

            }   

        }
        // 1024*1024*1024 still fits in an int, so the constant is correct before widening to long.
        long hdSize = 1024*1024*1024;

        if(diskSizeTotal > 0)
        {
            diskSize = getHardDiskSizeInGB(diskSizeTotal, hdSize);
        }else
        {
            diskSize = 0;

        }      

        } finally {
        if(target != null)
        {
            target.releaseResources();
        }
        }
    }
}
