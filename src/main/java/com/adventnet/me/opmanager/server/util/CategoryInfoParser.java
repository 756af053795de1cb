package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The configuration of each device category, read from conf/CategoryInfo.xml: each CATEGORY
 * element names a category and holds its settings as attributes (POLLINGOBJECT, the polling
 * object of its status poll; POLLERS, the comma-separated CategoryPoller classes run for it).
 */
public class CategoryInfoParser
{
	private static CategoryInfoParser handle = null;
	private Hashtable categories = new Hashtable();

	private CategoryInfoParser()
	{
		try
		{
			NodeList list = XmlUtil.createDocument(NmsUtil.AIM_ROOT + "conf/CategoryInfo.xml").getElementsByTagName("CATEGORY");
			for(int i = 0; i < list.getLength(); i++)
			{
				Properties info = XmlUtil.getAttributes((Element) list.item(i));
				categories.put(info.remove("name"), info);
			}
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while reading conf/CategoryInfo.xml", e);
		}
	}

	public static synchronized CategoryInfoParser getInstance()
	{
		if(handle == null)
		{
			handle = new CategoryInfoParser();
		}
		return handle;
	}

	/**
	 * Category to its value of the setting, for the categories that have it; with a null setting,
	 * category to all its settings.
	 */
	public Map getAllCategoryInfoFor(String infoKey)
	{
		Hashtable all = new Hashtable();
		for(Enumeration e = categories.keys(); e.hasMoreElements();)
		{
			String category = (String) e.nextElement();
			Properties info = (Properties) categories.get(category);
			if(infoKey == null)
			{
				all.put(category, info.clone());
			}
			else if(info.getProperty(infoKey) != null)
			{
				all.put(category, info.getProperty(infoKey));
			}
		}
		return all;
	}

	/** The settings of one category; empty for an unknown one. */
	public Map getSingleCategoryInfo(String category)
	{
		Properties info = category == null ? null : (Properties) categories.get(category);
		return info == null ? new Properties() : (Properties) info.clone();
	}
}
