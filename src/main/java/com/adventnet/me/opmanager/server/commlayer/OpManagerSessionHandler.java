package com.adventnet.me.opmanager.server.commlayer;

import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * The server side of the sessions of connected clients: responses the server pushes without a
 * request go to every connected client.
 */
public class OpManagerSessionHandler
{
	private static Vector clients = new Vector();

	/** A connected client, reached through the stream of its session. */
	public static void addClient(ObjectOutputStream client)
	{
		clients.addElement(client);
	}

	/** Sends the response to every connected client; a client that cannot be reached is dropped. */
	public static void autoResponseToClient(Properties response)
	{
		Object[] all = clients.toArray();
		for(int i = 0; i < all.length; i++)
		{
			ObjectOutputStream client = (ObjectOutputStream) all[i];
			try
			{
				synchronized(client)
				{
					client.writeObject(response);
					client.flush();
				}
			}
			catch(Exception e)
			{
				clients.removeElement(client);
			}
		}
	}
}
