/*
 * Accepts client connections on the session port and serves each one on its own thread. Each
 * client's output stream is kept in a shared list so that pushed responses reach every client.
 * Requests arrive as Object arrays of {number, request id, Properties} and are answered through
 * RequestDispatcher with {number, reply}. A session is dropped from the list and closed on the
 * first read or write failure, including end of stream. All writes to one stream, whether replies
 * or pushed responses, are serialized by locking that stream.
 */
package com.adventnet.me.opmanager.server.commlayer;

import com.adventnet.me.opmanager.server.AutomaticPortChanger;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.RunProcessInterface;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * The server side of the sessions of connected clients: responses the server pushes without a
 * request go to every connected client. Started from conf/NmsProcessesBE.conf, it takes the
 * clients' sessions on SESSION_PORT (conf/Ports.properties): each request {number, request id,
 * Properties} is answered through RequestDispatcher with {number, reply Properties}.
 */
public class OpManagerSessionHandler implements RunProcessInterface
{
	/**
	 * Output streams of the connected clients; Vector's own locking lets the serve threads and
	 * autoResponseToClient add and remove entries concurrently.
	 */
	private static Vector clients = new Vector();
	/**
	 * The only class names resolveClass lets through. Number and Hashtable are listed because
	 * deserializing an Integer, a Long or a Properties also resolves the descriptor of its
	 * superclass.
	 */
	private static final List ACCEPTED_CLASSES = Arrays.asList(new String[] {"[Ljava.lang.Object;", "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.util.Properties", "java.util.Hashtable", "java.util.Vector"});
	private ServerSocket server;

	public void callMain(String[] args)
	{
		try
		{
			// The second argument is the default handed to getPortStr. A port that is not a number
			// throws NumberFormatException, which is logged below and starts no listener.
			server = new ServerSocket(Integer.parseInt(AutomaticPortChanger.getInstance().getPortStr("SESSION_PORT", "2001")));
			Thread listener = new Thread("OpManagerSessionHandler")
			{
				public void run()
				{
					while(!server.isClosed())
					{
						try
						{
							// accept blocks until a client connects. After shutDown closes the
							// socket it throws, the exception is ignored, and the loop ends
							// because isClosed is then true.
							final Socket client = server.accept();
							new Thread()
							{
								public void run()
								{
									serve(client);
								}
							}.start();
						}
						catch(Exception e)
						{
						}
					}
				}
			};
			// As a daemon the listener alone does not keep the JVM running.
			listener.setDaemon(true);
			listener.start();
		}
		catch(Exception e)
		{
			OpManagerLogger.printErr(1, "The clients' requests cannot be taken", e);
		}
	}

	public boolean isInitialized()
	{
		return true;
	}

	public void shutDown()
	{
		try
		{
			server.close();
		}
		catch(Exception e)
		{
		}
	}

	private static void serve(Socket client)
	{
		ObjectOutputStream out = null;
		try
		{
			// The output stream is created and flushed before the input stream because
			// ObjectInputStream's constructor blocks until it reads the peer's stream header. If
			// both sides opened input first, each would wait on the other.
			out = new ObjectOutputStream(client.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(client.getInputStream())
			{
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					// Any class outside ACCEPTED_CLASSES stops deserialization before it is
					// loaded, and the exception ends the session in the catch below.
					if(!ACCEPTED_CLASSES.contains(desc.getName()))
					{
						throw new InvalidClassException(desc.getName(), "not accepted in a session request");
					}
					return super.resolveClass(desc);
				}

				protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
				{
					// Dynamic proxies are refused whatever interfaces they name.
					throw new InvalidClassException("proxy", "not accepted in a session request");
				}
			};
			// The client is registered only once both streams exist, so pushed responses never go
			// to a half-open session.
			addClient(out);
			while(true)
			{
				Object[] request = (Object[]) in.readObject();
				// A request that is not an array, has fewer than three elements or holds other
				// types throws here and ends the session.
				Properties reply = RequestDispatcher.getResultForRequest(((Integer) request[1]).intValue(), (Properties) request[2]);
				synchronized(out)
				{
					out.writeObject(new Object[] {request[0], reply});
					// reset clears the stream's back-references, so each reply is written in full
					// rather than as a reference to an earlier object.
					out.reset();
					out.flush();
				}
			}
		}
		catch(Exception e)
		{
			// out is still null if opening the output stream failed; removeElement then matches
			// nothing.
			clients.removeElement(out);
			try
			{
				client.close();
			}
			catch(Exception ex)
			{
			}
		}
	}

	/** A connected client, reached through the stream of its session. */
	public static void addClient(ObjectOutputStream client)
	{
		clients.addElement(client);
	}

	/** Sends the response to every connected client; a client that cannot be reached is dropped. */
	public static void autoResponseToClient(Properties response)
	{
		// The loop runs over a snapshot, so removing an unreachable client mid-loop neither skips
		// nor repeats entries.
		Object[] all = clients.toArray();
		for(int i = 0; i < all.length; i++)
		{
			ObjectOutputStream client = (ObjectOutputStream) all[i];
			try
			{
				synchronized(client)
				{
					client.writeObject(response);
					client.reset();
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
