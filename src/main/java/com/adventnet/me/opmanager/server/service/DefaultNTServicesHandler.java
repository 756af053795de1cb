/*
 * Loads default NT service definitions from default_nt_services.xml in the conf/application folder
 * under AIM_ROOT and hands each to NTServicesDBUtil. The load runs once, when the singleton is
 * first created through getInstance. If the file cannot be read or parsed, the error is printed
 * and nothing is added.
 */
package com.adventnet.me.opmanager.server.service;

import com.adventnet.nms.extranet.utils.server.SAXErrorHandler;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.crimson.parser.Resolver;
import org.apache.crimson.tree.XmlDocument;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DefaultNTServicesHandler {

	private static DefaultNTServicesHandler handle = null;
	
	private DefaultNTServicesHandler(){
		initialize();
	}
	
	/**
	 * The first call builds the instance and so reads the XML file; later calls return the same
	 * object without reading it again.
	 */
	public static DefaultNTServicesHandler getInstance(){
		if(handle == null){
			handle = new DefaultNTServicesHandler();
		}
		return handle;
	}

	private void initialize(){
		String path = NmsUtil.AIM_ROOT+"conf"+File.separator+"application";
		XmlDocument doc = getXmlDocument(path,"default_nt_services.xml");
		if(doc != null){
			populateDB(doc);
		}
	}
	
	private XmlDocument getXmlDocument(String dirName, String xmlName){
		File doc = new File(dirName,xmlName);
		XmlDocument xmlDoc = null;
		try{
			InputSource input = Resolver.createInputSource(doc);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler( new SAXErrorHandler() );
			// The parsed document is cast to the Crimson XmlDocument type; any exception,
			// including a missing file, is printed and null is returned, which initialize treats
			// as nothing to load.
			xmlDoc = (XmlDocument) builder.parse(input);        
		}catch(Exception e){
			e.printStackTrace();
		}
		return xmlDoc;
	}
	
	private void populateDB(XmlDocument doc){
		Element docElement = doc.getDocumentElement();
		docElement.normalize();
		NodeList nl = docElement.getChildNodes();
		String name, serviceName, defaultAction;
		int len = nl.getLength();
		// Only direct element children of the root are read; a missing attribute yields an empty
		// string from getAttribute.
		for(int i=0; i<len; i++){
			Node n = nl.item(i);
			if(n.getNodeType()==Node.ELEMENT_NODE){
				Element e = (Element)n;
				name = e.getAttribute("name");
				serviceName = e.getAttribute("serviceName");
				defaultAction = e.getAttribute("defaultAction");
				addService(name, serviceName, defaultAction);
			}
		}
	}
	
	private void addService(String name,String serviceName,String defaultAction){
		// defaultAction must be an integer string; an empty or non-numeric value, e.g. "abc", is
		// printed and stored as 0.
		int action = 0;
		try{
			action = Integer.parseInt(defaultAction);
		}catch(NumberFormatException ne){
			ne.printStackTrace();
			action = 0;
		}
		NTServicesDBUtil.getInstance().addService(name, serviceName, action);
	}
	
}
