package com.adventnet.me.opmanager.server.commlayer;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

import java.util.Properties;

/**
 * Routes each client request to the handler of its hundred: 1xx objects, polled data and files,
 * 2xx maps, alarms and rediscovery, 3xx categories, alarms, device types and trap parsers, 4xx
 * category changes and data collection. A request that fails is answered with its ERROR.
 */
public class RequestDispatcher implements OpManagerRequestIDs
{
	public static Properties getResultForRequest(int req, Properties props)
	{
		try
		{
			switch(req / 100)
			{
				case 1: return new RequestHandler1().getResultForRequest(props, req);
				case 2: return new RequestHandler2().getResultForRequest(props, req);
				case 3: return new RequestHandler3().getResultForRequest(props, req);
				case 4: return new RequestHandler4().getResultForRequest(props, req);
			}
			return new Properties();
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(2, "Exception while answering request " + req, e);
			return error(String.valueOf(e));
		}
	}

	static Properties error(String message)
	{
		Properties reply = new Properties();
		reply.setProperty("ERROR", message);
		return reply;
	}
}
