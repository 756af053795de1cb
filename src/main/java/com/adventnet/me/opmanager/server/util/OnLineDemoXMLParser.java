/*
 * Reads the online demo settings from conf/OnLineDemo.xml under the product root when an instance
 * is built: the demo flag and the super user names. If the file cannot be parsed, both keep their
 * defaults, false and an empty list.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OnLineDemoXMLParser 
{
	private static final String ONLINEDEMOXML = NmsUtil.AIM_ROOT + File.separator + "conf" + File.separator + "OnLineDemo.xml";
	private boolean isOnLineDemo = false;
	private ArrayList superUsersList = new ArrayList();
	
	private OnLineDemoXMLParser()
	{
		initialize();
	}
	public static synchronized OnLineDemoXMLParser getInstance()
	{
		OnLineDemoXMLParser xmlparser = null;
		if(xmlparser == null)
			xmlparser = new OnLineDemoXMLParser();
		return xmlparser;
	}
	
	private void initialize()
	{
		//Parse the OnLineDemo.xml
		Document doc = null;
		try
		{
			doc = XmlUtil.createDocument(ONLINEDEMOXML);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		if(doc == null)
			return;
		NodeList list = doc.getDocumentElement().getChildNodes();
		int length = list.getLength();
		for (int i = 0; i < length; i++) {

			Node node = list.item(i);
			if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {

				Element contElement = (Element) node;
				
				if(contElement.getNodeName().equals("DEMO-PROP"))
					isOnLineDemo =new Boolean(contElement.getAttribute("isOnLineDemo")).booleanValue();
				if(contElement.getNodeName().equals("USER-PROPS"))
				{
					// getElementsByTagName searches all descendants of USER-PROPS, so SUPERUSER
					// elements nested deeper are collected too.
					NodeList UserList = contElement.getElementsByTagName("SUPERUSER");
					int length1 = UserList.getLength();
					for (int count = 0; count < length1; count++) {

						Node userNode = UserList.item(count);
						if (userNode != null && userNode.getNodeType() == Node.ELEMENT_NODE) {
							Element userElement = (Element) userNode;
							superUsersList.add(userElement.getAttribute("Name"));
						}
					}
				}
				
			}
		}
	}
	
	public boolean isSuperUser(String userName)
	{
		return superUsersList.contains(userName);
	}
	
	public boolean isOnLineDemo()
	{
		return isOnLineDemo;
	}
}
