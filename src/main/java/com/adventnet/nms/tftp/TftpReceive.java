package com.adventnet.nms.tftp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;
import java.util.Vector;

/**
 * TftpReceive receives a file from a TFTP client. Incoming data blocks are
 * acknowledged on a <code>DatagramSocket</code> and handed to a separate
 * writer thread which stores them in the target file.
 */

class TftpReceive implements Runnable, Tftp1350 {
	protected DatagramSocket socket = null;
	protected InetAddress client = null;
	protected int port;
	private TftpError errObj = new TftpError();
	private String mode = "netascii";
	private File file = null;
	private boolean toThrow = false;
	private Vector receivedData = new Vector(50);
	boolean receiving = true;
	boolean writingProperly = true;
	private int retries = 1;
	String errorString = null;
	long receiveID = 0;
	private String sfile = null;

	/**
	 * Constructor which receives a <code>DatagramPacket</code> from the
	 * server and computes the file to be received and opens a
	 * <code>DatagramSocket</code> which will receive the blocks of data for
	 * the file.
	 * 
	 * @param request
	 *            , the packet received from the server containing information
	 *            about the file to be received.
	 * @param dr
	 *            , the directory for the server from which all files are
	 *            referenced.
	 * @param tm
	 *            , the socket timeout in milliseconds.
	 * @param reTry
	 *            , the number of retransmissions on timeout.
	 */
	public TftpReceive(DatagramPacket request, String dr, int tm, int reTry) throws TftpException {
		toThrow = true;
		receiveID = TftpServer.id;
		try {
			retries = reTry;
			socket = new DatagramSocket();
			socket.setSoTimeout(tm);
			client = request.getAddress();
			port = request.getPort();
			UdpData reg = new UdpData(request.getData());
			String sFile = new String(reg.get(2, (byte) 0));
			// The mode string follows the opcode (2 bytes), the file name and its zero byte. For
			// name "a.txt" it starts at offset 8.
			mode = new String(reg.get(2+ sFile.length()+1, (byte) 0));
			String parent = null; 
			dr = dr.replace('\\','/');
			// The trailing slash stops the prefix test from accepting a sibling such as "/tftpx/"
			// for dr "/tftp".
			if(!dr.endsWith("/"))
			{
				dr = dr+"/"; 
			}
			sFile = sFile.replace('\\','/');
			if(!sFile.startsWith("/"))
			{
				sfile = dr+sFile; 
			}
			else
			{
				sfile = sFile; 
			}
			file = new File(sfile);
			parent = file.getParent().replace('\\','/');
			if(!parent.endsWith("/"))
			{
				parent = parent+"/"; 
			}
			String drCanonical = dr;
			String os = null, fileNameCanonical = null;
			try
			{
				os = System.getProperty("os.name");
				fileNameCanonical = file.getCanonicalPath();
				drCanonical = new File(dr).getCanonicalPath().replace('\\','/');
				if(!drCanonical.endsWith("/"))
				{
					drCanonical = drCanonical+"/"; 
				}
			}
			catch( IOException e) 
			{
				// If the canonical path cannot be resolved, the parent is used instead, so the
				// second test only repeats the first.
				fileNameCanonical = parent;
			}
			fileNameCanonical = fileNameCanonical.replace('\\','/');
			// On Windows both sides are lower-cased, so the containment test ignores case.
			if(os.startsWith("Windows") || os.startsWith("windows"))
			{
				parent = parent.toLowerCase(); 
				dr = dr.toLowerCase();
				drCanonical = drCanonical.toLowerCase(); 
				fileNameCanonical = fileNameCanonical.toLowerCase();
			}
			// The file must stay under dr. The parent check covers the request as typed, and the
			// canonical check catches ".." and links. For example, dr "/tftp/" and name "../etc/x"
			// give parent "/tftp/../etc/" (passes) but canonical "/etc/x" (fails). A dr of "/"
			// allows any path.
			if( (!parent.startsWith(dr) && !dr.equals("/")) || ( !fileNameCanonical.startsWith(drCanonical) && !drCanonical.equals("/")))
			{
				throw new TftpException((short) 2, "Permission denied : " + file);
			}
			if (file.isDirectory()) 
			{
				throw new TftpException((short) 2, "File Not Found " + file);
			}
			if (file.exists() && !file.canWrite())
			{
				throw new TftpException((short) 2, "Access Violation " + file);
			}
		}
		catch (TftpException se) 
		{
			// The client is sent an error packet before the refusal is rethrown.
			errObj.sendErr(se.getErrorCode(), se.getErrorMessage(), request, socket);
			close(socket);
			throw se;
		}
		catch (Exception e) 
		{
			close(socket);
			throw new TftpException(e.toString());
		}
	}

	/**
	 * Used for receiving a file over a common
	 * <code>DatagramSocket</code>.
	 * 
	 * @param request
	 *            , the packet containing information about the file to be
	 *            received.
	 * @param soc
	 *            , the common socket used for the transfer of the file.
	 * @param fileName
	 *            , the file the received data is written to.
	 * @param reTry
	 *            , the number of retransmissions on timeout.
	 */
	public TftpReceive(DatagramPacket request, DatagramSocket soc, String fileName, int reTry) throws TftpException
	{
		retries = reTry;
		try 
		{
			socket = soc;
			toThrow = true;
			UdpData reg = new UdpData(request.getData());
			String sFile = new String(reg.get(2, (byte) 0));
			mode = new String(reg.get(2+ sFile.length()+1, (byte) 0));
			file = new File(fileName);
		}
		catch (Exception e) 
		{
			throw new TftpException(e.toString());
		}
	}

	/**
	 * Receives the file and logs any failure.
	 */
	public void run() {
		try
		{
			doReceive(0);
		}
		catch(TftpException e)
		{
			TftpServer.logException(e);
		}
   	}
	
	/**
	 * Receives the file for the CLI, where the request is not acknowledged
	 * first.
	 */
	public void clirun() throws TftpException
	{
		doReceive(1);
	}

	/**
	 * This is the function which receives the file data from the
	 * <code>TFTP</code> client.
	 * 
	 * @param retry
	 *            , <code>0</code> to acknowledge the request before
	 *            receiving, <code>1</code> otherwise; it is also the first
	 *            expected block number.
	 */
	private void doReceive(int retry) throws TftpException
	{
		// 516 is a 4-byte header plus 512 data bytes. Any shorter packet is the last block and
		// ends the loop.
		DatagramPacket packet = new DatagramPacket(new byte[516], 516);
		byte[] dataBlock = null;
		// In CLI mode (retry 1) no ack is sent first, and block 1 is expected directly.
		int blockNumber = retry,timeOutRetry = 0;
		boolean sendErr = false;
		Properties p = null;
		if(TftpServer.tftpLogger != null)
		{
			p = new Properties();
			p.put("command", new Short(WRQ));
			p.put("transactionID", new Long(receiveID));
			p.put("clientIP", client.getHostAddress());
			p.put("portNo", new Integer(port));
			p.put("fileName", sfile);
		}
		try
		{
			UdpData reply = new UdpData(new byte[4]);
			if(retry == 0) 
			{
				// Acknowledging block 0 accepts the write request, and the first data block is
				// then expected as 1.
				reply.put(0, ACK);
				reply.put(2, (short)blockNumber);
				socket.send(new DatagramPacket(reply.bytes, 4, client, port));
				blockNumber++;
			}
			receiving = true;
			// Until the first DATA block comes, a timeout sends the last ack again to the client.
			int receivedBlock = blockNumber - 1;
			packet.setAddress(client);
			packet.setPort(port);
			boolean first = true;
			do
			{
				try
				{
					// sendErr stays true if receive or checkErr throws, so the catch block sends
					// no error packet in reply.
					sendErr = true;
					socket.receive(packet);
					UdpData data = new UdpData(packet.getData(), packet.getLength());
					errObj.checkErr(data, toThrow);
					sendErr = false;
					// The writer thread opens, and so truncates, the target file only after the
					// first packet passes checkErr. A timeout before that leaves the file
					// untouched.
					if(first) 
					{
						first = false;
						Thread thread = new Thread(new WriterThread());
						thread.setPriority(Thread.NORM_PRIORITY+2);
						thread.start();
					}
					receivedBlock = data.get(2);
					if(receivedBlock < 0) 
					{
						receivedBlock = data.getBlockNo(2);
					}
					else if(blockNumber > 65535) 
					{
						// expected block number wraps around
						blockNumber = 0; 
					}
					receiving = true;
					// Duplicate or out-of-order blocks are not queued but are still acknowledged
					// below, so a retransmitted block gets its ack again.
					if (receivedBlock == blockNumber) 
					{
						blockNumber++;
						dataBlock = data.getDataInBytes(4); 
						receivedData.addElement(dataBlock);
						try
						{
							// When more than 50 blocks are queued, this thread yields briefly so
							// the writer can catch up.
							if(receivedData.size() > 50)
							{
								Thread.sleep(1);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch(InterruptedIOException e)
				{
					// Once the timeouts reach retries the transfer fails. Below that, control
					// falls through and the last ack is sent again.
					if( timeOutRetry >= retries) 
					{
						sendErr = false;
						throw new TftpException((short) 0,"Timed Out");
					}
					else
					{
						String message = "InterruptedIOException Occurred (Retry Count: " + (timeOutRetry + 1) + "), Retransmitting the ACK Packet";
						if(p != null)
						{
							p.put("time", new Long(System.currentTimeMillis()));
							p.put("type", new Short(ERROR));
							p.put("errorCode", new Short((short)0));
							p.put("message", message);
							TftpServer.log(p);
						}
						else
						{
							System.out.println(message);
						}
						timeOutRetry++;
					}
				}
				reply.put(0, ACK);
				reply.put(2, (short)receivedBlock);
				socket.send(new DatagramPacket(reply.bytes, 4, packet.getAddress(), packet.getPort()));
				if(!writingProperly)
				{
					sendErr = false;
					throw new TftpException((short) 0, errorString == null ? "Writer Thread Exception" : errorString);
				}
			}
			while(writingProperly && packet.getLength() == 516);
			// Wait for the writer to drain the queue and notify before reporting completion; a write
			// that failed meanwhile fails the transfer.
			if(receiving)
			{
				synchronized(receivedData)
				{
					receiving = false;
					receivedData.wait();
				}
			}
			if(!writingProperly)
			{
				throw new TftpException((short) 0, errorString == null ? "Writer Thread Exception" : errorString);
			}
			if(p != null)
			{
				p.remove("errorCode");
				p.put("message", "File Receiving Finished");
				p.put("time", new Long(System.currentTimeMillis()));
				p.put("type", new Short((short)101));
				p.put("currentClients", new Integer(TftpServer.clients-1));
				TftpServer.log(p);
			}
		}
		catch (Exception e)
		{
			if(!writingProperly)
			{
				sendErr = false;
			}
			short errorCode = 0;
			String errorMessage = e.getMessage();
			if(errorMessage == null)
			{
				errorMessage = e.toString();
			}
			if(e instanceof TftpException)
			{
				TftpException te = (TftpException)e;
				errorCode = te.getErrorCode();
				if(te.getErrorMessage() != null)
				{
					errorMessage = te.getErrorMessage();
				}
			}
			if(p != null)
			{
				p.put("message",errorMessage);
				p.put("errorCode",new Short(errorCode));
				p.put("time",new Long(System.currentTimeMillis()));
				p.put("type",new Short((short)5));
				p.put("currentClients",new Integer(TftpServer.clients-1));
				TftpServer.log(p);
			}
			if(sendErr == false)
			{
				try
				{
					UdpData reply = new UdpData(516);
					// The common-socket constructor leaves client unset, so the error goes to the
					// sender of the last packet.
					if(client == null)
					{
						client = packet.getAddress(); 
						port = packet.getPort();
					}
					if(client != null)
					{
						packet = new DatagramPacket(reply.bytes, reply.bytes.length, client, port);
						errObj.sendErr(errorCode,errorMessage, packet, socket);
					}
					else
					{
						System.err.println("Tftp:  Cannot able to send error, " + e.toString());
					}
				}
				catch(Exception ex)
				{
					TftpServer.logException(ex);
				}
			}
			if(e instanceof TftpException)
			{
				throw (TftpException)e;
			}
			else
			{
				TftpServer.logException(e);
				throw new TftpException(e.toString());
			}
		}
		finally
		{
			// The client count is lowered on every exit, under the shared lock.
			synchronized(TftpServer.avoidDeadLock)
			{
				TftpServer.clients--;
			}
			close(socket);
			receiving = false;
		}
	}

	/**
	 * Inner class for writing the received data to a file.
	 */
	class WriterThread implements Runnable 
	{
		OutputStream out = null; 
		public WriterThread() throws TftpException
		{
			try
			{
				out = new FileOutputStream(file);
			}
			catch(Exception e) 
			{
				short errorCode = 0;
				if(e instanceof FileNotFoundException) 
				{
					errorCode = 1;
				}
				// Clearing writingProperly makes the receive loop stop. The exception reaches
				// doReceive's catch, which sends the error to the client.
				writingProperly = false;
				throw new TftpException(errorCode,e.toString());
			}
		}
		public void run() 
		{
			try
			{   
				// In netascii mode the bytes pass through ISO-8859-1, which keeps each byte. Other
				// modes write them unchanged.
				boolean asciiMode = mode.equals("netascii");
				while(true) 
				{
					if(receivedData.size() > 0) 
					{
						byte[] dataInBytes = (byte[])receivedData.elementAt(0);
						receivedData.removeElementAt(0);
						if(asciiMode) 
						{
							String temp = new String(dataInBytes, "ISO-8859-1");
							out.write(temp.getBytes("ISO-8859-1"));
						}
						else
						{
							out.write(dataInBytes); 
						}
					}
					else 
					{
						// The writer exits only when the queue is empty and receiving has been
						// cleared.
						if(receiving == false)
						{
							break;
						}
						try
						{
							Thread.sleep(10);
						}
						catch(InterruptedException ex)
						{
						}
					}
				}
			}
			catch(IOException e) 
			{
				errorString = e.getMessage();
				TftpServer.logException(e);
				// These flags stop the receive loop, which then reports errorString to the client.
				writingProperly = false;
				receiving = false;
			}
			finally
			{
				synchronized(receivedData)
				{
					receivedData.notifyAll();
				}
				close(out);
			}
		}
	}
	
	private void close(Object conn)
	{
		try
		{
			if(conn == null)
			{
				return;
			}
			if(conn instanceof DatagramSocket) 
			{
				((DatagramSocket)conn).close(); 
			}
			if(conn instanceof InputStream)
			{
				((InputStream)conn).close();
			}
			if(conn instanceof OutputStream)
			{
				((OutputStream)conn).close();
			}
		}
		catch(Exception e)
		{
		}
	}
}
