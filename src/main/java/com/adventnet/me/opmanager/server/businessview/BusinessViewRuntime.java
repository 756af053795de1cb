package com.adventnet.me.opmanager.server.businessview;

import java.util.Hashtable;

/**
 * Business views are maps of their own ("<view>_bview.netmap"). A symbol placed in a view
 * before its object is known waits in bvSymbolsCache (symbol name to its properties: mapName,
 * objName, label...) until the next object is added to the topology.
 */
public class BusinessViewRuntime
{
	public static Hashtable bvSymbolsCache = new Hashtable();

	private static BusinessViewRuntime bvRuntime = null;

	public static synchronized BusinessViewRuntime getInstance()
	{
		if(bvRuntime == null)
			bvRuntime = new BusinessViewRuntime();
		return bvRuntime;
	}

	/** Empties the cache of waiting symbols. */
	public void initializeBVSymbolsCache()
	{
		bvSymbolsCache.clear();
	}
}
