package com.adventnet.me.opmanager.server;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.nms.util.NmsUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The trap parsers defined from the client: parser name to its settings, kept in conf/TrapParsers.data.
 */
public class OpManagerTrapParserInfo
{
	private static OpManagerTrapParserInfo info = null;
	private String file = NmsUtil.AIM_ROOT + "conf/TrapParsers.data";

	public static synchronized OpManagerTrapParserInfo getInstance()
	{
		if(info == null)
		{
			info = new OpManagerTrapParserInfo();
		}
		return info;
	}

	public synchronized Hashtable getTrapParsers()
	{
		return OpManagerServerUtil.readTable(file);
	}

	public synchronized void addTrapParsers(Hashtable parsers)
	{
		Hashtable all = getTrapParsers();
		all.putAll(parsers);
		OpManagerServerUtil.writeTable(file, all);
	}

	/** The parsers take their new settings; a parser that is not there is not added. */
	public synchronized void modifyTrapParsers(Hashtable parsers)
	{
		Hashtable all = getTrapParsers();
		Object[] names = parsers.keySet().toArray();
		for(int i = 0; i < names.length; i++)
		{
			if(all.containsKey(names[i]))
			{
				all.put(names[i], parsers.get(names[i]));
			}
		}
		OpManagerServerUtil.writeTable(file, all);
	}

	public synchronized void deleteTrapParsers(Vector names)
	{
		Hashtable all = getTrapParsers();
		for(int i = 0; i < names.size(); i++)
		{
			all.remove(names.elementAt(i));
		}
		OpManagerServerUtil.writeTable(file, all);
	}
}
