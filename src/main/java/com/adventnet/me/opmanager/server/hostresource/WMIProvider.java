/*
 * Collects host resource values for a batch of polled data. collectData drops entries the license
 * check refuses, sends the WMI-group entries to the WMIScheduler, and passes the rest to Monitor,
 * whose result goes to the poll manager. For each WMI entry, the WMIClass and WMIPolledData rows
 * found by its OID give the namespace, class, criteria, value expression and an optional instance
 * template. The fetcher returns a table model whose columns feed the expression's variables, and
 * storeData turns the rows into CollectedInfo values. When absolutes are saved, the static
 * lastValuesTable holds each counter's previous raw value so the expression is evaluated on
 * deltas.
 */
package com.adventnet.me.opmanager.server.hostresource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.exchange.ExchangeMonitoringUtil;
import com.adventnet.me.opmanager.server.WMIScheduler;
import com.adventnet.me.opmanager.server.util.CustomGraphInfoParser;
import com.adventnet.me.opmanager.server.util.DataCollectionForDevice;
import com.adventnet.me.opmanager.server.util.ExpressionEvaluator;
import com.adventnet.me.opmanager.wmi.WMIDataException;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherInterface;
import com.adventnet.me.opmanager.wmi.WMIDataFetcherUtil;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.Collector;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class WMIProvider implements ProtocolProvider {
	/**
	 * Previous raw counter values: PolledData key to a Hashtable mapping instance string plus
	 * variable name to the last value string; static, so it is shared by every provider instance
	 * and outlives a single poll.
	 */
	static Hashtable lastValuesTable = new Hashtable();
	private WMIDataFetcherInterface dataFetcher;
	/**
	 * One evaluator does both jobs: it builds the postfix form of each expression and later
	 * evaluates it.
	 */
	public static ExpressionEvaluator ee = new ExpressionEvaluator();
	private PollAPI pollAPI;
	
	/**
	 * Exceptions from either lookup are swallowed, leaving the field null; modifyPollData fetches
	 * pollAPI again if it is still null.
	 */
	public WMIProvider()
	{
		try {
			
			dataFetcher = WMIDataFetcherUtil.getWMIDataFetcherInterface();
			 pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
		}
		catch(Exception ex) {}
	}
	/**
	 * Entries refused by the license check are skipped, and that check may already have disabled
	 * them.
	 */
	public void collectData(Vector polledDataList) {
		try {
			
			Vector normalDataVector = new Vector();
			Vector wmiDataVector = new Vector();
			Enumeration e = polledDataList.elements();
			PolledData dummyPD = null;
			while (e.hasMoreElements()) {
				PolledData pd = (PolledData) e.nextElement();
				dummyPD = pd;
				if(!isLicenseAllowDataCollection(pd)){
					continue;
				}
				if (pd.getGroupName().equals("WMI")) {
					wmiDataVector.addElement(pd);
				} else {
					normalDataVector.addElement(pd);
				}
			}
			
			// HR details come from the agent of the last entry seen, so the batch is taken to
			// belong to one agent; with no details, neither WMI nor normal data is collected.
			final HRDetails details = HostResourceAPI.getInstance().getHRDetails(dummyPD.getAgent());
			if(details == null)
				return;
			final Vector wmiList = wmiDataVector;
			// WMI collection runs asynchronously on the scheduler while normal data is gathered on
			// this thread; the final copies let the anonymous Runnable capture them.
			WMIScheduler.getInstance().scheduleNow(new Runnable() {
				
				public void run() {
					collectDataForWMIImproved(wmiList, details);
				}
			});
			
			CollectedInfo collected = Monitor.getInstance().getCollectedData(normalDataVector, details);
			if(collected == null)
				return;
			Collector.pollmgr.saveData(collected);
		} catch (Exception exof) {
			exof.printStackTrace();
		}
	}
	
	/**
	 * Each entry is handled independently: failures are caught inside the loop, so later entries
	 * still run. WMIDataException is dropped silently and other exceptions are printed.
	 */
	public void collectDataForWMIImproved(Vector pdaList, HRDetails details){
		Enumeration e = pdaList.elements();
		while (e.hasMoreElements()) {
			try {
				PolledData pd = (PolledData) e.nextElement();
				DataObject wmiObject;
				String namespace = null;
				String collectDataName = pd.getOid();
				String host = pd.getDnsName();
				Vector tables = new Vector();
				tables.addElement("WMIClass");
				tables.addElement("WMIPolledData");
				Criteria c = new Criteria(new Column("WMIPolledData","COLLECTDATANAME"),collectDataName,0);
				// Loads the WMIClass and WMIPolledData rows whose COLLECTDATANAME equals this
				// entry's OID.
				wmiObject = DataAccess.get(tables,c);
				try {
					namespace = (String) wmiObject.getFirstValue("WMIClass", "NAMESPACE");
				} catch (Exception exp) {
					// Rare chance, if namespace is null for some datapolled. Skipping this.
					System.err.println("Error in getting namesapce. DataObject is "+wmiObject+" and Expression "+exp);
					continue;
				}
				String wmiClassName = (String) wmiObject.getFirstValue("WMIClass", "CLASSNAME");
				String criteria = (String) wmiObject.getFirstValue("WMIPolledData", "CRITERIA");
				criteria = processCriteria(collectDataName, criteria, host);
				String expr = (String) wmiObject.getFirstValue("WMIPolledData", "EXPRESSION");
				String instanceExpression = (String) wmiObject.getFirstValue("WMIPolledData","INSTANCE");
				// The variables are the postfix tokens that are not numbers, operators, "sum" or
				// $-constants; they are the WMI columns to request.
				Vector postFixExpr = ee.convert_toPostFix(expr);
				ArrayList variablesList = getVariables(postFixExpr);
				ArrayList mergedVariablesAndInstanceList = null;
				// The instance template is split on '+' and kept as tokens, and the names of its
				// $-tokens are appended to variablesList so those columns are fetched too. For
				// example, "$Name+_+$Id" gives [$Name, _, $Id], and variablesList gains Name and
				// Id.
				if (instanceExpression != null) {
					mergedVariablesAndInstanceList = getStringExpressionAsArrayList(instanceExpression);
					mergeVariablesAlone(variablesList, mergedVariablesAndInstanceList);
				}
				
				Properties props = WMIDataFetcherUtil.getDataFetcherProps(host, details, namespace, wmiClassName, variablesList, criteria);
				DefaultTableModel model = dataFetcher.getWMIDataAsTableModel(props);
				
				// A null model means nothing was fetched; the entry is logged and skipped without
				// storing anything.
				if (model == null) {
					System.err.println("Problem collecting data for "+host+", "+ wmiClassName+", "+variablesList);
					continue;
				}
				
				try {
					storeData(model, pd, postFixExpr, variablesList, mergedVariablesAndInstanceList);
				} catch (Exception storeEx) {
					storeEx.printStackTrace();
				}
			} 
			catch(WMIDataException exp){
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Only "AD.DB.FileSize" with non-null criteria is rewritten: the stored criteria is replaced
	 * by a Name match on the host's AD store file path with a slash appended. Every other criteria
	 * is returned unchanged.
	 */
	private String processCriteria(String collectDataName, String criteria, String host) {
		if (criteria != null) {
			if (collectDataName.equals("AD.DB.FileSize")) {
				String adStore = DataCollectionForDevice.getInstance().getADStoreFilePath(host);
				adStore = DataCollectionForDevice.getInstance().appendSlash(adStore);
				criteria = "Name='"+adStore+"'";
			}
		}
		return criteria;
	}
	
	/**
	 * Column names are gathered so that variables can be found by column index. With an instance
	 * template, each row is one instance, stored under the string built from that row. Without
	 * one, every variable gets all the rows as a Vector, and a single value is stored under
	 * instance "-1".
	 */
	private void storeData(DefaultTableModel model, PolledData pd, Vector postFixExpr, ArrayList variablesList, ArrayList mergedVarInstanceList ) throws Exception {
		ArrayList columnNames = new ArrayList();
		for (int i=0; i<model.getColumnCount();i++) {
			columnNames.add(model.getColumnName(i));
		}
		CollectedInfo collectedInfo = new CollectedInfo();
		collectedInfo.setAgent(pd.getAgent());
		collectedInfo.setTime(System.currentTimeMillis());
		
		if (mergedVarInstanceList != null) {
			MultiplePolledData mpd = null;
			if (pd instanceof MultiplePolledData) {
				mpd = (MultiplePolledData) pd;
			} else {
				// A plain PolledData is wrapped with the same id and properties, so that
				// per-instance values can be set against it.
				mpd = new MultiplePolledData();
				mpd.setId(pd.getId());
				mpd.setProperties(pd.getProperties());
			}
			for (int i=0; i<model.getRowCount(); i++) { 
				HashMap variablesData = getVariableValueHashMap(i, variablesList, model, columnNames);
				String collectData = getVariableReplacedString(mergedVarInstanceList,variablesData);
				handleCounter(postFixExpr, variablesData, collectData, mpd, collectedInfo);
			} 
		} else {
			HashMap variablesData = getVariableValueHashMap(-1,variablesList, model, columnNames);
			handleCounter(postFixExpr, variablesData, "-1", pd, collectedInfo);
		}
		new StoreData(collectedInfo);
		
	}
	
	/**
	 * $DELTA_TIME becomes the whole seconds since the entry's last time value (for example 10 500
	 * ms ago gives "10"), and $POLL_PERIOD becomes the poll period. Both are stored as strings
	 * like the other variables.
	 */
	private void updateValueForConstants(PolledData pd, Vector postFixExpr, HashMap variablesData){
		for(int i=0;i<postFixExpr.size();i++){
			String varName = (String)postFixExpr.elementAt(i);
			if(varName.equals("$DELTA_TIME")){
				long l = pd.getLastTimeValue();
				variablesData.put("$DELTA_TIME", (System.currentTimeMillis()-l)/1000l+"");
			}
			if(varName.equals("$POLL_PERIOD")){
				variablesData.put("$POLL_PERIOD",pd.getPeriod()+"");
			}
		}
		
	}
	
	/**
	 * With saveAbsolutes, each distinct counter variable is replaced by its change since the
	 * previous poll, keyed by the pd key and collectData plus the variable. If any counter has no
	 * previous value or went down, isResetting suppresses storing for this poll. Otherwise the
	 * expression is evaluated on the raw values. Results are rounded to a long, and a null result
	 * stores nothing.
	 */
	private void handleCounter(Vector postFixExpr, HashMap variablesData, String collectData, PolledData pd, CollectedInfo collectedInfo) throws Exception {
		
		//handle $DELTA_TIME  $POLL_PERIOD
		updateValueForConstants(pd, postFixExpr, variablesData);
		
		String host = pd.getKey();
		if (pd.getSaveAbsolutes()) {
			boolean isResetting=false; 
			Vector variables = new Vector();
			for (int i=0;i<postFixExpr.size();i++) {
				Object var = postFixExpr.elementAt(i);
				if (!variables.contains(var)) {
					variables.addElement(var);
				}
			}
			Enumeration e = variables.elements();
			while (e.hasMoreElements()) {
				String var = (String) e.nextElement();
				if (isNumber(var) || oper(var) || unary_oper(var) || var.startsWith("$")) {
					continue;
				}
				double delta=-1.0;
				String lastVal="",value=null;
				Object variableData = variablesData.get(var);
				// Vectors come from the single-instance path, and only the first row's value takes
				// part in the delta.
				if (variableData instanceof Vector) {
					variableData = ((Vector) variableData).elementAt(0);
					value = variableData+"";
				} else {
					value = variableData+"";
				}
				lastVal = handleAndUpdateLastVal(host, value, collectData+var);
				
				if (lastVal == null) { // counter resetting.
					isResetting = true;
					delta = 0.0;
				} else {
					// For example, raw value 150 after a stored 100 makes the variable "50.0".
					delta = Double.parseDouble(value) - Double.parseDouble(lastVal);
				}
				variablesData.put(var,delta+"");
			}
			Double value = ee.evaluateExpr(postFixExpr, variablesData);
			if (value != null && !isResetting) {
				collectedInfo.setValue(pd, Math.round(value.doubleValue()), collectData);
			}
		} else { // Not need to store Absolutes
			Double val = ee.evaluateExpr(postFixExpr, variablesData);
			if (val != null) {
				collectedInfo.setValue(pd, Math.round(val.doubleValue()), collectData);
			}
		}
	}
	
	/**
	 * Matching uses indexOf on the operator string, so a contiguous run such as "<>" also counts
	 * as an operator.
	 */
	private boolean bi_oper(String op) {
		if ("+-*/^%<>|:,".indexOf(op) > -1)
			return true;
		return false;
	}
	
	
	private boolean unary_oper(String op) {
		if (op.equals("sum"))
			return true;
		return false;
	}
	
	private boolean spl_oper(String op) {
		if (op.equals("max"))
			return true;
		if (op.equals("min"))
			return true;
		return false;
	}
	
	/**
	 * Covers the binary operator characters plus max and min; "sum" is checked separately by
	 * unary_oper.
	 */
	public boolean oper(String op) {
		if (bi_oper(op))
			return true;
		if (spl_oper(op))
			return true;
		return false;
	}
	
	/**
	 * Returns null both for the first sample and when the value dropped; the stored value is
	 * replaced in every case. A non-numeric value throws here.
	 */
	private String handleAndUpdateLastVal(String host, String value, String attrName) {
		// The first sample for a host always takes the else branch, which registers the new
		// per-host table. For example, with "200" stored, "150" returns null and stores "150", and
		// a later "170" returns "150".
		Hashtable lastVals = null;
		lastVals = (Hashtable) lastValuesTable.get(host);
		if (lastVals == null) {
			lastVals = new Hashtable();
		}
		
		String lastVal = (String) lastVals.get(attrName);
		if ((lastVal != null) && Double.parseDouble(lastVal) > Double.parseDouble(value)) {
			System.out.println("Resetting the counter");
			lastVals.put(attrName, value);
			return null;
		} else {
			lastVals.put(attrName, value);
			lastValuesTable.put(host, lastVals);
		}
		return lastVal;
	}
	
	/**
	 * Variables with no matching column are left out of the map. rowNum -1 yields a Vector of
	 * every row's string value; any other row yields a single string.
	 */
	private HashMap getVariableValueHashMap(int rowNum, ArrayList variables, DefaultTableModel model, ArrayList columnNames ) {
		HashMap variablesData = new HashMap();
		Iterator iter = variables.iterator();
		while(iter.hasNext()) {
			String variable = iter.next()+"";
			int columnNum = columnNames.indexOf(variable);
			if (columnNum == -1) {
				continue;
			}
			if (rowNum == -1) {
				int rows = model.getRowCount();
				Vector tempVector = new Vector();
				for(int i=0;i<rows;i++) {
					tempVector.addElement(model.getValueAt(i, columnNum).toString());
				}
				variablesData.put(variable,tempVector);
			} else {
				variablesData.put(variable, model.getValueAt(rowNum,columnNum).toString());
			}
		}
		return variablesData;
	}
	
	/**
	 * $-tokens are replaced by that row's column value and other tokens are appended literally.
	 * For example, [$Name, _, $Id] with Name=C: and Id=3 gives "C:_3", and a column absent from
	 * the map contributes "null".
	 */
	private String getVariableReplacedString(ArrayList varList, HashMap variablesData) {
		String str = "";
		Iterator iter = varList.iterator();
		
		while (iter.hasNext()) {
			String str1 = iter.next()+"";
			if (str1.charAt(0) == '$') {
				str1 = str1.substring(1,str1.length());
				str1 = variablesData.get(str1)+"";
				str = str + str1;
			} else {
				str = str + str1;
			}
		}
		
		return str;
	}
	
	private ArrayList getVariables(Vector postFixExpr) {
		ArrayList mandVariables = new ArrayList();
		Enumeration elements = postFixExpr.elements();
		while(elements.hasMoreElements()) {
			String var = (String) elements.nextElement();
			if (!isNumber(var) && !ee.oper(var) && !unary_oper(var) && !var.startsWith("$")) {
				mandVariables.add(var);
			}
		}
		return mandVariables;
	}
	
	/**
	 * StringTokenizer drops empty pieces, so "a++b" yields [a, b].
	 */
	private ArrayList getStringExpressionAsArrayList(String collectData) {
		ArrayList lst = new ArrayList();
		StringTokenizer tknzr = new StringTokenizer(collectData,"+");
		while(tknzr.hasMoreTokens()) {
			lst.add(tknzr.nextToken());
		}
		return lst;
		
	}
	
	/**
	 * Appends the names of the $-tokens without the $; names already in varList are added again.
	 */
	private void mergeVariablesAlone(ArrayList varList, ArrayList instanceList) {
		Iterator iter = instanceList.iterator();
		while(iter.hasNext()) {
			String tempStr = (iter.next()+"").trim();
			if (tempStr.charAt(0) == '$') {
				String varName = tempStr.substring(1,tempStr.length());
				varList.add(varName);
			}
		}
	}
	
	/**
	 * Anything Double.parseDouble accepts counts, for example "1e3" or "NaN".
	 */
	private boolean isNumber(String num ) {
		try {
			Double.parseDouble(num);
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}
	
	/**
	 * Graphs without info or without a Vendor are allowed. MSExchange without the Exchange
	 * license, or Active Directory without the AD license, disables the poll and returns false.
	 * Exceptions are printed and the entry is allowed.
	 */
	private boolean isLicenseAllowDataCollection(PolledData pd) {
		try {
			boolean canDoExch = ExchangeMonitoringUtil.isExchangeEnabled();
			boolean canDoAD = ExchangeMonitoringUtil.isADEnabled();
		    String pdName = pd.getName();
			Properties props = CustomGraphInfoParser.getInstance().getSingleGraphInfo(pdName);
			if(props == null){
				return true;
			}
			String vendor = props.getProperty("Vendor");
			if(vendor == null){
				return true;
			}
			if(vendor.equals("MSExchange")){
				if(!canDoExch){
					return modifyPollData(pd);
				}
			}else if(vendor.equals("Active Directory")){
				if(!canDoAD){
					return modifyPollData(pd);
				}
			}
			
		} catch (Exception e) {
            e.printStackTrace();
		}
		return true;
	}
	/**
	 * Marks the entry inactive and persists that through PollAPI; it returns false so that the
	 * caller drops the entry.
	 */
	private boolean modifyPollData(PolledData pd) throws Exception {
		 pd.setActive(false);
         if(pollAPI == null)
        pollAPI = (PollAPI) NmsUtil.getAPI("PollAPI");
        pollAPI.modifyPoll(pd, false);
		return false;
	}
}
