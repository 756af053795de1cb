/*
 * Static helpers that add, update, delete and query Exchange and Active Directory service records
 * and their definitions through DataAccess. Definitions live in ServicesDefinition plus
 * ExchangeServicesDefinition or ADServicesDefinition, linked by SERVICEDEFINITIONID. Per-device
 * services live in Services, keyed by SERVICEID and PARENTDEVICENAME. The per-device lookups
 * return null on no rows or on error, and getExchangeServicesStatusFromDO turns their result into
 * total and down counts. Graph definitions from CustomGraphInfoParser are filtered by vendor,
 * grouped by monitor and cached after the first call.
 */
package com.adventnet.me.opmanager.exchange;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.CustomGraphInfoParser;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class ConfigureExchangeMonitors {

    public static final int NONE = 0;
    public static final int EXCHANGE_2000_SUPPORT = 1;
    public static final int EXCHANGE_2003_SUPPORT = 2;
    /**
     * Equals 3, the sum of the two support flags, so a SUPPORTEDPLATFORMS value can carry both
     * platforms at once.
     */
    public static final int BOTH = (EXCHANGE_2000_SUPPORT + EXCHANGE_2003_SUPPORT);

    public ConfigureExchangeMonitors(){
    }

    // ADD/DELETE/UPDATE a exchange service definition
    public static void addExchangeServiceDefinition( String serviceName, String displayName )
        throws Exception
    {
        // Leaves platforms, auto-add and description unset on the new rows.
        addExchangeServiceDefinition( serviceName, displayName, null, null );
    }

    public static void addExchangeServiceDefinition( String serviceName, String displayName,
                                                     Integer supportedPlatforms, Boolean autoAdd )
        throws Exception
    {
        addExchangeServiceDefinition( serviceName, displayName,
                                      supportedPlatforms, autoAdd, null );
    }

    /**
     * Builds both definition rows in one DataObject and stores them with a single DataAccess.add;
     * a null supportedPlatforms, autoAdd or description leaves that column unset.
     */
    public static void addExchangeServiceDefinition( String serviceName, String displayName,
                                                     Integer supportedPlatforms, Boolean autoAdd, String description )
        throws Exception
    {
        DataObject dObj = new WritableDataObject();
        Row serviceDefinition = new Row( "ServicesDefinition" );
        serviceDefinition.set( "SERVICENAME", serviceName );
        serviceDefinition.set( "DISPLAYNAME", displayName );
        if ( description != null ) {
            serviceDefinition.set( "DESCRIPTION", description );  
        }
        Row exchangeServiceDefinition = new Row( "ExchangeServicesDefinition" );
        // The child row takes whatever SERVICEDEFINITIONID value the parent row holds before it is
        // stored, so both rows carry the same value and stay linked.
        exchangeServiceDefinition.set( "SERVICEDEFINITIONID",
                                       serviceDefinition.get( "SERVICEDEFINITIONID" ) );
        if ( supportedPlatforms != null ) {
            exchangeServiceDefinition.set( "SUPPORTEDPLATFORMS", supportedPlatforms );
        }
        if ( autoAdd != null ) {
            exchangeServiceDefinition.set( "AUTOADD", autoAdd );
        }
        dObj.addRow( serviceDefinition );
        dObj.addRow( exchangeServiceDefinition );
        DataAccess.add( dObj );
    }

    public static void updateExchangeServiceDefinition( Long serviceId, String serviceName,
                                                        String displayName, Integer supportedPlatforms,
                                                        Boolean autoAdd, String description )
        throws Exception
    {
        DataObject dObj = null;
        ArrayList arr = new ArrayList();
        arr.add( "ServicesDefinition" );
        arr.add( "ExchangeServicesDefinition" );
        // Fetches the matching rows from both definition tables in one call, selected by
        // ExchangeServicesDefinition.SERVICEDEFINITIONID.
        dObj = DataAccess.get( arr, new Criteria( new Column( "ExchangeServicesDefinition",
                                                                     "SERVICEDEFINITIONID" ),
                                                         serviceId, 0 ) );
        // Only the first row of each table is changed. Name and display name are always
        // overwritten, while a null description, platforms or auto-add keeps the stored value.
        Row serviceDefinition = dObj.getFirstRow( "ServicesDefinition" );
        serviceDefinition.set( "SERVICENAME", serviceName );
        serviceDefinition.set( "DISPLAYNAME", displayName );
        if ( description != null ) {
            serviceDefinition.set( "DESCRIPTION", description );  
        }
        Row exchangeServiceDefinition = dObj.getFirstRow( "ExchangeServicesDefinition" );
        if ( supportedPlatforms != null ) {
            exchangeServiceDefinition.set( "SUPPORTEDPLATFORMS", supportedPlatforms );
        }
        if ( autoAdd != null ) {
            exchangeServiceDefinition.set( "AUTOADD", autoAdd );
        }
        dObj.updateRow( serviceDefinition );
        dObj.updateRow( exchangeServiceDefinition );
        // Both changed rows are written back in one update call.
        DataAccess.update( dObj );
    }

    public static void deleteExchangeServiceDefinition( Long serviceDefinitionId )
        throws Exception
    {
        Criteria criteria = new Criteria( new Column( "ExchangeServicesDefinition",
                                                      "SERVICEDEFINITIONID" ),
                                          serviceDefinitionId, 0);
        // Rows are selected only through ExchangeServicesDefinition.SERVICEDEFINITIONID; no
        // criteria on ServicesDefinition is built here.
        DataAccess.delete( criteria );
    }

    // ADD/DELETE/UPDATE exchange service
    public static void addExchangeService( Integer serviceDefinitionId,String deviceName )
        throws Exception
    {
        // Builds a single Services row with only the definition id and the parent device name;
        // STATUS and SERVICEID are left unset.
        DataObject dObj = new WritableDataObject();
        Row service = new Row( "Services" );
        service.set( "SERVICEDEFINITIONID", serviceDefinitionId );
        service.set( "PARENTDEVICENAME", deviceName );
        dObj.addRow( service );
        DataAccess.add( dObj );
    }

    public static void addService( Integer serviceDefinitionId,String deviceName )
        throws Exception
    {
        // Stores a Services row in exactly the same way as addExchangeService.
        DataObject dObj = new WritableDataObject();
        Row service = new Row( "Services" );
        service.set( "SERVICEDEFINITIONID", serviceDefinitionId );
        service.set( "PARENTDEVICENAME", deviceName );
        dObj.addRow( service );
        DataAccess.add( dObj );
    }

    public static void updateExchangeServiceStatus( Long serviceId, Integer status )
        throws Exception
    {
        // Passes null for definition id and device name, so updateExchangeService changes only
        // STATUS.
        updateExchangeService( serviceId, null, null, status );
    }

    public static void updateExchangeService( Long serviceId, Long serviceDefinitionId,
                                              String deviceName, Integer status )
        throws Exception
    {
        // Loads the Services row by SERVICEID and overwrites only the columns whose arguments are
        // non-null.
        DataObject dObj = DataAccess.get( "Services", new Criteria(
            new Column( "Services", "SERVICEID" ), serviceId, 0 ) );
        Row service = dObj.getFirstRow( "Services" );
        if ( serviceDefinitionId != null) {
            service.set( "SERVICEDEFINITIONID", serviceDefinitionId );	
        }
        if ( deviceName != null ) {
            service.set( "PARENTDEVICENAME", deviceName );
        }
        if ( status != null ) {
            service.set( "STATUS", status );
        }
        dObj.updateRow( service );
        DataAccess.update( dObj );
    }

    public static void deleteExchangeService( Long serviceId )
        throws Exception
    {
        Criteria criteria = new Criteria( new Column( "Services", "SERVICEID" ),
                                          serviceId, 0);
        DataAccess.delete( criteria );
    }

    public static void deleteExchangeServicesForDevice( String deviceName )
        throws Exception
    {
        // Removes every Services row whose PARENTDEVICENAME matches the criteria, whatever its
        // definition.
        Criteria criteria = new Criteria( new Column( "Services", "PARENTDEVICENAME" ),
                                          deviceName, 0);
        DataAccess.delete( criteria );
    }

    /**
     * Get all the exchange and common service detail for this device
     */
    public static DataObject getExchangeServicesForDevice( String deviceName )
    {
        try
        {
            ArrayList arr = new ArrayList();
            arr.add( "ExchangeServicesDefinition" );
            arr.add( "ServicesDefinition" );
            arr.add( "Services" );
            Criteria criteria = new Criteria( new Column( "Services", "PARENTDEVICENAME" ),
                                              deviceName, 0 );
            // Reads ExchangeServicesDefinition, ServicesDefinition and Services rows together
            // under one criteria on Services.PARENTDEVICENAME.
            DataObject dObj = DataAccess.get( arr, criteria );
            // An empty result is turned into null. Together with the null returned after a caught
            // exception, a null tells the caller nothing about why it got no data.
            if ( dObj.isEmpty() ) {
                dObj = null;
            }
            return dObj;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get all AD service detail for this device
     */
    public static DataObject getADServicesForDevice( String deviceName )
    {
        try
        {
            ArrayList arr = new ArrayList();
            arr.add( "ADServicesDefinition");
            arr.add( "ServicesDefinition");
            arr.add( "Services" );
            Criteria criteria = new Criteria( new Column( "Services", "PARENTDEVICENAME" ),
                                              deviceName, 0  );
            // Same lookup as the Exchange version but with ADServicesDefinition. An empty result
            // or an exception also yields null here.
            DataObject dObj = DataAccess.get( arr, criteria );
            if ( dObj.isEmpty() ) {
                dObj = null;
		    }
            return dObj;
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return null;
    }


    public static Properties getExchangeServicesStatusFromDO( DataObject dObj )
    {
        Properties props = new Properties();
        try
        {
            int totalServices = 0;
            int downServices = 0;
            for( Iterator i = dObj.getRows( "Services" ); i.hasNext(); )
            {
                // Reads the STATUS value as loaded, not any value set on the row since. A row with
                // no STATUS fails the unboxing, and the exception then leaves the returned
                // Properties empty.
                int serviceStatus = (Integer)( (Row)i.next() ).getOriginalValue( "STATUS" );
                totalServices++;
                // Only a status of 5 is left out of the down count. For example, statuses 5, 5, 2
                // and 7 give TotalServices 4 and DownServices 2.
                if ( serviceStatus == 5) {
                    continue;
                }
                downServices++;
            }
            // Both counts are stored as strings, and only after the loop ends; any exception
            // inside the loop returns an empty Properties, not partial counts.
            props.setProperty( "TotalServices", totalServices + "" );
            props.setProperty( "DownServices", downServices + "" );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return props;
    }

    public static DataObject getAllExchangeWMIPolledData() throws Exception
    {
        // Selects every column of WMIPolledData and ExchangeWMIPolledData, joined on
        // COLLECTDATAID.
        SelectQuery query = new SelectQueryImpl(new Table("WMIPolledData"));
        query.addSelectColumn(new Column("WMIPolledData", "*"));
        query.addSelectColumn(new Column("ExchangeWMIPolledData", "*"));
        query.addJoin(new Join("WMIPolledData", "ExchangeWMIPolledData", new String[] {"COLLECTDATAID"}, new String[] {"COLLECTDATAID"}, 1));
        return DataAccess.get(query);
    }

    public static DataObject getAllADWMIPolledData() throws Exception
    {
        // Same query shape as the Exchange one, joining WMIPolledData to ADWMIPolledData on
        // COLLECTDATAID.
        SelectQuery query = new SelectQueryImpl(new Table("WMIPolledData"));
        query.addSelectColumn(new Column("WMIPolledData", "*"));
        query.addSelectColumn(new Column("ADWMIPolledData", "*"));
        query.addJoin(new Join("WMIPolledData", "ADWMIPolledData", new String[] {"COLLECTDATAID"}, new String[] {"COLLECTDATAID"}, 1));
        return DataAccess.get(query);
    }

    public static DataObject getAllExchangeServiceDefinitions() throws Exception
    {
        // Returns every Exchange definition together with its ServicesDefinition row, joined on
        // SERVICEDEFINITIONID.
        SelectQuery query = new SelectQueryImpl( new Table( "ExchangeServicesDefinition" ) );
        query.addSelectColumn( new Column( "ExchangeServicesDefinition", "*" ) );
        query.addSelectColumn( new Column( "ServicesDefinition", "*" ) );
        query.addJoin( new Join( "ExchangeServicesDefinition", "ServicesDefinition",
                                 new String[] {"SERVICEDEFINITIONID"},
                                 new String[] {"SERVICEDEFINITIONID"}, 1 ) );
        return DataAccess.get( query );
    }

    public static DataObject getAllADServiceDefinitions() throws Exception
    {
        // Returns every AD definition together with its ServicesDefinition row, joined on
        // SERVICEDEFINITIONID.
        SelectQuery query = new SelectQueryImpl( new Table( "ADServicesDefinition" ) );
        query.addSelectColumn( new Column( "ADServicesDefinition", "*" ) );
        query.addSelectColumn( new Column( "ServicesDefinition", "*" ) );
        query.addJoin( new Join( "ADServicesDefinition", "ServicesDefinition",
                                 new String[] {"SERVICEDEFINITIONID"},
                                 new String[] {"SERVICEDEFINITIONID"}, 1 ) );
        return DataAccess.get( query );
    }

    /**
     * Cache for getAllExchangeGraphInfo; volatile, so once another thread has set the finished
     * map, the next read sees that map.
     */
    private static volatile HashMap exchangeGraphInfo = null;
    public static HashMap getAllExchangeGraphInfo()
    {
        // Built on the first call and reused after that, so later changes to the default graph
        // info are not reflected. Two threads arriving together may each build a map, and the last
        // assignment is kept.
        if ( exchangeGraphInfo == null )
        {
            HashMap info = new HashMap();
            Properties allGraph = CustomGraphInfoParser.getInstance().getAllDefaultGraphInfo();
            Enumeration en = allGraph.propertyNames();
            while ( en.hasMoreElements() )
            {
                String key   = (String) en.nextElement();
                Properties graphProp = (Properties) allGraph.get(key);
                // Appending "" turns a missing property into the string "null", so graphs without
                // GROUPNAME or Vendor simply fail the match rather than throwing.
                if ( ( graphProp.getProperty( "GROUPNAME" ) + "" ).trim().equals( "WMI" ) &&
                     ( graphProp.getProperty("Vendor") + "" ).trim().equals("MSExchange") )
                {
                    String monitor = graphProp.getProperty("Monitor");
                    // Groups matching graphs by their Monitor value. For example, graphs g1 and g2
                    // with Monitor "SMTP" give {"SMTP": {g1: props1, g2: props2}}; a missing
                    // Monitor becomes a null key.
                    HashMap map2 = (HashMap)info.get(monitor);
                    if ( map2 == null )
                    {
                        map2 = new HashMap();
                        info.put(monitor, map2);
                    }
                    map2.put(key, graphProp);
                }
            }
            exchangeGraphInfo = info;
        }
        return exchangeGraphInfo;
    }

    /**
     * Separate cache for the Active Directory grouping, filled by getAllADGraphInfo under the same
     * lazy rules as the Exchange cache.
     */
    private static volatile HashMap adGraphInfo = null;
    public static HashMap getAllADGraphInfo()
    {
        if ( adGraphInfo == null )
        {
            HashMap info = new HashMap();
            Properties allGraph = CustomGraphInfoParser.getInstance().getAllDefaultGraphInfo();
            Enumeration en = allGraph.propertyNames();
            while( en.hasMoreElements() )
            {
                String key = (String)en.nextElement();
                Properties graphProp = (Properties)allGraph.get(key);
                // Same filter and monitor grouping as the Exchange version, matching Vendor
                // "Active Directory" in place of "MSExchange".
                if( ( graphProp.getProperty( "GROUPNAME" ) + "" ).trim().equals( "WMI" )
                    && ( graphProp.getProperty( "Vendor" ) + "" ).trim().equals(
                        "Active Directory" ) )
                {
                    String monitor = graphProp.getProperty( "Monitor" );
                    HashMap map2 = (HashMap)info.get( monitor );
                    if ( map2 == null )
                    {
                        map2 = new HashMap();
                        info.put( monitor, map2 );
                    }
                    map2.put( key, graphProp );
                }
            }
            adGraphInfo = info;
        }
        return adGraphInfo;
    }
}
