/*
 * Builds the rows of a disk-space report from today's raw polled-data table. Three SQL queries
 * fetch per-partition free and used megabytes: one where the partition label is the poll name, one
 * where it comes from InstanceData, and one for CLI and WMI polls keyed by the stored instance.
 * Their rows are concatenated and each is converted into used, free and total gigabytes plus a
 * used percentage. A header row is then put in front. getJRDataSource strips that header again and
 * wraps the rest in a JasperReports table-model source, while the public getResultVector returns
 * the same rows with unit suffixes.
 */
package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtils;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Serves disk-usage rows either as a JasperReports data source or as a raw Vector whose first
 * element is the header.
 */
public class DiskSpaceReportDataSource implements JRDataSourceProvider{
	
	public DiskSpaceReportDataSource(){
         OpManagerLogger.printLog(4, "DiskSpaceReportDataSource"); 
		
	}

	/**
	 * Asks for rows without unit suffixes, so numeric columns hold bare values such as "10.0".
	 */
	public JRDataSource getJRDataSource(Properties properties) {		
		Vector resultVector = getResultVector(properties,false);
		Vector header =new Vector();		
		if(resultVector!=null && resultVector.size()>0){			
			// Detaches the header so the table model receives it as column names and it is not
			// counted as a data row; on a null or empty result the header stays empty.
			header = (Vector)resultVector.remove(0);
		}
		// DefaultTableModel sizes every row to the seven header columns, so the eighth value (the
		// agent) that convertToCustomDatas appends does not reach the Jasper source.
		DefaultTableModel tableModel = new DefaultTableModel(resultVector, header);
		return new JRTableModelDataSource(tableModel);
	}
	
	 
	/**
	 * Same rows as the Jasper path, but with " GB" and " %" suffixes added to the formatted
	 * values.
	 */
	public Vector getResultVector(Properties properties){		
	     return getResultVector(properties,true);			
	}
	
	/**
	 * Runs the three queries, merges them into one list, converts each row and prepends the
	 * header. It returns an empty Vector with no header when nothing matches, and null when any
	 * step throws.
	 */
	private Vector getResultVector(Properties properties,boolean requiredUnit) {
		
		Vector categoryVector = null, rangeVector = null, agentVector = null;		
		try { 
			categoryVector = new Vector();
			rangeVector = new Vector();
			agentVector = new Vector();
			
			String query = constructQuery(properties);
			String queryForInstance = constructQueryForInstance(properties);
			String queryForNonSnmp=constructQueryForNonSNMP(properties);
			OpManagerLogger.printLog(4, "Disk usage Query "+query);
			Vector vect = ReportingAPI.getInstance().getResultVector(query, 0, 0);
			Vector vector = ReportingAPI.getInstance().getResultVector(queryForInstance, 0, 0);
			Vector vect1=ReportingAPI.getInstance().getResultVector(queryForNonSnmp, 0, 0);
			// Rows are concatenated in query order and not re-sorted, so any order by inside one
			// query only holds within that query's block.
			vect.addAll(vector);
			vect.addAll(vect1);
			if(vect!=null && vect.size()>0){
				
				// "Detailed_Reports" switches to the grouped-per-agent layout, where each element
				// is a Properties group instead of a row Vector.
				String insName = properties.getProperty("InstanceName");
				if(insName!=null && insName.equals("Detailed_Reports"))
				{
					vect = convertToHTMLDetailedDatas(vect,requiredUnit);
				}
				else
				{
				vect = convertToCustomDatas(vect,requiredUnit);
				}
				// Header labels are positional: "Agent" sits over column 0, which holds the
				// display name, and "PercentageValue" sits over the suffixed percentage, which is
				// "NA" without units.
				Vector vec = new Vector();
				vec.add("Agent");
				vec.add("Partition");
				vec.add("UsedMB");
				vec.add("FreeMB");
				vec.add("Total");
				vec.add("PercentageValue");
				vec.add("Percentage");
				vect.add(0,vec);
			}
			
		
			return vect;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Reached only after an exception, which has already been printed.
		return null;
	}
	
	public Vector getHTMLReports(Properties properties){
	return null;
	
	}
	
	/**
	 * Replaces each raw row (agent, partition, FreeMB, UsedMB, display name) in place with the
	 * formatted seven-column row plus the agent.
	 */
	private Vector convertToCustomDatas(Vector result,boolean requiredUnit){		
		
		for(int i=0;i<result.size();i++)
		{
			// Removing and then re-adding at the same index keeps the list length and positions
			// stable while iterating.
			Vector vec=(Vector)result.remove(i);
			String agent=(String)vec.get(0);
			Properties prop=calculateTotalSpace(vec,requiredUnit);
			Vector data=new Vector();
			
			data.add(0,prop.getProperty("displayName"));			
			data.add(1,prop.getProperty("partition"));
			data.add(2,prop.getProperty("usedSpace"));
			data.add(3,prop.getProperty("freeSpace"));
			data.add(4,prop.getProperty("totalSpace"));
			data.add(5,prop.getProperty("percentageValue"));
			data.add(6,prop.getProperty("percentage"));
			// Agent name trails as an eighth element that has no header label.
			data.add(7,agent);
			result.add(i,data);
		}
		return result;
	}
	
	/**
	 * Collapses runs of rows that share an agent into one Properties holding agentName,
	 * displayName, a "list" of per-partition results and listSize. Input must already be ordered
	 * by agent: rows A, A, B give two groups of sizes 2 and 1, but A, B, A gives three groups.
	 */
	private Vector convertToHTMLDetailedDatas(Vector result,boolean requiredUnit){		
		
		 Vector prop = new Vector();
		 int i=0;
         while(i<result.size()){
                 Properties data= new Properties();
                 Vector vect = (Vector) result.get(i);
                 String agentName = (String) vect.get(0);
                 String displayName =(String) vect.get(4);
                 Vector list=new Vector();
                 // group consecutive rows of the same agent
                 do{
                         Properties dataProperties=calculateTotalSpace(vect, requiredUnit);
                         list.add(dataProperties);                        
                         i++; 
                         // Stops at the end of input before reading past it; the outer while then
                         // ends because i equals the size.
                         if(i>=result.size()){    
                               
                                 break;
                         }             
                         vect = (Vector) result.get(i);
                                        
                 }while(agentName.equals(vect.get(0)));

                 // The display name comes from the first row of the group only.
                 data.setProperty("agentName",agentName);
                 data.setProperty("displayName",displayName);
                 data.put("list",list);
                 data.setProperty("listSize", String.valueOf(list.size()));
                 prop.add(data);
         }
		
		return prop;
	}
	
       
       /**
        * Turns one raw row into formatted space figures, converting MB to GB with two decimals. A
        * value of -1 marks a reading the SQL pivot did not find. Example: free 20480 and used
        * 10240 give free 20.0, used 10.0, total 30.0 and percentage round(33.33) = 33. With units
        * those become "20.0 GB", "10.0 GB", "30.0 GB" and "33 %".
        */
       private Properties calculateTotalSpace(Vector vect,boolean requiredUnit){
				    	
			Properties result = new Properties();
			result.setProperty("partition", (String)vect.get(1));			
			float totalSpaceValue = 0;
			int percVal = 0;	
			String freeSpace ="NA", usedSpace ="NA", perc = "NA", totalSpace = "NA",unPerc ="NA";
			
			String fpSpace = (String)vect.get(2); 
			String upSpace = (String)vect.get(3);
			
			// The values arrive as strings from the query; a non-numeric one throws
			// NumberFormatException, which ends the caller's try with a null result.
			float freeSpaceFromSNMP=Float.parseFloat(fpSpace); 
			float usedSpaceFromSNMP =Float.parseFloat(upSpace);
			
			float freeSpace1=getFloatValue(freeSpaceFromSNMP/1024,2); 
			float usedSpace1=getFloatValue(usedSpaceFromSNMP/1024,2); 
			bit1:{
				// When only one of free and used is known, that one is shown, while total and
				// percentage stay "NA" because totalSpaceValue remains 0.
				if(freeSpaceFromSNMP==-1){
					usedSpace=String.valueOf(usedSpace1);
					freeSpace="NA";					
					
				}
				else if(usedSpaceFromSNMP==-1){
					freeSpace=String.valueOf(freeSpace1);
					usedSpace="NA";			
				}
				else{
					usedSpace=String.valueOf(usedSpace1);
					freeSpace=String.valueOf(freeSpace1);
					totalSpaceValue=getFloatValue(freeSpace1+usedSpace1,2);
					// The percentage is of used space over the rounded total, rounded to the
					// nearest whole number.
					percVal  = Math.round(usedSpace1*100/totalSpaceValue);
				}
			}
			
			
		
		// A zero total, whether from a missing reading or from both readings rounding to 0, leaves
		// total and percentage as "NA".
		if(totalSpaceValue!=0){
			
			totalSpace=String.valueOf(totalSpaceValue);
			perc=String.valueOf(percVal);
		}		
		// Suffixes are only added to real numbers, never to "NA"; unPerc is filled only here, so
		// percentageValue is "NA" whenever units are not requested.
		if(requiredUnit){
			if(!usedSpace.equals("NA"))
			{
				usedSpace = usedSpace+" GB";
			}
			if(!freeSpace.equals("NA"))
			{
				freeSpace = freeSpace+" GB";
			}
			if(!totalSpace.equals("NA"))
			{
				totalSpace = totalSpace+ " GB";
			}
			if(!perc.equals("NA"))
			{
				unPerc = perc+" %";
			}
			
		}
		result.setProperty("usedSpace", usedSpace);
		result.setProperty("freeSpace",freeSpace);			
		result.setProperty("totalSpace", totalSpace);
		result.setProperty("percentage", perc);
		// percentage is always the bare number, and percentageValue the suffixed form.
		result.setProperty("percentageValue", unPerc);
		result.setProperty("displayName", (String)vect.get(4));
	
		return result;
	}
	
	
	/**
	 * Builds the query for partitions whose poll name differs from the policy name, using po.name
	 * as the partition label. Returns null if the database name matches neither branch or if
	 * building throws.
	 */
	private String constructQuery(Properties properties) {
		try {

			String category = properties.getProperty("Category");
			String range 	= properties.getProperty("Range");
			String userName = properties.getProperty("userName"); 
			String businessView = properties.getProperty("bview"); 
			
			String agents = null;
			String bottomStr = "";

			// The range text, such as "Bottom_5", becomes "Top 5" with underscores turned to
			// spaces and Bottom rewritten to Top. It is kept only if it forms a valid TOP clause.
			if(range!=null){
				 bottomStr = range.replaceAll("_", " ");
				if (bottomStr.indexOf("Bottom") != -1) {
					bottomStr = bottomStr.replaceAll("Bottom", "Top");					
				}
				bottomStr = getTopClause(bottomStr);
			}

			/*
			 * Check for valid user
			 */
			if (userName != null) {
				// The agent list is spliced verbatim into "agent in (...)", so it must already be
				// SQL list syntax.
				agents = ReportQueryUtil.getAgentsForUser(userName);
			}
			
			/*
			 * Check for the valid business view 
			 */
			if(businessView!=null && !businessView.equals("") && !businessView.equals("All")){
				// Assigned after the user lookup, so a specific business view overrides the user's
				// agent list when both are given.
				agents = ReportQueryUtil.getAgentsForBusinessView(businessView);
			}
			String rangeQueryOrder = "";
			String rangeQuery = "";

			// Pivots per-policy samples into two columns: MB policies are taken as is and GB
			// policies are multiplied by 1024. Any other row yields -1, so within a group MAX
			// picks the real reading over the -1 filler. For example, a UsedDiskSpaceInGB sample
			// of 2 gives UsedMB 2048, and a group with no free sample gives FreeMB -1.
			String selectFields = "MAX(CASE policyName WHEN 'FreeDiskSpaceInMB' THEN val ELSE CASE policyName WHEN 'FreeDiskSpaceInGB' THEN val*1024 ELSE -1 END END) as FreeMB, MAX(CASE policyName WHEN 'UsedDiskSpaceInMB' THEN val ELSE CASE policyName WHEN 'UsedDiskSpaceInGB' THEN val*1024 ELSE -1 END END) as UsedMB";
			
			/*
			 * Form the RAnge Query
			 */
			if (range != null && !range.trim().equals("")) {
				// The text returned by ReportUtil is appended after "order by FreeMB" to set the
				// sort.
				rangeQuery = ReportUtil.getRangeQuery(range);

				rangeQueryOrder = " order by FreeMB "
						+ rangeQuery;
			}

			String appendQuery = "";

			/*
			 * Form the Category query here
			 */
			if (category != null && !category.trim().equals("")) { // Category

				appendQuery = " and ob.category=\"" + category + "\" ";

			} else {
				appendQuery = " ";
			}
			// Only today's raw table is read, and only samples at or after the poll's
			// LASTTIMEVALUE are kept.
			String tableName = ReportUtil.getInstance().getTodayRawTableName();
			long startTime = System.currentTimeMillis();
			String query = null;
			String databaseName = PureServerUtils.getDatabaseName();

			if (agents == null) {
				// The MYSQL branches omit the TOP clause; only the MSSQL branches put bottomStr
				// right after select.
				if(databaseName.equals("MYSQL")){					
					query = "select agent, po.name, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm where po.id=st.pollid and mo.NAME = opm.NAME and opm.NAME = po.agent AND st.ttime >= po.LASTTIMEVALUE AND po.policyname!=po.NAME AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') group by po.agent, po.name"
						+ rangeQueryOrder;
				}else if (databaseName.equals("MSSQL")){
					// MSSQL also groups by DISPLAYNAME, since that column is selected without
					// being aggregated.
					query = "select "+bottomStr+" agent, po.name, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm where po.id=st.pollid and mo.NAME = opm.NAME and opm.NAME = po.agent AND st.ttime >= po.LASTTIMEVALUE AND po.policyname!=po.NAME AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') group by DISPLAYNAME, po.agent, po.name"
						+ rangeQueryOrder;
				}
			} else {
				if(databaseName.equals("MYSQL")){
				query = "select agent, po.name, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm where po.id=st.pollid "
						+ "AND st.ttime >= po.LASTTIMEVALUE and mo.NAME = opm.NAME and opm.NAME = po.agent "
						+ "AND po.policyname!=po.NAME AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') "
						+ "and agent in ("+ agents+") group by po.agent, po.name"
						+ rangeQueryOrder;
				}else if(databaseName.equals("MSSQL")){
					query = "select "+bottomStr+" agent, po.name, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm where po.id=st.pollid "
							+ "AND st.ttime >= po.LASTTIMEVALUE and mo.NAME = opm.NAME and opm.NAME = po.agent "
							+ "AND po.policyname!=po.NAME AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') "
							+ "and agent in ("+ agents+") group by DISPLAYNAME, po.agent, po.name"
							+ rangeQueryOrder;	
				}
			}
			
			NmsLogMgr.REPORTS.log("DiskSpaceReportDataSource Query :"+query, 4);
			return query;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same structure as constructQuery, but for polls whose policy name equals the poll name. The
	 * partition label is InstanceData.value, matched through the poll id and the sample's
	 * INSTANCE.
	 */
	private String constructQueryForInstance(Properties properties) {
		try {

			String category = properties.getProperty("Category");
			String range 	= properties.getProperty("Range");
			String userName = properties.getProperty("userName"); 
			String businessView = properties.getProperty("bview"); 
			
			String agents = null;
			String bottomStr = "";

			if(range!=null){
				 bottomStr = range.replaceAll("_", " ");
				if (bottomStr.indexOf("Bottom") != -1) {
					bottomStr = bottomStr.replaceAll("Bottom", "Top");					
				}
				bottomStr = getTopClause(bottomStr);
			}

			/*
			 * Check for valid user
			 */
			if (userName != null) {
				agents = ReportQueryUtil.getAgentsForUser(userName);
			}
			
			/*
			 * Check for the valid business view 
			 */
			if(businessView!=null && !businessView.equals("") && !businessView.equals("All")){
				agents = ReportQueryUtil.getAgentsForBusinessView(businessView);
			}
			String rangeQueryOrder = "";
			String rangeQuery = "";

			// The CASE tests po.NAME here, which equals policyname under this query's where
			// clause.
			String selectFields = "MAX(CASE po.NAME WHEN 'FreeDiskSpaceInMB' THEN val ELSE CASE po.NAME WHEN 'FreeDiskSpaceInGB' THEN val*1024 ELSE -1 END END) as FreeMB, MAX(CASE po.NAME WHEN 'UsedDiskSpaceInMB' THEN val ELSE CASE po.NAME WHEN 'UsedDiskSpaceInGB' THEN val*1024 ELSE -1 END END) as UsedMB";
			
			/*
			 * Form the RAnge Query
			 */
			if (range != null && !range.trim().equals("")) {
				rangeQuery = ReportUtil.getRangeQuery(range);

				rangeQueryOrder = " order by FreeMB "
						+ rangeQuery;
			}

			String appendQuery = "";

			/*
			 * Form the Category query here
			 */
			if (category != null && !category.trim().equals("")) { // Category

				appendQuery = " and ob.category=\"" + category + "\" ";

			} else {
				appendQuery = " ";
			}
			String tableName = ReportUtil.getInstance().getTodayRawTableName();
			long startTime = System.currentTimeMillis();
			String query = null;
			String databaseName = PureServerUtils.getDatabaseName();

			if (agents == null) {
				if(databaseName.equals("MYSQL")){					
					query = "select agent, insData.value, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm ,InstanceData insData where po.id=st.pollid AND insData.POLLID=po.id and mo.NAME = opm.NAME and opm.NAME = po.agent AND st.ttime >= po.LASTTIMEVALUE AND po.policyname = po.name AND insData.INSTANCE=st.INSTANCE AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') group by po.agent, insData.value "
						+ rangeQueryOrder;
				}else if (databaseName.equals("MSSQL")){
					query = "select "+bottomStr+" agent, insData.value, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm,InstanceData insData where po.id=st.pollid AND insData.POLLID=po.id and mo.NAME = opm.NAME and opm.NAME = po.agent AND st.ttime >= po.LASTTIMEVALUE AND po.policyname = po.name AND insData.INSTANCE=st.INSTANCE AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') group by DISPLAYNAME, po.agent, insData.value "
						+ rangeQueryOrder;
				}
			} else {
				if(databaseName.equals("MYSQL")){
					query = "select agent, insData.value, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm,InstanceData insData where po.id=st.pollid AND insData.POLLID=po.id "
							+ "AND st.ttime >= po.LASTTIMEVALUE and mo.NAME = opm.NAME and opm.NAME = po.agent AND po.policyname = po.name AND insData.INSTANCE=st.INSTANCE "
							+ "AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') "
							+ "and agent in ("+ agents+") group by po.agent,  insData.value "
							+ rangeQueryOrder;	
				}else if(databaseName.equals("MSSQL")){
					query = "select "+bottomStr+" agent, insData.value, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm,InstanceData insData where po.id=st.pollid AND insData.POLLID=po.id "
							+ "AND st.ttime >= po.LASTTIMEVALUE and mo.NAME = opm.NAME and opm.NAME = po.agent AND po.policyname = po.name AND insData.INSTANCE=st.INSTANCE "
							+ "AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') "
							+ "and agent in ("+ agents+") group by DISPLAYNAME, po.agent,  insData.value "
							+ rangeQueryOrder;	
				}
			}
			
			NmsLogMgr.REPORTS.log("DiskSpaceReportDataSource Query :"+query, 4);
			return query;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same structure again, restricted to polls using the CLI or WMI protocol. The partition label
	 * is the raw st.INSTANCE, since no InstanceData join is made; the parameters are also echoed
	 * to standard out.
	 */
	private String constructQueryForNonSNMP(Properties properties) {
		try {

			String category = properties.getProperty("Category");
			System.out.println("Category is %%%%"+category);
			String range 	= properties.getProperty("Range");
			System.out.println("range is %%%%"+range);
			String userName = properties.getProperty("userName"); 
			System.out.println("userName is %%%%"+userName);
			String businessView = properties.getProperty("bview"); 
			
			
			String agents = null;
			String bottomStr = "";

			System.out.println("replace outside if "+bottomStr);
			if(range!=null){
				 bottomStr = range.replaceAll("_", " ");
				if (bottomStr.indexOf("Bottom") != -1) {
					bottomStr = bottomStr.replaceAll("Bottom", "Top");
					System.out.println("replace inside if "+bottomStr);
				}
				bottomStr = getTopClause(bottomStr);
			}

			/*
			 * Check for valid user
			 */
			if (userName != null) {
				agents = ReportQueryUtil.getAgentsForUser(userName);
			}
			
			/*
			 * Check for the valid business view 
			 */
			if(businessView!=null && !businessView.equals("") && !businessView.equals("All")){
				agents = ReportQueryUtil.getAgentsForBusinessView(businessView);
			}
			String rangeQueryOrder = "";
			String rangeQuery = "";

			String selectFields = "MAX(CASE po.NAME WHEN 'FreeDiskSpaceInMB' THEN val ELSE CASE po.NAME WHEN 'FreeDiskSpaceInGB' THEN val*1024 ELSE -1 END END) as FreeMB, MAX(CASE po.NAME WHEN 'UsedDiskSpaceInMB' THEN val ELSE CASE po.NAME WHEN 'UsedDiskSpaceInGB' THEN val*1024 ELSE -1 END END) as UsedMB";
			
			/*
			 * Form the RAnge Query
			 */
			if (range != null && !range.trim().equals("")) {
				rangeQuery = ReportUtil.getRangeQuery(range);

				rangeQueryOrder = " order by FreeMB "
						+ rangeQuery;
					
				 System.out.println(" rangeQuery in DiskSpaceReport..... is" +rangeQueryOrder);
			}

			String appendQuery = "";

			/*
			 * Form the Category query here
			 */
			if (category != null && !category.trim().equals("")) { // Category

				appendQuery = " and ob.category=\"" + category + "\" ";

			} else {
				appendQuery = " ";
			}
			String tableName = ReportUtil.getInstance().getTodayRawTableName();
			long startTime = System.currentTimeMillis();
			String query = null;
			String databaseName = PureServerUtils.getDatabaseName();

			if (agents == null) {
				if(databaseName.equals("MYSQL")){					
					// Grouping by agent and instance gives one row per partition, with FreeMB and
					// UsedMB pivoted as in the other queries.
					query = "select agent, st.INSTANCE, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm where po.id=st.pollid and mo.NAME = opm.NAME and opm.NAME = po.agent AND st.ttime >= po.LASTTIMEVALUE AND po.policyname = po.name AND (po.PROTOCOL='CLI' OR po.PROTOCOL='WMI') AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') group by po.agent, st.INSTANCE "
							+ rangeQueryOrder;
				}else if (databaseName.equals("MSSQL")){
					query = "select "+bottomStr+" agent, st.INSTANCE, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm where po.id=st.pollid and mo.NAME = opm.NAME and opm.NAME = po.agent AND st.ttime >= po.LASTTIMEVALUE AND po.policyname = po.name AND (po.PROTOCOL='CLI' OR po.PROTOCOL='WMI') AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') group by DISPLAYNAME, po.agent, st.INSTANCE "
						+ rangeQueryOrder;
				}
			} else {
				if(databaseName.equals("MYSQL")){
				
					query = "select agent, st.INSTANCE, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm where po.id=st.pollid "
							+ " AND st.ttime >= po.LASTTIMEVALUE and mo.NAME = opm.NAME and opm.NAME = po.agent AND po.policyname = po.name AND (po.PROTOCOL='CLI' OR po.PROTOCOL='WMI') "
							+ "AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') "
							+ "and agent in ("+ agents+") group by po.agent,  st.INSTANCE "
							+ rangeQueryOrder;	
				}else if(databaseName.equals("MSSQL")){
					query = "select "+bottomStr+" agent, st.INSTANCE, "+selectFields+", DISPLAYNAME from "+tableName+" st, PolledData po, ManagedObject mo, OpManagerObject opm where po.id=st.pollid "
							+ "AND st.ttime >= po.LASTTIMEVALUE and mo.NAME = opm.NAME and opm.NAME = po.agent AND po.policyname = po.name AND (po.PROTOCOL='CLI' OR po.PROTOCOL='WMI') "
							+ " AND (policyname='UsedDiskSpaceInMB' or policyname='UsedDiskSpaceInGB' or policyname='FreeDiskSpaceInMB' or policyname='FreeDiskSpaceInGB') "
							+ "and agent in ("+ agents+") group by DISPLAYNAME, po.agent, st.INSTANCE "
							+ rangeQueryOrder;	
				}
			}
			
			NmsLogMgr.REPORTS.log("DiskSpaceReportDataSource Query :"+query, 4);
			return query;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
/**
 * Rounds half up to the given number of decimal places by scaling with a power of ten: for
 * example, 1.23456 with 2 gives round(123.456) = 123, then 123 / 100 = 1.23.
 */
public static float getFloatValue(float f, int places){
		
		long l = (long)Math.pow(10, places);
		return  (float)Math.round(f * l) / l;
	}

	/**
	 * Accepts only the form "top N", case-insensitive, with optional surrounding whitespace.
	 * Anything else, such as "All" or "Top 10 devices", becomes an empty string, so no clause is
	 * inserted.
	 */
	private static String getTopClause(String bottomStr){
		if(bottomStr != null && bottomStr.matches("(?i)\\s*top\\s+\\d+\\s*")){
			return bottomStr;
		}
		return "";
	}

	
}
