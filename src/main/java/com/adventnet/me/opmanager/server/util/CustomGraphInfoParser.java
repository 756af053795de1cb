/*
 * Keeps the monitor definitions of conf/GraphInfo.xml in memory as one Properties per GRAPH
 * element, read once when the single instance is first requested. Lookups match on the name
 * attribute and return clones, so callers can change them without touching the stored list.
 * Additions, edits and deletions change the list and then rewrite the whole file through save, all
 * synchronized on the instance.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The monitor ("graph") definitions, kept in conf/GraphInfo.xml: each GRAPH element holds one
 * definition as attributes (name, oid, type, interval in minutes, Provider, DISPLAYNAME, ...).
 * Changes are written back to the file.
 */
public class CustomGraphInfoParser
{
	private static final String FILE = "conf/GraphInfo.xml";
	private static CustomGraphInfoParser handle = null;
	/**
	 * Definitions in file order; a replaced definition moves to the end, so the rewritten file
	 * follows the order of edits.
	 */
	private Vector graphs = new Vector();

	private CustomGraphInfoParser()
	{
		try
		{
			// A file that is missing or cannot be parsed is logged and leaves the list empty, and
			// later saves write only what is added afterwards.
			NodeList list = XmlUtil.createDocument(NmsUtil.AIM_ROOT + FILE).getElementsByTagName("GRAPH");
			for(int i = 0; i < list.getLength(); i++)
			{
				Properties graph = XmlUtil.getAttributes((Element) list.item(i));
				graphs.addElement(graph);
			}
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while reading " + FILE, e);
		}
	}

	public static synchronized CustomGraphInfoParser getInstance()
	{
		if(handle == null)
		{
			handle = new CustomGraphInfoParser();
		}
		return handle;
	}

	/** A copy of the definition of that name, or null. */
	public synchronized Properties getSingleGraphInfo(String name)
	{
		Properties graph = find(name);
		return graph == null ? null : (Properties) graph.clone();
	}

	/**
	 * Returns the stored object itself, so only synchronized callers use it; the first definition
	 * with that name wins.
	 */
	private Properties find(String name)
	{
		for(int i = 0; i < graphs.size(); i++)
		{
			if(((Properties) graphs.elementAt(i)).getProperty("name").equals(name))
			{
				return (Properties) graphs.elementAt(i);
			}
		}
		return null;
	}

	/** Copies of the definitions whose values of the query's keys are the query's. */
	public synchronized Vector getGraphInfos(Properties query)
	{
		Vector found = new Vector();
		for(int i = 0; i < graphs.size(); i++)
		{
			Properties graph = (Properties) graphs.elementAt(i);
			boolean match = true;
			// Every key must match: an empty query matches each definition, and a key the
			// definition lacks fails because equals gets null.
			for(Enumeration e = query.propertyNames(); e.hasMoreElements() && match;)
			{
				String key = (String) e.nextElement();
				match = query.getProperty(key).equals(graph.getProperty(key));
			}
			if(match)
			{
				found.addElement(graph.clone());
			}
		}
		return found;
	}

	/** Name to a copy of each definition. */
	public synchronized Properties getAllDefaultGraphInfo()
	{
		Properties all = new Properties();
		for(int i = 0; i < graphs.size(); i++)
		{
			Properties graph = (Properties) graphs.elementAt(i);
			all.put(graph.getProperty("name"), graph.clone());
		}
		return all;
	}

	/** Adds the definition (its text values), replacing one of the same name. */
	public synchronized void addSingleGraphInfo(Properties info)
	{
		Properties graph = new Properties();
		// Only String values are kept, so any other value placed in info is dropped.
		for(Enumeration e = info.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			if(info.get(key) instanceof String)
			{
				graph.put(key, info.get(key));
			}
		}
		// With no definition of that name, find gives null, which matches no element, so nothing
		// is removed and the new one is simply appended.
		graphs.removeElement(find(graph.getProperty("name")));
		graphs.addElement(graph);
		save();
	}

	/** Replaces the definition of that name. */
	public void editSingleGraphInfo(Properties info)
	{
		addSingleGraphInfo(info);
	}

	public synchronized void deleteSingleGraphInfo(String name)
	{
		if(graphs.removeElement(find(name)))
		{
			save();
		}
	}

	/**
	 * Writes one GRAPH element per definition with each property as an attribute, escaping &, <
	 * and double quotes so the file parses again; failures are only logged, so the file can lag
	 * behind the list.
	 */
	private void save()
	{
		Writer out = null;
		try
		{
			out = new OutputStreamWriter(new FileOutputStream(NmsUtil.AIM_ROOT + FILE), "UTF-8");
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GRAPHS>\n");
			for(int i = 0; i < graphs.size(); i++)
			{
				Properties graph = (Properties) graphs.elementAt(i);
				out.write("  <GRAPH");
				for(Enumeration e = graph.propertyNames(); e.hasMoreElements();)
				{
					String key = (String) e.nextElement();
					out.write(" " + key + "=\"" + graph.getProperty(key).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"");
				}
				out.write("/>\n");
			}
			out.write("</GRAPHS>\n");
			out.close();
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while writing " + FILE, e);
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(Exception e)
				{
				}
			}
		}
	}
}
