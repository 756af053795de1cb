package com.adventnet.me.opmanager.server.category;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.mapdb.MapAPI;
import com.adventnet.nms.mapdb.MapLink;
import com.adventnet.nms.mapdb.MapSymbol;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;
import java.util.Vector;

/**
 * Keeps a device in the map of its category ("<category>.netmap"). A router's map also holds
 * a symbol of each of its interfaces, linked to the router.
 */
public class CategoryHandler
{
	private static CategoryHandler handler = null;

	public static synchronized CategoryHandler getInstance()
	{
		if(handler == null)
			handler = new CategoryHandler();
		return handler;
	}

	/**
	 * A device whose category changed leaves the map of its old category, with its interface
	 * symbols, for the map of the new one.
	 */
	public void categoryChecker(ManagedObject oldMO, ManagedObject newMO) throws Exception
	{
		MapAPI mapAPI = (MapAPI) NmsUtil.getAPI("MapAPI");
		TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		String oldCategory = oldMO.getProperties().getProperty("category", "");
		String newCategory = newMO.getProperties().getProperty("category", "");
		if(oldCategory.length() > 0)
		{
			String oldMap = oldCategory + ".netmap";
			mapAPI.deleteSymbol(oldMap, newMO.getName());
			Vector interfaces = topoAPI.getInterfacesOfNode(newMO.getName());
			for(int i = 0; i < interfaces.size(); i++)
				mapAPI.deleteSymbol(oldMap, (String) interfaces.elementAt(i));
		}
		if(newCategory.length() == 0)
			return;
		Vector objects = new Vector();
		objects.addElement(symbol(newMO, newCategory + ".netmap"));
		if(newMO instanceof OpManagerObject && ((OpManagerObject) newMO).getIsRouter() && ((OpManagerObject) newMO).getIsSNMP())
			addRouterIfSymbols((OpManagerObject) newMO, mapAPI, objects);
		mapAPI.addObjects("com.adventnet.nms.mapdb.MapSymbol", objects);
	}

	/**
	 * Puts into v a symbol for each interface of the router that its map lacks, and a link from
	 * the router to it.
	 */
	public void addRouterIfSymbols(OpManagerObject router, MapAPI mapAPI, Vector v) throws Exception
	{
		TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		String mapName = router.getCategory() + ".netmap";
		Vector interfaces = topoAPI.getInterfacesOfNode(router.getName());
		for(int i = 0; i < interfaces.size(); i++)
		{
			String ifName = (String) interfaces.elementAt(i);
			if(mapAPI.getSymbolNamesAssociatedWithObject("symbol", ifName).contains(ifName + "\t" + mapName))
				continue;
			ManagedObject ifObject = topoAPI.getByName(ifName);
			if(ifObject == null)
				continue;
			v.addElement(symbol(ifObject, mapName));
			MapLink link = new MapLink();
			Properties p = new Properties();
			p.setProperty("mapName", mapName);
			p.setProperty("name", router.getName() + "-" + ifName);
			p.setProperty("source", router.getName());
			p.setProperty("dest", ifName);
			link.setProperties(p);
			v.addElement(link);
		}
	}

	private MapSymbol symbol(ManagedObject mo, String mapName)
	{
		MapSymbol symbol = new MapSymbol();
		Properties p = new Properties();
		p.setProperty("mapName", mapName);
		p.setProperty("name", mo.getName());
		p.setProperty("objName", mo.getName());
		p.setProperty("label", mo.getDisplayName() == null ? mo.getName() : mo.getDisplayName());
		if(mo.getType() != null)
			p.setProperty("type", mo.getType());
		p.setProperty("status", String.valueOf(mo.getStatus()));
		symbol.setProperties(p);
		return symbol;
	}
}
