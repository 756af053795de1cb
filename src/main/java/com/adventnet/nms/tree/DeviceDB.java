/*
 * Fetches the client's navigation tree from the server once, during construction, and parses it
 * into XML nodes. The constructor turns the ACTION-ON-NO-PRIVILEGE applet parameter into an action
 * code and waits for the shared GenericSession to connect. It then calls receiveTreeInfo, which
 * sends the request synchronously and returns the reply as text. The reply is parsed by an
 * XMLDataReader whose top-level children become rootNodes, and setNumberOfPanels then prunes nodes
 * marked for the HTML client while counting the rest. If the request fails, closeClient ends the
 * client instead.
 */
package com.adventnet.nms.tree;

import com.adventnet.nms.startclient.NmsMainApplet;
import com.adventnet.nms.util.GenericSession;
import com.adventnet.nms.util.NmsClientUtil;
import com.adventnet.nms.util.PureClientUtils;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DeviceDB 
{

	private GenericSession genericSession 		= null;
	XMLDataReader reader 					= null;
	Vector rootNodes 					=null;

	/**
	 * Count of nodes kept after pruning; stays 0 if the tree request failed or parsing threw.
	 */
	public int numberOfPanels=0;

	private JApplet applet 				= null;
	
        public DeviceDB(JApplet applet, String noprivilege)
        {

                // 0 = HIDE, 1 = DISABLE-AND-ALLOW-CHILDREN,
                // 2 = DISABLE-AND-DISALLOW-CHILDREN, 3 = DISABLE-AND-REMOVE-CHILDREN
                int action = 0;

                genericSession  = GenericSession.getInstance();

		this.applet 	= applet;

                try 
		{
                        applet.getCodeBase().getHost();
                        applet.getCodeBase().getPort();

                	// Only the text after the first comma is used, so "x,HIDE" gives HIDE; a null
                	// value, no comma, an empty tail or a tail not in options all fall back to
                	// DISABLE-AND-ALLOW-CHILDREN.
                	String str 	= applet.getParameter("ACTION-ON-NO-PRIVILEGE");
			Vector options 	= new Vector();
			options.addElement("HIDE");
			options.addElement("DISABLE-AND-ALLOW-CHILDREN");
			options.addElement("DISABLE-AND-REMOVE-CHILDREN");
			options.addElement("DISABLE-AND-DISALLOW-CHILDREN");
			
			if( str == null )
			{
				str = "DISABLE-AND-ALLOW-CHILDREN";
			}
		
			int index 	= str.indexOf(",");
			if( index !=  -1)
			{
				str = str.substring(index+1);
			}
			else
			{
				str = "DISABLE-AND-ALLOW-CHILDREN";
			}
			if ( str == null || str.equals(""))
			{
				str 	= "DISABLE-AND-ALLOW-CHILDREN";
			}

			if( !options.contains(str) )
			{
				str	= "DISABLE-AND-ALLOW-CHILDREN";
			}
			
			if(str.equals("HIDE"))
			{
				action = 0;
			}
			else if (str.equals("DISABLE-AND-ALLOW-CHILDREN"))
			{
				action = 1;
			}
			else if (str.equals("DISABLE-AND-DISALLOW-CHILDREN"))
			{
				action = 2;
			}
			else if (str.equals("DISABLE-AND-REMOVE-CHILDREN"))
			{
				action = 3;
			}

                        // wait up to 10 seconds for the session to connect
                        long timenow = System.currentTimeMillis();
                        long timediff = System.currentTimeMillis() - timenow;

                        // Polls every 50 ms, ignoring interrupts; after ten seconds the request is
                        // sent even if the session is still not connected.
                        while (( genericSession.connected == false) && (timediff <= 10000) )
                        {
                                timediff = System.currentTimeMillis() - timenow;
                                try
                                {
                                        Thread.currentThread().sleep(50);
                                }
                                catch(InterruptedException e){}
                        }

                	// A null reply means receiveTreeInfo already showed an error and closed the
                	// client, so nothing is parsed and reader and rootNodes stay null.
                	str 	= receiveTreeInfo(action);
//      init a XMLDataReader with the str.
			if( str == null )
				return;

                        reader 	= new XMLDataReader ( new StringReader(str) );
			rootNodes = reader.getRootChildNodes(false);
			setNumberOfPanels();
			str = null;
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                }

    }
	
  /**
   * Builds an 8-byte request of two big-endian ints, the fixed value 20 then the action code, and
   * decodes the reply bytes with the platform default charset; an IOException is printed and
   * yields null.
   */
  private String receiveTreeInfo(int actCode)
	{
		String str = null;
		/* prepare data */
		ByteArrayOutputStream barrOut	= null;
		DataOutputStream dOut		= null;
		byte [] barr 			= null;
		
	    	try
    		{
			barrOut 	= new ByteArrayOutputStream();
	      		dOut 		= new DataOutputStream(barrOut);
			dOut.writeInt(20);
			dOut.writeInt(actCode);
	      		dOut.flush();
	      		barr 		= barrOut.toByteArray();
			barrOut.reset();
			barrOut.close();
			dOut.close();

			// The shared socket's timeout is raised to 300000 for this call and put back to its
			// old value once a reply arrives.
			long to = PureClientUtils.commonSocket.getTimeOutCount();
			PureClientUtils.commonSocket.setTimeOutCount(300000);//5 minute
			byte[] resultStr = genericSession.syncSend(barr);
			if(resultStr == null)
			{
			//if sync send fails. Clean up the applet and display a message.
			// Otherwise the applet is left with active threads and applet dont allow reload
			if(PureClientUtils.commonSocket != null )
			{
				String title, message, options[] ;
				message = NmsClientUtil.GetString("Fatal error has occured on connecting to the server. The server might probably be busy to allow client connections. Please reconnect or try after some time.");
				title   = NmsClientUtil.GetString("Fatal Error");
				options = new String[] {NmsClientUtil.GetString("Exit")};
				JOptionPane.showOptionDialog(null, message,title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE,
				null, options, null);
			} 
			closeClient(); // making sure resources get cleaned
				return null;
			}
			PureClientUtils.commonSocket.setTimeOutCount(to);
			str = new String(resultStr);
		}
		catch( IOException ei )
		{
			ei.printStackTrace();
		}
		return str;
	}

	private void closeClient()
	{
		// In ApplicationClient mode the log window is hidden and disposed, client state is cleaned
		// up while the socket exists, and the JVM exits; otherwise only the applet is stopped.
		String webclient = applet.getParameter("WebNMSClient");
		if( (webclient!=null) && (webclient.equals("ApplicationClient")))
		{
			if(((NmsMainApplet)applet).logStream != null)
			{
				JFrame frame = ((NmsMainApplet)applet).logStream.frame;
				if(frame != null)
				{
					frame.setVisible(false);
					frame.dispose();
				}
                        }
			if(PureClientUtils.commonSocket != null )
			{
				NmsClientUtil.cleanUpForAppletReload();
			}	
		System.exit(0);
		}
		else
		{
			applet.stop();
		}
	}
	
	/**
	 * Requires a tree that was received and parsed, since reader is set only then.
	 */
	public XMLNode getRootNode()
	{
		return reader.getRootNode();
	}

	public Vector getRootNodes()
	{
		return rootNodes;
	}

	private void setNumberOfPanels()
	{
		for( int i=rootNodes.size()-1; i>=0; i--)
		{
			setupChildren((XMLNode)rootNodes.elementAt(i) );
		}
	}

	/**
	 * Counts child as one panel unless it is marked for the HTML client, then recurses into the
	 * remaining children. Example: root A with children B (Client HTML) and C, and C with child D,
	 * adds 3 for A, C and D and detaches B from A.
	 */
	private void setupChildren(XMLNode child)
	{
		if(!checkForJavaUI( child))
		{
			return;
		}

		numberOfPanels++;

		Vector childNodes	= (Vector) child.getChildNodes();


		// Iterates a copy because checkForJavaUI removes HTML nodes from their parent while this
		// loop runs.
		for(Enumeration en = ((Vector)childNodes.clone()).elements(); en.hasMoreElements() ; )
		{
			XMLNode node = (XMLNode) en.nextElement();
			if(!checkForJavaUI(node))
			{
				continue;
			}

			setupChildren(node);
		}
	}

	/**
	 * Only an exact, case-sensitive Client value of HTML prunes the node; a missing attribute
	 * keeps it.
	 */
	private boolean checkForJavaUI(XMLNode node)
	{
		String clientAttr 	= (String) node.getAttribute("Client");

                        if("HTML".equals(clientAttr))
                        {
                                // remove from parent and continue;
                                node.removeFromParent();
                                return false;
                        }
			return true;
	}

}
