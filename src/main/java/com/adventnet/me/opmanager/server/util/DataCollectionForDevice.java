/*
 * Creates, removes, edits and lists a device's polled-data definitions through the PollAPI, using
 * Properties maps as input and output, and reads last collected values and DC object fields from
 * the database with prepared statements. When the name is MemoryUtilization or DiskUtilization,
 * add, remove and edit also act on companion polled data named by the keys of the two static
 * tables, which getInstance fills the first time it builds the instance. Edits check a polled data
 * out by the key "name\tagent\toid", change it, call modifyPoll and unlock it in a finally block.
 * Listing converts the stored period from seconds back to minutes and adds graph and threshold
 * details.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.NmsPollException;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class DataCollectionForDevice {
	/**
	 * Shared instance that getInstance creates lazily. It is public and can be reassigned from
	 * outside.
	 */
	public static DataCollectionForDevice dataCollForDevice = null;

	/**
	 * Looked up once for each instance. Every add, remove, modify, checkout, unlock and query call
	 * on polled data in this class goes through it.
	 */
	private PollAPI pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");

	/**
	 * Maps companion polled-data names to the OIDs used when MemoryUtilization is added, removed
	 * or edited. getInstance fills it only when it creates the first instance, so an object built
	 * directly with the constructor before that point finds the table empty.
	 */
	static final Hashtable RAMPDNAMEANDOID = new Hashtable();
	/**
	 * Maps companion names to OIDs for DiskUtilization. These names, together with the RAM names,
	 * are the ones that getAllDataCollPropsAssociatedWithAgent leaves out of its listing.
	 */
	static final Hashtable HARDDISKPDNAMEANDOID = new Hashtable();

	/**
	 * The first call creates the instance and fills both static tables. Later calls return the
	 * same object and do not touch the tables again.
	 */
	public static DataCollectionForDevice getInstance() {
		if (dataCollForDevice == null) {
			dataCollForDevice = new DataCollectionForDevice();

			RAMPDNAMEANDOID.put("hrStorageType_RAM",
					".1.3.6.1.2.1.25.2.3.1.2");
			RAMPDNAMEANDOID.put("hrStorageUsed_RAM",
					".1.3.6.1.2.1.25.2.3.1.6");
			RAMPDNAMEANDOID.put("hrStorageAllocationUnits_RAM",
					".1.3.6.1.2.1.25.2.3.1.4");
			HARDDISKPDNAMEANDOID.put("hrStorageType", ".1.3.6.1.2.1.25.2.3.1.2");
			HARDDISKPDNAMEANDOID.put("hrStorageAllocationUnits",
					".1.3.6.1.2.1.25.2.3.1.4");
		}
		return dataCollForDevice;
	}

	/**
	 * Delegates to addGraphForDevice and discards the success flag.
	 */
	public void addAssociationForDevice(String agentName, Properties assocProp) {
		addGraphForDevice(agentName, assocProp);
	}

	/*
	 * Method name :addGraphForDevice parameters : agentname(IPAddress),Assoc
	 * Properties(Like Yaxis,DisplayName,oid,interval etc) Return type : boolean,
	 * true if the polled data was added. This method will add the
	 * DataCollection for the given Device according to the given properties..
	 */
	public boolean addGraphForDevice(String agentName, Properties assocProp) {

		boolean flag = true;
		// remove() takes these keys out of the caller's Properties, so a second call with the same
		// object finds name, oid, type and the other removed keys gone. THRESHOLDNAME, Provider,
		// SaveAbsolutes and suffix are read with getProperty and stay in the map.
		String pdName = (String) assocProp.remove("name");
		String policyName = (String) assocProp.remove("policyName");
		String oid = (String) assocProp.remove("oid");
		String interval = (String) assocProp.remove("interval");
		String type = (String) assocProp.remove("type");
		String timeAvg = (String) assocProp.remove("timeAvg");
		String pAgent = (String) assocProp.remove("PARENT");
		String th_name = assocProp.getProperty("THRESHOLDNAME");
		String failureThreshold = (String) assocProp
				.remove("FAILURETHRESHOLD");
		String protocol = assocProp.getProperty("Provider");
		String saveAbsolutes = assocProp.getProperty("SaveAbsolutes");
		String suffix = assocProp.getProperty("suffix");

		OpManagerLogger.printLog(4, "Provider###" + protocol);

		OpManagerLogger.printLog(4, "Failure threshold :::" + failureThreshold);
		String th_enabled = (String) assocProp.remove("THRESHOLDENABLED");

		// The port defaults to 161 when the key is absent. A value that does not parse also keeps
		// 161, because the exception is swallowed. The key is removed either way.
		int port = 161;
		if (assocProp.getProperty("port") != null) {
			try {
				port = Integer.parseInt(assocProp.getProperty("port"));
			} catch (Exception e) {
			}
		}
		assocProp.remove("port");
		String community = (String) assocProp.remove("community");
		String version = (String) assocProp.remove("snmpVersion");

		String yaxisText = (String) assocProp.remove("YAXISTEXT");

		String gName = (String) assocProp.remove("DISPLAYNAME");
		String groupName = (String) assocProp.remove("GROUPNAME");

		// For "multiple" and "interface" types the policy name is forced to the polled-data name,
		// overriding any given value. For other types, such as "node", the name is used only when
		// policyName is missing, so name "CPU" with no policyName gives policy "CPU".
		if (type.equals("multiple") || type.equals("interface")) {
			policyName = pdName;
		}

		if (policyName == null) {
			policyName = pdName;
		}

		// Companion polls are added before the main one, and only when the provider is absent or
		// exactly "SNMP". Errors in them are caught inside the helpers and never change the
		// returned flag.
		if ((pdName.equals("MemoryUtilization"))
				&& (protocol == null || protocol.equals("SNMP")))
		        {
			OpManagerLogger.printLog(4,
					"Attempted to add MemoryUtilization");
			addAdditionalPolledDatasForRAMUsage(agentName, policyName,
					interval, type);
		}

		if ((pdName.equals("DiskUtilization"))
				&& (protocol == null || protocol.equals("SNMP"))) {
			OpManagerLogger.printLog(4,
					"Attempted to add DiskUtilization");
			addAdditionalPolledDatasForHardDiskUtilization(agentName,
					policyName, interval, type);
		}

		try {
			PolledData polData = new PolledData();
			polData.setActive(true);
			polData.setAgent(agentName);
			polData.setName(pdName);
			polData.setOid(oid);
		        polData.setPort(port);
			// An empty provider is stored as "SNMP". A null provider leaves the protocol unset on
			// the PolledData.
			if(protocol != null)
			{
			if(protocol.equals(""))
			{
				protocol = "SNMP";
			}
			polData.setProtocol(protocol);
			}
			if(groupName != null)
			{
				polData.setGroupName(groupName);
			}

			if(saveAbsolutes != null){
				// Only the exact text "true" gives true. "TRUE", "yes" and similar values all
				// store false.
				boolean absoluteVal = saveAbsolutes.equals("true");
				polData.setSaveAbsolutes(absoluteVal);
			}
			if(suffix != null){
				polData.setSuffix(suffix);
			}

			polData.setPolicyName(policyName);
			polData.setParentObj(agentName);

			// The interval is given in minutes and stored in seconds: "5" becomes 300. A
			// non-numeric interval throws NumberFormatException, which the catch below turns into
			// a false return, and the poll is not added.
			if (interval != null && interval.length() > 0) {
				polData.setPeriod(Integer.parseInt(interval) * 60);
			}

			// "multiple" marks the data as multiple and "interface" marks it as not multiple. Any
			// other type leaves the PolledData default.
			if (type.equals("multiple")) {
				polData.setIsMultiplePolledData(true);
			}
			if (type.equals("interface")) {
				polData.setIsMultiplePolledData(false);
			}

			// Boolean(String) is true for "true" in any letter case. Threshold names are attached
			// further down only when the value is exactly "true", so "TRUE" enables the threshold
			// flag but sets no names.
			if (th_enabled != null) {
				polData.setThreshold(new Boolean(th_enabled));
			}
			if (community != null && !community.equals("")) {
				polData.setCommunity(community);
			}
			if (version != null && !version.equals("")) {
				polData.setSnmpVersion(version);
			}
			// A non-numeric failure threshold throws here, so nothing is added and the method
			// returns false.
			if (failureThreshold != null) {
				polData.setFailureThreshold(Integer.parseInt(failureThreshold));
				OpManagerLogger.printLog(4,
						"Set Failure Threshold ::: "
								+ Integer.parseInt(failureThreshold));
			}
			if (failureThreshold != null) {
				int failureCount = Integer.parseInt(failureThreshold);
				OpManagerLogger.printLog(4,
						"failure Count :::" + failureCount);
			}

			// The single-element Vector replaces any threshold names, and the flag is set again to
			// true.
			if (th_enabled != null && th_enabled.equals("true") && th_name != null && th_name.length() > 0) {
				polData.setThreshold(true);
				Vector thresholdNames = new Vector();
				thresholdNames.addElement(th_name);
				polData.setThresholdNames(thresholdNames);
			}

			OpManagerLogger.printLog(4,
					"Going to add polled data with properties :::: "
							+ polData.getProperties());
			// Any exception from building or adding the poll is logged and turns the result to
			// false.
			this.pollAPI.addPoll(polData);

		} catch (Exception e) {
			OpManagerLogger.printLog(1,
					"Exception while adding  polled data  for " + agentName
							+ " " + e.getMessage());
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	public void addAssociationsForDevice(String agentName, Vector assocPropVect) {
		OpManagerLogger
				.printLog(
						4,
						"Inside class DataCollectionForDevice--> method -->addAssociationsForDevice paramters -->"
								+ agentName + " ----> addVect -->"
								+ assocPropVect);

		// Each element must be a Properties. Each one is consumed by addGraphForDevice's remove()
		// calls, and per-entry failures are not reported to the caller.
		java.util.Enumeration eNum = assocPropVect.elements();
		while (eNum.hasMoreElements()) {
			Properties props = (Properties) eNum.nextElement();
			addGraphForDevice(agentName, props);

		}
	}

        private void addPolledData(String pdName,String policyName, String agentName, String oid,
			String interval, String type) {
		// Builds a minimal PolledData with no port, protocol, community, version or threshold
		// settings, used for the companion entries. Add failures are logged and not passed on.
		PolledData polData = new PolledData();
		polData.setActive(true);
		polData.setAgent(agentName);
		polData.setName(pdName);
		polData.setOid(oid);
		polData.setPolicyName(policyName);
		polData.setParentObj(agentName);
		if (interval != null && interval.length() > 0) {
			polData.setPeriod(Integer.parseInt(interval) * 60);
		}

		if (type.equals("multiple")) {
			polData.setIsMultiplePolledData(true);
		}
		if (type.equals("interface")) {
			polData.setIsMultiplePolledData(false);
		}

		try {
			this.pollAPI.addPoll(polData);
		} catch (Exception e) {
			OpManagerLogger
					.printLog(4,
							"Exception while adding  polled data  for "
									+ agentName);
			e.printStackTrace();
		}
	}

	/*
	 * Method name : addAdditionalPolledDatasForHardDiskUtilization parameters :
	 * agentName,policyName,interval,type Return type : void This method will
	 * add the additional hard disk polled datas.
	 */
	private void addAdditionalPolledDatasForHardDiskUtilization(
			String agentName, String policyName, String interval, String type) {
		try {

			// Each table entry becomes one poll that shares the main poll's policy name, interval
			// and type. Hashtable enumeration order is not fixed, so the order of the adds can
			// vary.
			Enumeration keys = HARDDISKPDNAMEANDOID.keys();

			String pdName = null;
			String oid = null;
			while (keys.hasMoreElements()) {
				pdName = String.valueOf(keys.nextElement());
				oid = String.valueOf(HARDDISKPDNAMEANDOID.get(pdName));
				addPolledData(pdName,policyName, agentName, oid, interval, type);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addAdditionalPolledDatasForRAMUsage(String agentName,
			String policyName, String interval, String type) {
		try {
			// Same pattern as the disk helper, using the RAM table. Any exception stops the loop
			// and is only printed.
			Enumeration keys = RAMPDNAMEANDOID.keys();
			String pdName = null;
			String oid = null;
			while (keys.hasMoreElements()) {
				pdName = String.valueOf(keys.nextElement());
				oid = String.valueOf(RAMPDNAMEANDOID.get(pdName));
				addPolledData(pdName,policyName, agentName, oid, interval, type);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Method name : deleteAdditionalPolledDatasForRAMUsage parameters :
	 * agentName Return type : void This method will delete the additional RAM
	 * polled datas.
	 */

	private void deleteAdditionalPolledDatasForRAMUsage(String agentName) {

		// Removes every RAM companion by name, agent and OID. deletePolledData catches its own
		// errors, so one failed removal does not stop the others.
		Enumeration keys = RAMPDNAMEANDOID.keys();
		String pdName = null;
		String oid = null;
		while (keys.hasMoreElements()) {
			pdName = String.valueOf(keys.nextElement());
			oid = String.valueOf(RAMPDNAMEANDOID.get(pdName));
			deletePolledData(pdName, agentName, oid);
		}
	}

	/*
	 * Method name : deleteAdditionalPolledDatasForHardDiskUtilization
	 * parameters : agentName Return type : void This method will delete the
	 * additional hard disk polled datas.
	 */
	private void deleteAdditionalPolledDatasForHardDiskUtilization(
			String agentName) {
		// Removes every disk companion. Per-entry failures are logged inside deletePolledData.
		Enumeration keys = HARDDISKPDNAMEANDOID.keys();
		String pdName = null;
		String oid = null;
		while (keys.hasMoreElements()) {
			pdName = String.valueOf(keys.nextElement());
			oid = String.valueOf(HARDDISKPDNAMEANDOID.get(pdName));
			deletePolledData(pdName, agentName, oid);
		}
	}

	/*
	 * Method name : deletePolledData parameters : pollDataName, agentName, Oid
	 * Return type : void This method will delete a polled data with the given
	 * properties.
	 */
	private void deletePolledData(String pdName, String agentName, String oid) {
		// Only agent, name and OID are set: the same three values that make up the checkout key
		// used by the edit methods.
		PolledData polData = new PolledData();
		polData.setAgent(agentName);
		polData.setName(pdName);
		polData.setOid(oid);
		try {
			OpManagerLogger.printLog(4,
					"Going to delete the polled data --->"
							+ polData.getProperties());
			this.pollAPI.removePoll(polData, true);
		} catch (Exception e) {
			OpManagerLogger.printLog(4,
					"Exception while removing polled data  for " + agentName);
			e.printStackTrace();
		}

	}

	public Vector getRequiredPolledData(String ip, String polledDataName,
			String polledDataType) {
		// Returns null, not an empty Vector, when the query throws. Unlike
		// getAllDataCollPropsAssociatedWithAgent, the values are passed to the query without
		// encodeString.
		Vector value = null;
		Properties assocDetails = new Properties();
		assocDetails.put("policyName", polledDataType);
		assocDetails.put("agent", ip);
		// With a null name, the query matches every polled data of that policy for the agent.
		if (polledDataName != null) {
			assocDetails.put("name", polledDataName);
		}

		try {
			value = this.pollAPI.getObjects("PolledData", assocDetails);
		} catch (Exception e) {
			OpManagerLogger.printLog(4,
					"Exception while getting the polledDatas" + e);
			e.printStackTrace();
		}
		return value;
	}

	public void removeAssociationForDevice(String agentName,
			Properties deAssProp) {
		// Delegates to removeGraphForDevice and discards the success flag.
		removeGraphForDevice(agentName, deAssProp);
	}

	public void removeAssociationsForDevice(String agentName,
			Vector delectVector) {

		OpManagerLogger
				.printLog(
						4,
						"Inside class DataCollectionForDevice--> method -->addAssociationsForDevice paramters -->"
								+ agentName + " ----> delectVect -->"
								+ delectVector);

		// Each element must be a Properties. Entries are removed one by one, and failures are not
		// reported back.
		java.util.Enumeration eNum = delectVector.elements();

		while (eNum.hasMoreElements()) {
			Properties deAssProp = (Properties) eNum.nextElement();
			removeGraphForDevice(agentName, deAssProp);
		}

	}

	/*
	 * Method name : removeGraphForDevice parameters : agentName, deassocProp
	 * Return type : Boolean value This method will delete a polled data, if it
	 * is successfully done then returns the boolean value as "true".
	 */
	public boolean removeGraphForDevice(String agentName, Properties deAssProp) {
		boolean flag = true;
		OpManagerLogger
				.printLog(
						4,
						"Inside class DataCollectionForDevice--> method -->removeAssociationForDevice paramters -->"
								+ agentName + " ----> deAssProp -->"
								+ deAssProp);
		// Keys are read with getProperty, so unlike the add path the caller's map is left
		// unchanged.
		String pdName = deAssProp.getProperty("name");
		String oid = deAssProp.getProperty("oid");
		String interval = deAssProp.getProperty("interval");
		String th_name = deAssProp.getProperty("THRESHOLDNAME");
		PolledData polData = new PolledData();
		polData.setAgent(agentName);
		polData.setName(pdName);
		polData.setOid(oid);

		// Companion removal depends only on the name. Unlike the add path, it does not check the
		// Provider.
		if (pdName.equals("DiskUtilization")) {
			OpManagerLogger.printLog(4,
					"Attempted to delete DiskUtilization");
			deleteAdditionalPolledDatasForHardDiskUtilization(agentName);
		}

		if (pdName.equals("MemoryUtilization")) {
			OpManagerLogger.printLog(4,
					"Attempted to delete MemoryUtilization");
			deleteAdditionalPolledDatasForRAMUsage(agentName);
		}

		if (th_name != null
				&& th_name.indexOf("_" + agentName) != -1) {
			ThresholdSupport.getInstance().deleteThresholdObject(th_name);

		}

		try {
			// The flag reflects only the main removal. Companion and threshold deletions that fail
			// do not change it.
			this.pollAPI.removePoll(polData, true);

		} catch (Exception e) {
			OpManagerLogger.printLog(4,
					"Exception while removing polled data  for " + agentName);
			e.printStackTrace();
			flag = false;
		}
		return flag;

	}

	public void editAssociationsForDevice(String agentName,
			Vector addEditedVect) {

		OpManagerLogger
				.printLog(
						4,
						"Inside class DataCollectionForDevice--> method -->editAssociationsForDevice parameters-->"
								+ agentName
								+ " ----> editAssoc Vect -->"
								+ addEditedVect);
		// Each element is a Properties describing one polled data to change. A failure on one
		// entry is logged and the loop moves on to the next.
		java.util.Enumeration eNum = addEditedVect.elements();
		while (eNum.hasMoreElements()) {
			Properties editAssoc = (Properties) eNum.nextElement();
			OpManagerLogger.printLog(4,
					"Properties -->" + editAssoc);
			String pdName = editAssoc.getProperty("name");
			String oid = editAssoc.getProperty("oid");
			String interval = editAssoc.getProperty("interval");
			String thresholdName = editAssoc.getProperty("THRESHOLDNAME");
			String pdType = editAssoc.getProperty("type");
			pdName = pdName.trim();
			agentName = agentName.trim();
			oid = oid.trim();

			String key = pdName + '\t' + agentName + '\t' + oid;
			OpManagerLogger.printLog(4, "Key -->" + key);
			PolledData polObj = null;
			String th_enabled = editAssoc.getProperty("THRESHOLDENABLED");
			String failureThreshold = editAssoc.getProperty("FAILURETHRESHOLD");

			try {
				// If checkOutIfAvailable returns null, the getProperties call in the next log line
				// throws. The catch then skips the entry, and the finally block has nothing to
				// unlock.
				polObj = this.pollAPI.checkOutIfAvailable(key);
				OpManagerServerUtil.printLog("PERFORMANCE", 4,
						"PolledData-->" + polObj);
				OpManagerLogger
						.printLog(4,
								"Before  modifying the properties---->"
										+ polObj.getProperties());
				if (failureThreshold != null) {
					polObj.setFailureThreshold(Integer
							.parseInt(failureThreshold));
				}
				if (interval != null && interval.length() > 0) {
					polObj.setPeriod(Integer.parseInt(interval) * 60);
				}
				// The first existing threshold is deleted when its name does not contain the
				// poll's policy name, for example "Mem_X" on policy "CPU". This happens whether or
				// not a new threshold name is supplied.
				Vector existingThresholdNames = polObj.getThresholdNames();
				if (existingThresholdNames != null
						&& existingThresholdNames.size() > 0) {
					String existing = (String) existingThresholdNames
							.elementAt(0);
					if (existing.indexOf(polObj.getPolicyName()) == -1) {
						ThresholdSupport.getInstance().deleteThresholdObject(
								existing);
					}
				}

				// A new threshold object is created only when its name differs from the
				// polled-data name and a "thresholdProp" Properties is present. The category is
				// set from the graph's Vendor: MSExchange gives Exchange_Threshold and Active
				// Directory gives AD_Threshold.
				if (thresholdName != null && !thresholdName.equals(pdName)) {
					Properties prop = (Properties) editAssoc
							.get("thresholdProp");
					if (prop != null) {
						Properties modelPros = CustomGraphInfoParser
								.getInstance().getSingleGraphInfo(pdName);
						if (modelPros != null) {
							String vendorName = modelPros.getProperty("Vendor");
							if (prop != null && vendorName != null) {
								if (vendorName.equals("MSExchange")) {
									prop.put("category", "Exchange_Threshold");
								} else if (vendorName.equals("Active Directory")) {
									prop.put("category", "AD_Threshold");
								}
							}
						}
						ThresholdSupport.getInstance().addThresholdObject(
								thresholdName, prop);
					}
				}
				// The threshold list is replaced by the single given name. The enabled flag
				// changes only when THRESHOLDENABLED is present, and disabling also resets the
				// previous severity to the clear value.
				if (thresholdName != null && thresholdName.length() > 0) {
					Vector newThresholdNames = new Vector();
					newThresholdNames.addElement(thresholdName);
					if (th_enabled != null) {
						if (th_enabled.equals("true")) {
							polObj.setThreshold(true);
							OpManagerLogger.printLog(4,
									"Threshold enabled");
						} else {
							polObj.setThreshold(false);
							polObj.setPreviousSeverity(SeverityInfo.getInstance().getClear());
							OpManagerLogger.printLog(4,
									"Threshold disabled");
						}
					}
					polObj.setThresholdNames(newThresholdNames);
				}

				// Companion edits run while the main entry is still checked out. Each companion is
				// checked out and unlocked separately, and only its interval changes.
				if (pdName.equals("DiskUtilization")) {
					OpManagerLogger.printLog(4,
							"Attempted to edit DiskUtilization");
					editAdditionalPolledDatasForHardDiskUtilization(agentName,
							interval);

				}

				if (pdName.equals("MemoryUtilization")) {
					OpManagerLogger.printLog(4,
							"Attempted to edit MemoryUtilization");
					editAdditionalPolledDatasForRAMUsage(agentName, interval);
				}

				OpManagerLogger
						.printLog(4,
								"After  modifying the properties---->"
										+ polObj.getProperties());
				// Saves the changes. An exception here or above is logged, and the unlock below
				// still runs.
				this.pollAPI.modifyPoll(polObj, true);

			} catch (Exception e) {

				OpManagerLogger.printLog(4,
						"Exception while modifing polled data  for "
								+ agentName);
				e.printStackTrace();
			} finally {
				// Releases the checkout whether or not the modification succeeded, so the entry is
				// not left locked.
				try {
					if (polObj != null) {
						this.pollAPI.unlock(polObj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	private void editAdditionalPolledDatasForHardDiskUtilization(
			String agentName, String interval) {

		// Changes only the period of each disk companion to the main poll's new interval.
		Enumeration keys = HARDDISKPDNAMEANDOID.keys();
		String pdName = null;
		String oid = null;
		while (keys.hasMoreElements()) {
			pdName = String.valueOf(keys.nextElement());
			oid = String.valueOf(HARDDISKPDNAMEANDOID.get(pdName));
			editPolledData(pdName, agentName, oid, interval);
		}

	}

	private void editAdditionalPolledDatasForRAMUsage(String agentName,
			String interval) {
		// Changes only the period of each RAM companion.
		Enumeration keys = RAMPDNAMEANDOID.keys();
		String pdName = null;
		String oid = null;
		while (keys.hasMoreElements()) {
			pdName = String.valueOf(keys.nextElement());
			oid = String.valueOf(RAMPDNAMEANDOID.get(pdName));
			editPolledData(pdName, agentName, oid, interval);
		}
	}

	/*
	 * Method name : editPolledData parameters : pollDataName, agentName, Oid,
	 * interval Return type : void This method will edit the interval of a
	 * polled data.
	 */
	private void editPolledData(String pdName, String agentName,
			String oid, String interval) {
		pdName = pdName.trim();
		agentName = agentName.trim();
		oid = oid.trim();
		// Uses the same "name\tagent\toid" key format as editAssociationsForDevice, so checkout
		// finds the same entries that add created.
		String key = pdName + '\t' + agentName + '\t' + oid;
		PolledData polObj = null;
		try {
			polObj = this.pollAPI.checkOutIfAvailable(key);
			OpManagerServerUtil.printLog("PERFORMANCE", 4,
					"PolledData-->" + polObj);
			OpManagerLogger
					.printLog(4,
							"Before  modifying the properties---->"
									+ polObj.getProperties());
			if (interval != null && interval.length() > 0) {
				polObj.setPeriod(Integer.parseInt(interval) * 60);
			}
			OpManagerLogger
					.printLog(4,
							"After  modifying the properties---->"
									+ polObj.getProperties());
			this.pollAPI.modifyPoll(polObj, true);
		} catch (NmsPollException e) {
			OpManagerLogger.printLog(4,
					"Exception while modifing polled data  for " + e);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (polObj != null) {
					this.pollAPI.unlock(polObj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public Properties getAllDataCollPropsAssociatedWithAgent(String agentname) {
		// Lists every polled data of the agent, with no policy or name filter.
		return getAllDataCollPropsAssociatedWithAgent(agentname, null);
	}

	public Properties getAllDataCollPropsAssociatedWithAgent(String agentname,
			String pollDataType) {
		// Filters by policy only.
		return getAllDataCollPropsAssociatedWithAgent(agentname, pollDataType,
				null);
	}

	public Properties getAllDataCollPropsAssociatedWithAgent(
			String agentNameOrIPAddress, String polledDataType,
			String pollDataName) {
		Properties assocProps = new Properties();
		try {
			PolledData polObj = null;
			Properties whereClause = new Properties();
			// Policy and name are encoded with encodeString before being used as filters. The
			// agent is passed as it is.
			if (polledDataType != null) {
				whereClause.put("policyName", OpManagerUtil.getInstance()
						.encodeString(polledDataType));
			}
			if (pollDataName != null) {
				whereClause.put("name", OpManagerUtil.getInstance()
						.encodeString(pollDataName));
			}
			whereClause.put("agent", agentNameOrIPAddress);
			Vector value = this.pollAPI.getObjects("PolledData", whereClause);
			if (value != null) {
				int valueLength = value.size();
				for (int i = 0; i < valueLength; i++) {
					polObj = (PolledData) value.elementAt(i);
					String pdName = polObj.getName();
					// Companion entries are skipped, so callers see only the main polls.
					if (pdName.equals("hrStorageType")
							|| pdName.equals("hrStorageAllocationUnits")
							|| pdName.equals("hrStorageType_RAM")
							|| pdName.equals("hrStorageUsed_RAM")
							|| pdName.equals("hrStorageAllocationUnits_RAM")) {
						continue;
					}
					String agentIpAddress = polObj.getKey();
					String policyName = polObj.getPolicyName();
					String interval = String.valueOf(polObj
							.getPeriod());
					String oid = polObj.getOid();
					String timeAvg = "";
					String type;
					// Only "multiple" or "node" is reported, so a poll added as "interface" comes
					// back as "node".
					if (polObj.getIsMultiplePolledData()) {
						type = "multiple";
					} else {
						type = "node";
					}
					Vector thresholdNames = polObj
							.getThresholdNames();
					String threshold_enabled = String
							.valueOf(polObj.getThreshold());
					String thresholdName = "";
					Properties thresholdProp = null;
					String failureThreshold = String
							.valueOf(polObj.getFailureThreshold());
					OpManagerLogger.printLog(4, "PolledData ::: "
							+ polObj.getName()
							+ "  FailureThreshold ::::" + failureThreshold);

					Properties polledDataProps = new Properties();
					// Converts seconds back to minutes by integer division: 300 gives "5" and 90
					// gives "1".
					String inter = String.valueOf(Integer.parseInt(interval)
							/ 60);// Converting back to minutes
					String idValue = String
							.valueOf(polObj.getId());
					polledDataProps.setProperty("interval", inter);
					polledDataProps.setProperty("name", pdName);
					polledDataProps.setProperty("policyName", policyName);
					polledDataProps.setProperty("oid", oid);
					polledDataProps.setProperty("id", idValue);
					// Only the first threshold name is reported. Its stored properties are
					// attached under "thresholdProp" when ThresholdSupport returns any.
					if (thresholdNames != null && thresholdNames.size() > 0) {
						thresholdName = String.valueOf(thresholdNames
								.elementAt(0));
						OpManagerLogger.printLog(4,
								"Threshold name --->" + thresholdName);
						thresholdProp = ThresholdSupport.getInstance()
								.getThresholdObjectProps(thresholdName);
						OpManagerLogger.printLog(4,
								"Threshold prop --->" + thresholdProp);
						if (thresholdProp != null) {
							polledDataProps.put("thresholdProp", thresholdProp);
						}
					}
					polledDataProps.setProperty("THRESHOLDNAME", thresholdName);
					polledDataProps
							.setProperty("THRESHOLDENABLED", threshold_enabled);
					polledDataProps.setProperty("type", type);

					// "stat" gets fixed display text and an OID placeholder. It skips the graph
					// lookup and the PREVIOUSSEVERITY, Id, Instance and isMultiple keys.
					if (pdName.equals("stat")) {
						polledDataProps.setProperty("oid", "<No OID>");
						polledDataProps.setProperty("DISPLAYNAME",
								"Response Times");
						polledDataProps.setProperty("YAXISTEXT",
								"Response Time (in ms)");
					} else {
						String displayName = "";
						String monitor = "";
						String yaxisText = "";
						String displayColumn = "";
						String protocol = "";
						Vector graph = null;
						// Graph info is looked up first by policy name and OID. If nothing
						// matches, it is looked up again by polled-data name and OID.
						Properties graphQuery = new Properties();
						graphQuery.setProperty("name", policyName);
						graphQuery.setProperty("oid", polObj
								.getOid());
						graph = CustomGraphInfoParser.getInstance()
								.getGraphInfos(graphQuery);
						if (graph == null || graph.size() < 1) {
							graphQuery = new Properties();
							graphQuery.setProperty("name", pdName);
							graphQuery.setProperty("oid", polObj
									.getOid());
							graph = CustomGraphInfoParser.getInstance()
									.getGraphInfos(graphQuery);
						}
						if (graph != null && graph.size() >= 1) {
							// With several matches, the entry whose Provider equals the poll's
							// protocol is used, with "SNMP" treated as "" so that SNMP polls match
							// entries with no Provider. If none matches, no display keys are set.
							// Vendor and Protocol are both filled with the poll's protocol.
							if (graph.size() != 1) {
								for (int k = 0; k < graph.size(); k++) {
									Properties moProps = (Properties) graph
											.elementAt(k);
									String prov = moProps.getProperty(
											"Provider", "");
									protocol = polObj
											.getProtocol();
									if (protocol.equals("SNMP")) {
										protocol = "";
									}
									if (protocol.equals(prov)) {
										displayName = moProps.getProperty(
												"DISPLAYNAME", "");
										yaxisText = moProps.getProperty(
												"YAXISTEXT", "");
										monitor = moProps.getProperty(
												"Monitor", "");
										String monitorVendor = moProps
												.getProperty("Vendor", "");
										displayColumn = moProps.getProperty(
												"DisplayColumn", "");
										polledDataProps.setProperty(
												"DISPLAYNAME", displayName);
										polledDataProps.setProperty("YAXISTEXT",
												yaxisText);
										polledDataProps.setProperty("Monitor",
												monitor);
										polledDataProps.setProperty("Vendor",
												polObj
														.getProtocol());
										polledDataProps.setProperty("Protocol",
												polObj
														.getProtocol());
										polledDataProps.setProperty(
												"Description",
												moProps.getProperty(
														"Description", ""));
										polledDataProps.setProperty(
												"DisplayColumn", displayColumn);
										break;
									}
								}
							} else {
								// A single match is used without comparing providers.
								Properties moProps = (Properties) graph
										.elementAt(0);
								displayName = moProps.getProperty(
										"DISPLAYNAME", "");
								yaxisText = moProps.getProperty("YAXISTEXT", "");
								monitor = moProps.getProperty("Monitor", "");
								String monitorVendor = moProps.getProperty(
										"Vendor", "");
								protocol = moProps.getProperty("Provider", "");
								displayColumn = moProps.getProperty(
										"DisplayColumn", "");
								polledDataProps.setProperty("DISPLAYNAME",
										displayName);
								polledDataProps.setProperty("YAXISTEXT",
										yaxisText);
								polledDataProps.setProperty("Monitor", monitor);
								polledDataProps.setProperty("Protocol",
										polObj.getProtocol());
								polledDataProps.setProperty("Vendor",
										polObj.getProtocol());
								polledDataProps.setProperty("DisplayColumn",
										displayColumn);
								polledDataProps.setProperty("Description",
										moProps.getProperty("Description", ""));
							}
							
						} else {
							
							// Without graph info, the name is used as the display text. For
							// example, "CPU" with a 5-minute interval gives the axis text "CPU per
							// 5min".
							polledDataProps.setProperty("DISPLAYNAME", pdName);
							polledDataProps.setProperty("YAXISTEXT", pdName
									+ " per " + inter + "min");
						}
						polledDataProps.setProperty("PREVIOUSSEVERITY",
								polObj.getPreviousSeverity()
										+ "");
						polledDataProps.setProperty("Id",
								polObj.getId() + "");
						polledDataProps.setProperty("Instance",
								polObj.getInstance());
						polledDataProps.setProperty("isMultiple",
								polObj.getIsMultiplePolledData()
										+ "");
					}

					polledDataProps
							.setProperty("FAILURETHRESHOLD", failureThreshold);
					OpManagerLogger.printLog(4,
							"Polled Data Props --->" + polledDataProps);
					// Multiple polls are keyed by name. Others are keyed by name plus "-" plus
					// policy, for example "CPU-CPU". A later poll with the same key overwrites an
					// earlier one.
					if (type.equals("multiple")) {
						assocProps.put(pdName, polledDataProps);
					} else {
						assocProps.put(pdName + "-" + policyName,
								polledDataProps);
					}
				}
				return assocProps;
			} else {
				return assocProps;
			}
		} catch (Exception e) {
			// On any exception, whatever was collected up to that point is returned.
			e.printStackTrace();
			return assocProps;
		}
	}

	public static Properties getLastCollectedValuesForAllMonitors(
			String resourceID) {
		// Maps polled-data name to its latest value from today's raw table, for every row whose
		// TTIME equals LASTTIMEVALUE. Duplicate names keep the last row read, SQL NULL becomes the
		// text "null", and any error leaves a partial or empty result.
		Properties value = new Properties();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			ReportUtil reUtil = ReportUtil.getInstance();
			String todayTable = reUtil.getTodayRawTableName();

			// The table name is concatenated into the SQL because it changes from day to day. The
			// agent is bound as a parameter.
			String sql = "SELECT PolledData.NAME, VAL FROM PolledData INNER JOIN "
					+ todayTable
					+ " ON "
					+ todayTable
					+ ".POLLID=PolledData.ID WHERE PolledData.AGENT=?"
					+ " AND TTIME=LASTTIMEVALUE";
			pst = NmsUtil.relapi.getPreparedStatement(sql);
			pst.setString(1, resourceID);
			rs = NmsUtil.relapi.executeQuery(pst);
			while (rs.next()) {
				value.setProperty(rs.getObject(1) + "", rs.getObject(2) + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static HashMap getLastCollectedValuesForDrives(String resourceID) {
		// Returns a map from INSTANCE to a Properties of name to value for the three database
		// metrics. VAL is divided by 1073741824 (2^30) in SQL, so a stored 2147483648 is reported
		// as 2.
		HashMap value = new HashMap();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			ReportUtil reUtil = ReportUtil.getInstance();
			String todayTable = reUtil.getTodayRawTableName();

			String sql = "SELECT PolledData.NAME,(VAL/1073741824),INSTANCE FROM PolledData INNER JOIN "
					+ todayTable
					+ " ON "
					+ todayTable
					+ ".POLLID=PolledData.ID WHERE PolledData.AGENT=?"
					+ " AND TTIME=LASTTIMEVALUE AND ( Name ='DatabaseSize' or Name='DatabaseFreeSpace' or Name='DatabaseUsedSpace')";
			pst = NmsUtil.relapi.getPreparedStatement(sql);
			pst.setString(1, resourceID);
			rs = NmsUtil.relapi.executeQuery(pst);
			while (rs.next()) {
				String name = rs.getObject(1) + "";
				String val = rs.getObject(2) + "";
				String instance = rs.getObject(3) + "";
				Properties temp = null;
				// Rows that share an instance add their names to the same Properties. Putting it
				// back into the map is harmless when the entry already exists.
				if (value.containsKey(instance)) {
					temp = (Properties) value.get(instance);
				} else {
					temp = new Properties();
				}
				temp.setProperty(name, val);
				value.put(instance, temp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static Properties getLastCollectedValuesForDCProps(String resourceID) {
		// The five role columns are normalised through modifyValue, and the other three are copied
		// as text. If several rows match, the last one wins. If none match, the result is empty.
		Properties value = new Properties();
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			ReportUtil reUtil = ReportUtil.getInstance();
			String todayTable = reUtil.getTodayRawTableName();

			String sql = "SELECT  PDCEMULATOR,INFRASTRUCTUREMASTER,RIDMASTER,DOMAINNAMINGMASTER,SCHEMAMASTER,SERVICEPACK,VERSIONNUMBER,ADSTOREDRIVE"
					+ " FROM DCObject "
					+ " WHERE NAME=?";

			pst = NmsUtil.relapi.getPreparedStatement(sql);
			pst.setString(1, resourceID);
			rs = NmsUtil.relapi.executeQuery(pst);
			while (rs.next()) {
				value.setProperty("pdcEmulator",
						modifyValue(rs.getObject(1) + ""));
				value.setProperty("infrastructureMaster",
						modifyValue(rs.getObject(2) + ""));
				value.setProperty("ridMaster",
						modifyValue(rs.getObject(3) + ""));
				value.setProperty("domainNamingMaster",
						modifyValue(rs.getObject(4) + ""));
				value.setProperty("schemaMaster",
						modifyValue(rs.getObject(5) + ""));
				value.setProperty("servicePack", rs.getObject(6) + "");
				value.setProperty("versionNumber", rs.getObject(7) + "");
				value.setProperty("adStoreDrive", rs.getObject(8) + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Returns null and "NA" unchanged. "True" in any letter case becomes "YES", and every other
	 * value, including the text "null" from an SQL NULL, becomes "NO".
	 */
	private static String modifyValue(String str) {
		if (str != null && !str.equals("NA")) {
			if (str.equalsIgnoreCase("True")) {
				return "YES";
			}
			return "NO";
		}
		return str;
	}

	public static String appendSlash(String str) {
		// Doubles each backslash and copies every other character: a\b becomes a\\b.
		StringBuffer stb = new StringBuffer();
		Character escape = new Character('\\');
		int ln = str.length();
		for (int i = 0; i < ln; i++) {
			char ch = str.charAt(i);
			if (ch == escape.charValue()) {
				stb.append(ch);
				stb.append(ch);
			} else {
				stb.append(ch);
			}
		}
		return stb.toString();
	}

	public static String getADStoreFilePath(String resourceID) {
		// Reads only the first matching row. It returns null when there is no row or an error
		// occurs, and the text "null" when the column is SQL NULL.
		String value = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT ADSTOREFILE FROM DCObject "
					+ " WHERE NAME=?";

			pst = NmsUtil.relapi.getPreparedStatement(sql);
			pst.setString(1, resourceID);
			rs = NmsUtil.relapi.executeQuery(pst);
			if (rs.next()) {
				value = rs.getObject(1) + "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public static boolean setADStoreFilePath(String resourceID, String path) {
		// true means executeUpdate ran without throwing. The row count is not checked, so an
		// unknown resource name still returns true.
		boolean status = false;
		PreparedStatement pst = null;
		try {
			// Bound parameters need no backslash escaping
			String sql = "UPDATE DCObject set ADSTOREFILE = ?"
					+ " WHERE NAME=?";

			pst = NmsUtil.relapi.getPreparedStatement(sql);
			pst.setString(1, path);
			pst.setString(2, resourceID);

			NmsUtil.relapi.executeUpdate(pst);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pst != null) {
					pst.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return status;
	}
}
