package com.adventnet.me.opmanager.client.commlayer;

import com.adventnet.nms.util.NmsClientUtil;

import java.applet.Applet;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The client's session to the server's request channel (HOST, port SESSION_PORT of conf/Ports.properties).
 * A request goes as {number, request id, Properties} and its reply comes back as {number, Properties},
 * serialized with their Vectors and nested Properties; a Properties alone is a response the server
 * pushes to every client. A lost connection is opened again at the next request.
 */
public class OpManagerClientConnection
{
	private static OpManagerClientConnection connection = null;
	private Socket socket;
	private ObjectOutputStream out;
	private int lastNumber = 0;
	private Hashtable waiting = new Hashtable();

	public static synchronized OpManagerClientConnection getInstance()
	{
		if(connection == null)
		{
			connection = new OpManagerClientConnection();
		}
		return connection;
	}

	/** Sends the request and waits for its reply; an empty reply when the server cannot be reached. */
	public Properties syncSendRequestToServer(int requestID, Properties props)
	{
		Object[] pending = new Object[2];
		if(!send(requestID, props, pending))
		{
			return new Properties();
		}
		synchronized(pending)
		{
			while(pending[1] == null)
			{
				try
				{
					pending.wait();
				}
				catch(InterruptedException e)
				{
					return new Properties();
				}
			}
		}
		return (Properties) pending[1];
	}

	/** Sends the request; its reply goes to the callback. */
	public void sendRequestToServer(int requestID, Properties props, OpManagerClientCallBack callBack)
	{
		send(requestID, props, callBack);
	}

	private synchronized boolean send(int requestID, Properties props, Object receiver)
	{
		try
		{
			if(socket == null || socket.isClosed())
			{
				connect();
			}
			Integer number = new Integer(++lastNumber);
			waiting.put(number, new Object[] {new Integer(requestID), receiver});
			out.writeObject(new Object[] {number, new Integer(requestID), props});
			out.reset();
			out.flush();
			return true;
		}
		catch(Exception e)
		{
			NmsClientUtil.dbg("Request " + requestID + " not sent: " + e);
			close();
			return false;
		}
	}

	private void connect() throws Exception
	{
		Applet applet = NmsClientUtil.applet;
		socket = new Socket(applet.getParameter("HOST"), Integer.parseInt(applet.getParameter("SESSION_PORT")));
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		final ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
		Thread reader = new Thread("OpManagerClientConnection")
		{
			public void run()
			{
				try
				{
					while(true)
					{
						Object message = in.readObject();
						if(message instanceof Object[])
						{
							Object[] reply = (Object[]) message;
							answer((Object[]) waiting.remove(reply[0]), (Properties) reply[1]);
						}
						else
						{
							NmsClientUtil.dbg("Response from the server: " + message);
						}
					}
				}
				catch(Exception e)
				{
					close();
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void answer(Object[] request, Properties reply)
	{
		if(request == null)
		{
			return;
		}
		if(request[1] instanceof OpManagerClientCallBack)
		{
			((OpManagerClientCallBack) request[1]).receiveResponse(((Integer) request[0]).intValue(), reply);
		}
		else if(request[1] != null)
		{
			Object[] pending = (Object[]) request[1];
			synchronized(pending)
			{
				pending[1] = reply;
				pending.notifyAll();
			}
		}
	}

	/** Ends the session; whoever still waits for a reply gets an empty one. */
	private synchronized void close()
	{
		try
		{
			if(socket != null)
			{
				socket.close();
			}
		}
		catch(Exception e)
		{
		}
		socket = null;
		Object[] left = waiting.values().toArray();
		waiting.clear();
		for(int i = 0; i < left.length; i++)
		{
			if(!(((Object[]) left[i])[1] instanceof OpManagerClientCallBack))
			{
				answer((Object[]) left[i], new Properties());
			}
		}
	}
}
