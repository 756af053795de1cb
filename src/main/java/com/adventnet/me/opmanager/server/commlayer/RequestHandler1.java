/*
 * Answers requests 102 to 116 from the topology, the polls and the database: a poll's collected
 * values in a time window, interfaces and objects with their properties, outages, device type
 * changes, a file under the install root, the custom service list, and an agent's polls and their
 * instance values. Each branch fills one key of the reply. A missing object or file is answered
 * with an ERROR reply, while other exceptions go up to RequestDispatcher. A number no branch
 * matches gets an empty reply.
 */
package com.adventnet.me.opmanager.server.commlayer;

import com.adventnet.me.opmanager.server.report.ReportingAPI;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The requests on objects, their polls and collected data, and files of the server (1xx).
 */
public class RequestHandler1 implements OpManagerRequestIDs
{
	Properties getResultForRequest(Properties props, int req) throws Exception
	{
		Properties toReturn = new Properties();
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
		if(req == 102 || req == 110)
		{
			// 102 asks for one poll (and one instance), 110 for a Vector of polls (and of instances).
			long start = Long.parseLong(props.getProperty("StartTime"));
			long end = Long.parseLong(props.getProperty("EndTime"));
			Object keys = props.get("PollDataKey");
			Object instances = props.get("Instance");
			if(req == 102)
			{
				// A single Instance is wrapped in a Vector so getCollectedData filters by it; with
				// no Instance every instance is kept.
				toReturn.put("DATA", getCollectedData(pollAPI.getPolledData((String) keys), instances == null ? null : new Vector(Arrays.asList(new Object[] {instances})), start, end));
			}
			else
			{
				Hashtable data = new Hashtable();
				// For 110, PollDataKey must be a Vector of keys, and the one Instance Vector
				// filters every poll. The reply maps each key to its rows.
				for(int i = 0; i < ((Vector) keys).size(); i++)
				{
					String key = (String) ((Vector) keys).elementAt(i);
					data.put(key, getCollectedData(pollAPI.getPolledData(key), (Vector) instances, start, end));
				}
				toReturn.put("DATA", data);
			}
		}
		else if(req == 103)
		{
			Vector interfaces = new Vector();
			Vector names = topo.getInterfacesOfNode(props.getProperty("MOName"));
			// Each entry is the Properties of one interface, in the order getInterfacesOfNode
			// gives them; a null list yields an empty Vector.
			for(int i = 0; names != null && i < names.size(); i++)
			{
				interfaces.addElement(topo.getByName((String) names.elementAt(i)).getProperties());
			}
			toReturn.put("INTERFACES", interfaces);
		}
		else if(req == 104)
		{
			// The outages of the agent's polls that began in the time window.
			PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select PolledData.NAME, availability_statistics.INSTANCE, DOWNTIME, UPTIME from availability_statistics, PolledData where availability_statistics.POLLID = PolledData.ID and PolledData.AGENT = ? and DOWNTIME between ? and ? order by DOWNTIME");
			// The parameters are bound in order: agent, then start and end. BETWEEN includes both
			// ends, and each row is {NAME, INSTANCE, DOWNTIME, UPTIME}.
			ps.setString(1, props.getProperty("AgentName"));
			ps.setLong(2, Long.parseLong(props.getProperty("StartTime")));
			ps.setLong(3, Long.parseLong(props.getProperty("EndTime")));
			toReturn.put("OUTAGES", rows(ps));
		}
		else if(req == 105)
		{
			ManagedObject mo = topo.getByName(props.getProperty("MOName"));
			if(mo == null)
			{
				return RequestDispatcher.error("No object " + props.getProperty("MOName"));
			}
			toReturn.put("MOProps", mo.getProperties());
			if("true".equals(props.getProperty("IsServiceListNeeded")))
			{
				// The services found on the device's interfaces.
				Vector services = new Vector();
				Vector interfaces = topo.getInterfacesOfNode(mo.getName());
				for(int i = 0; interfaces != null && i < interfaces.size(); i++)
				{
					Properties match = new Properties();
					match.setProperty("interfaceName", (String) interfaces.elementAt(i));
					// The objects whose interfaceName matches each interface are appended,
					// interface by interface.
					services.addAll(topo.getObjectNamesWithProps(match));
				}
				toReturn.put("ServiceList", services);
			}
		}
		else if(req == 106)
		{
			// The request is cloned so that removing MOName leaves props unchanged; the remaining
			// properties go to setDeviceType, and its result is answered as STATUS.
			Properties moProps = (Properties) props.clone();
			String name = (String) moProps.remove("MOName");
			toReturn.setProperty("STATUS", String.valueOf(OpManagerUtil.getInstance().setDeviceType(name, moProps)));
		}
		else if(req == 107)
		{
			Vector objects = new Vector();
			// The whole request is the match, so an object must match every property it holds.
			Vector names = topo.getObjectNamesWithProps(props);
			for(int i = 0; names != null && i < names.size(); i++)
			{
				objects.addElement(topo.getByName((String) names.elementAt(i)).getProperties());
			}
			toReturn.put("OBJECTS", objects);
		}
		else if(req == 109)
		{
			// A file of the install root, as the web server serves it: not the database settings.
			File root = new File(NmsUtil.AIM_ROOT).getCanonicalFile();
			// Both paths are canonical, so ".." segments and links are resolved before the prefix
			// check. For example, a FileName of ../x resolves outside the root and is refused.
			File file = new File(root, props.getProperty("FileName")).getCanonicalFile();
			if(!file.getPath().startsWith(root.getPath()) || file.getName().equals("database_params.conf") || !file.isFile())
			{
				return RequestDispatcher.error("No file " + props.getProperty("FileName"));
			}
			// The bytes are decoded with the platform's default charset.
			toReturn.setProperty("FileContent", new String(Files.readAllBytes(file.toPath())));
		}
		else if(req >= 111 && req <= 114)
		{
			// The custom services: name to its settings (PortNo, Protocol, Timeout, Scripts), kept in
			// conf/CustomServices.data; 112 adds one, 113 deletes it, 114 changes it, each answers the list.
			String file = NmsUtil.AIM_ROOT + "conf/CustomServices.data";
			Hashtable services;
			// The class lock makes each read, change and write of the file one step among requests
			// in this JVM, so a concurrent 112 and 114 do not lose each other's change.
			synchronized(RequestHandler1.class)
			{
				services = OpManagerServerUtil.readTable(file);
				Properties service = (Properties) props.clone();
				// ServiceName becomes the key, and DiscoverImmediate is not stored. Since 112 and
				// 114 both put, adding a name that exists replaces its settings.
				String name = (String) service.remove("ServiceName");
				service.remove("DiscoverImmediate");
				if(req == 112 || req == 114)
				{
					services.put(name, service);
				}
				else if(req == 113)
				{
					services.remove(name);
				}
				// 111 only reads, and answers the table as it was read.
				if(req != 111)
				{
					OpManagerServerUtil.writeTable(file, services);
				}
			}
			toReturn.put("ServiceList", services);
		}
		else if(req == 115)
		{
			Properties match = new Properties();
			match.setProperty("agent", props.getProperty("AgentName"));
			Vector polls = pollAPI.getObjects("PolledData", match);
			Vector all = new Vector();
			for(int i = 0; i < polls.size(); i++)
			{
				all.addElement(((PolledData) polls.elementAt(i)).getProperties());
			}
			toReturn.put("POLLEDDATA", all);
		}
		else if(req == 116)
		{
			// The key joins name, agent and OID with tabs, in that order.
			PolledData pd = pollAPI.getPolledData(props.getProperty("PolledDataName") + "\t" + props.getProperty("AgentName") + "\t" + props.getProperty("OID"));
			if(pd == null)
			{
				return RequestDispatcher.error("No polled data " + props.getProperty("PolledDataName") + " of " + props.getProperty("AgentName"));
			}
			PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select INSTANCE, VALUE from InstanceData where POLLID = ?");
			ps.setLong(1, pd.getId());
			toReturn.put("INSTANCES", rows(ps));
		}
		return toReturn;
	}

	/** The poll's values in the time window, rows of {TTIME, INSTANCE, VAL}; only those of the instances when they are given. */
	private Vector getCollectedData(PolledData pd, Vector instances, long start, long end)
	{
		Vector data = new Vector();
		// An unknown poll yields no rows rather than an error.
		if(pd == null)
		{
			return data;
		}
		Vector rows = ReportingAPI.getInstance().getResultVector("select TTIME, INSTANCE, VAL from $tableName where POLLID = ? and TTIME between ? and ? order by TTIME", new Object[] {new Long(pd.getId()), new Long(start), new Long(end)}, start, end);
		for(int i = 0; i < rows.size(); i++)
		{
			// Element 1 of a row is its INSTANCE, matched against the given instances with equals.
			if(instances == null || instances.contains(((Vector) rows.elementAt(i)).elementAt(1)))
			{
				data.addElement(rows.elementAt(i));
			}
		}
		return data;
	}

	/** The rows of the statement, each a Vector of its String cells. */
	static Vector rows(PreparedStatement ps) throws Exception
	{
		Vector rows = new Vector();
		try
		{
			ResultSet rs = ps.executeQuery();
			while(rs.next())
			{
				Vector row = new Vector();
				// Every cell is read as a String, so a SQL NULL becomes null in the row.
				for(int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				{
					row.addElement(rs.getString(i));
				}
				rows.addElement(row);
			}
		}
		finally
		{
			// Closing in finally releases the statement whether the query succeeds or throws; by
			// JDBC, its ResultSet closes with it.
			ps.close();
		}
		return rows;
	}
}
