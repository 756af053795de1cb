/*
 * Reads conf/DataManagement.xml once, on the first getInstance call, into two tables keyed by each
 * entry's id attribute. One table holds the CLEANUP elements and the other the ARCHIVE elements,
 * each as the Properties of its attributes. A failure while reading is logged and leaves the
 * tables empty or partly filled, and the file is not read again.
 */
package com.adventnet.me.opmanager.server.dataarchiver;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The data management settings of conf/DataManagement.xml: the CLEANUP entries (which tables,
 * TABLE_LIST, keep data for CLEANUP_DATA_OLDER_THAN of CLEANUP_DATA_OLDER_THAN_UNIT) and the
 * ARCHIVE entries, each by its id.
 */
public class DataMgmtXmlParser
{
	private static DataMgmtXmlParser handle = null;
	/**
	 * getAllCleanupList and getAllArchiveList return these tables themselves, not copies.
	 */
	private Hashtable cleanups = new Hashtable();
	private Hashtable archives = new Hashtable();

	private DataMgmtXmlParser()
	{
		try
		{
			Element root = XmlUtil.getElement(NmsUtil.AIM_ROOT + "conf/DataManagement.xml", false);
			read(root.getElementsByTagName("CLEANUP"), cleanups);
			read(root.getElementsByTagName("ARCHIVE"), archives);
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while reading conf/DataManagement.xml", e);
		}
	}

	private static void read(NodeList list, Hashtable entries)
	{
		for(int i = 0; i < list.getLength(); i++)
		{
			Properties entry = XmlUtil.getAttributes((Element) list.item(i));
			// An entry whose id repeats an earlier one replaces it.
			entries.put(entry.getProperty("id"), entry);
		}
	}

	public static synchronized DataMgmtXmlParser getInstance()
	{
		// getInstance is synchronized so concurrent first calls build one instance and read the
		// file once.
		if(handle == null)
		{
			handle = new DataMgmtXmlParser();
		}
		return handle;
	}

	public Hashtable getAllCleanupList()
	{
		return cleanups;
	}

	public Hashtable getAllArchiveList()
	{
		return archives;
	}
}
