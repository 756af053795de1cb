/*
 * Loads configuration data into a standalone persistence store as a startup process. callMain
 * takes the persistence setup from args[0] and a configuration XML from args[1], which lists
 * ConfFile rows, each with a URL. For each URL not already in the ConfFile table, it loads that
 * URL's XML, drops its UVHValues rows, adds the ConfFile row and stores the result. isInitialized
 * reports whether callMain finished.
 */
package com.adventnet.me.opmanager.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.util.RunProcessInterface;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.standalone.StandAlonePersUtil;
import com.adventnet.persistence.xml.Xml2DoConverter;

import java.util.Iterator;

public class MickeyInit implements RunProcessInterface
{
	private boolean initialized = false;
	public MickeyInit()
	{
	}

	public void callMain(String[] args)
	{
		try
		{
			String ps = args[0];
			String confxml = args[1];
			// Persistence must be initialised before any DataAccess call in
			// populateConfigurations; a missing argument throws here and initialized stays false.
			StandAlonePersUtil.initialize(ps);
			populateConfigurations(confxml);
			// populateConfigurations catches its own exceptions, so this flag shows only that
			// initialisation and the call returned, not that every file was stored.
			initialized = true;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();	
		}
	}
	
	private void populateConfigurations(String confXml)
	{
		try
		{
			DataObject doj = Xml2DoConverter.transform(confXml);
			SelectQuery squery = new SelectQueryImpl(new Table("ConfFile"));
			squery.addSelectColumn(new Column("ConfFile","*"));
			// Existing ConfFile rows are read once before the loop, so if the same URL appears
			// twice in the input XML, both copies pass the check.
			DataObject hostobject = DataAccess.get(squery);
			Iterator itrator = doj.getRows("ConfFile");
			Row row = null;
			while(itrator.hasNext())
			{
				row = (Row)itrator.next();	
				String confUrl = (String)row.get("URL");
				if(!isAlreadyPopulated(confUrl,hostobject))
				{
					try
					{
						DataObject config = Xml2DoConverter.transform(confUrl);
						// UVHValues rows from the loaded file are discarded before storing; a
						// failure for one URL is printed and the loop moves on to the next.
						config.deleteRows("UVHValues",(Criteria) null);
						config.addRow(row);
						DataAccess.add(config);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	private boolean isAlreadyPopulated(String confUrl,DataObject dob)
	{
		try
		{
			Iterator itrator = dob.getRows("ConfFile");
			Row row = null;
			while(itrator.hasNext())
			{
				row = (Row)itrator.next();
				String url = (String)row.get("URL");
				// The URL match is exact and case-sensitive.
				if(url.equals(confUrl))
				{
					return true;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();	
		}
		return false;
	}
	/**
	 * Tells whether the configurations have been initialized.
	 */
	public boolean isInitialized()
	{
		return initialized;
	}

	/*
	* Method invoked to shutdown the server. 
	*/
	public void shutDown()
	{  
	}
}
