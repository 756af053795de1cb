package com.adventnet.me.opmanager.server.report;

import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class SwitchPortTrafficDataSource implements JRDataSourceProvider{
	
		TopoAPI tapi;
		String dbType=PureServerUtils.getDatabaseName();
		public SwitchPortTrafficDataSource(){
			OpManagerLogger.printLog(4,"SwitchPortTrafficDataSource");
			tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		}
		
		/**
		* This method returns the JRDataSource object that contains the required data for generating the report
		* @param Properties reqProps - Object that contains the configuration parameters for the report from UI
		* @return JRDataSource
		* Configuration Parameters and their Values passed are (Not all configuration parameters are necessary)
		* <pre>
		*		Property Name			Value
		*		KPBSNEEDED				Boolean (String) - true / false
		*		BPSNEEDED				Boolean (String) - true / false
		*		ReportParams				Properties object - contains report parameters as key-value pairs
		*			Unit				String
		*			CriticalValue		String
		*			AttensionValue		String
		*		StartDate				ArrayList - start date
		*		EndDate					ArrayList - see StartDate
		*		Range					String - e.g. Bottom_5
		*		PolledDataName			String
		*		SortByColumn			String
		*		userName				String
		*		bview					String - Business View Name
		* </pre>
		*/
		public JRDataSource getJRDataSource(Properties reqProps){
			
			Vector resvect = getResultVector(reqProps,false);
			Vector columnNames = new Vector();
			if(resvect.size()>0){
				columnNames=(Vector) resvect.remove(0);	
			}
			DefaultTableModel tableModel = new DefaultTableModel(resvect,columnNames);
			return new JRTableModelDataSource(tableModel);
		}
		
		/**
		* This method is used to get report as a Vector. The method accepts Properties object that contains the input parameters
		* @param Properties reqProps - Object that contains the configuration parameters for the report from UI
		* @return Vector - Vector containing vectors of Row Data
		*/
		public Vector getResultVector(Properties reqProps){
			return getResultVector(reqProps,true);
		}
		
		/**
		* This is an inner method used to generate Result Vector
		* @param Properties reqProps - Object that contains the configuration parameters for the report from UI
		* @param boolean dbvalue - flag to denote whether the unit is appended to the values
		* @return Vector - Vector containing vectors of Row Data
		*/
		public Vector getResultVector(Properties reqProps,boolean dbvalue){
			
			Vector returnValue=new Vector();
			try{
				Properties rprops=new Properties();
				
				String kbpsreq = reqProps.getProperty("KPBSNEEDED");
				String bpsreq = reqProps.getProperty("BPSNEEDED");
				Properties reportProps = (Properties) reqProps.get("ReportParams");
				String unit = "",cValue = null,aValue=null;
				if(reportProps != null){
					unit = reportProps.getProperty("Unit");
					cValue = reportProps.getProperty("CriticalValue");
					aValue = reportProps.getProperty("AttensionValue");
				}
				ArrayList startList = (ArrayList) reqProps.get("StartDate");
				ArrayList endList = (ArrayList) reqProps.get("EndDate");
				long startTime = ReportUtil.getTime(startList,false);
				long endTime = ReportUtil.getTime(endList, true);
				boolean kbps=false;
				if(kbpsreq!=null && kbpsreq.trim().equals("true")){
					kbps=true;
				}
				boolean bps=false;
				if(bpsreq!=null && bpsreq.trim().equals("true")){
					bps=true;
				}
				if(cValue!=null && aValue!=null){
					rprops.setProperty("CriticalValue", cValue);
					rprops.setProperty("AttentionValue", aValue);
				}
				String query = constructQuery(reqProps);
				returnValue = ReportingAPI.getInstance().getResultVector(query, startTime, endTime);
				if(returnValue!=null && returnValue.size()>0){
					convertToCustomDatas(returnValue,kbps,bps,dbvalue,unit,rprops);
					Vector colNames=new Vector();
					colNames.add("NAME");colNames.add("IFNAME");colNames.add("Min");
					colNames.add("Max");colNames.add("Avg");
					returnValue.add(0,colNames);
				}
			}
			catch(Exception e){
				e.printStackTrace();
				returnValue=new Vector();
			}
			return returnValue;
		}
		
		/**
		* HTML reports are not provided by this data source
		* @param Properties props - Object that contains the configuration parameters for the report from UI
		* @return always null
		*/
		public Vector getHTMLReports(Properties props) {
			return null;
		}

		/*
		* This method helps in adding an extra/required column (threshold colour) for the graphical view, also converts 
		* bps to kbps if the kbps parameter is set
		* @params returnValue - The Vector object that is retrieved from the DB
		* @param kbps - to set the conversion parameter
		*/
		private void convertToCustomDatas(Vector returnValue,boolean kbps,boolean bps,boolean doSuccess,String unit,Properties rprops){
			String interfaceName = "";
			Enumeration valEnum = new Vector(returnValue).elements();
			while(valEnum.hasMoreElements()){
				Vector currValVector = (Vector) valEnum.nextElement();
				if(currValVector.elementAt(0) == null){
					returnValue.remove(currValVector);
					continue;
				}
				interfaceName = currValVector.remove(1).toString();
				interfaceName = "Port - " + interfaceName.substring(1,interfaceName.length());
				currValVector.add(1,interfaceName);
				Double val = new Double(currValVector.elementAt(4)+"");
				setValue(currValVector,2,kbps,doSuccess,unit);
				setValue(currValVector,3,kbps,doSuccess,unit);
				setValue(currValVector,4,kbps,doSuccess,unit);
				if(rprops !=null && rprops.size()>0){
					long critical = Integer.parseInt(rprops.getProperty("CriticalValue"));
					long attention = Integer.parseInt(rprops.getProperty("AttentionValue"));
					long val1 = val.longValue();
					if(val1 == 0){
						currValVector.add(5,"#FFFFFF");
					}else if(val1  > critical){
						currValVector.add(5,"#ff0000");
					}else if(val1 > attention){
						currValVector.add(5,"#ffff00");
					}else{
						currValVector.add(5,"#00ee00");
					}
				}
			}
		}
		

		
		private void setValue(Vector currValVector,int colIndex,boolean kbps,boolean success,String unit){
			String value = (String)currValVector.get(colIndex);
			if(value == null){	// No Need to change Value
				return;
			}
			currValVector.remove(colIndex);
			
			String newValue="",tvalue="";
			float bval=Float.parseFloat(value);
			double mulFactor=0.0;
			if(kbps){
				newValue=String.valueOf(OpManagerServerUtil.roundOff(bval/1000));
			}else{
				newValue=(int)bval+"";
			}
			if(kbps && success){
				if(bval < 1000){
					newValue=OpManagerServerUtil.roundOff(bval)+" bps";
				}else if(bval >= (1000*1000)){
					newValue=OpManagerServerUtil.roundOff(bval/(1000*1000))+" Mbps";
				}else{
					newValue=OpManagerServerUtil.roundOff(bval/1000)+" kbps";
				}
			}else if(success){
				newValue=newValue+" "+unit;	
			}
			currValVector.add(colIndex,newValue);
		}
		
		private String constructQuery(Properties reqProps){
			
			ArrayList st = (ArrayList) reqProps.get("StartDate");
			ArrayList et = (ArrayList) reqProps.get("EndDate");

			String range = reqProps.getProperty("Range");
			String chartValue = reqProps.getProperty("PolledDataName");
			String sortByCris = reqProps.getProperty("SortByColumn");
			// TOP clause used by the MSSQL queries
			String prefix="";
			String kbpsreq = reqProps.getProperty("KPBSNEEDED");
			int factor=0;
			String query=null;
			String userName=reqProps.getProperty("userName");
			String bview=reqProps.getProperty("bview");
			String agents=null;
			if(range!=null && range.matches("(Top|Bottom)[_ ]\\d+")){
				prefix=range.replaceAll("_"," ");
				if(prefix.indexOf("Bottom")!=-1){
					prefix=prefix.replaceAll("Bottom","Top");
				}
			}
			if(userName != null){
				agents = ReportQueryUtil.getAgentsForUser(userName);
			}
			if(bview!=null && !bview.equals("") && !bview.equals("All")){
				agents = ReportQueryUtil.getAgentsForBusinessView(bview);
			}
			if(kbpsreq!=null && kbpsreq.trim().equals("true")){
				factor=1;
			}
			range=ReportUtil.getRangeQuery(range);
			
			if(agents==null){
				if(dbType.equals("MYSQL")){
					query="select DISPLAYNAME, instance, min($minColumn), max($maxColumn), avg($avgColumn) as val, AGENT from $tableName" +
					", PolledData p, OpManagerObject ob , ManagedObject mo where mo.NAME = ob.NAME and id=pollid and mo.name=agent and ob.category=\"Switch\" and p.name=\""+escapeLiteral(chartValue,'"')+"\" and " +
								   ReportUtil.getTimeQuery(st,et)+" group by agent, instance order by val "+range ;
				}
				if(dbType.equals("MSSQL")){
					query="select "+prefix+" DISPLAYNAME, instance, min(" + "$minColumn" + "), max(" + "$maxColumn" + "), avg(" + "$avgColumn" + ") as val, AGENT from " + "$tableName"
							+ ", PolledData p, OpManagerObject ob , ManagedObject mo where mo.NAME = ob.NAME and id=pollid and mo.name=agent and ob.category='Switch' and p.name='"+escapeLiteral(chartValue,'\'')+"' and " +
									ReportUtil.getTimeQuery(st,et) +" group by DISPLAYNAME, agent, instance order by val "+ range;
				}
			}else{
				if(dbType.equals("MYSQL")){
					query="select DISPLAYNAME, instance, min($minColumn), max($maxColumn), avg($avgColumn) as val, AGENT from $tableName" +
									", PolledData p, OpManagerObject ob , ManagedObject mo where mo.NAME = ob.NAME and id=pollid and mo.name=agent and ob.category=\"Switch\" and p.name=\""+escapeLiteral(chartValue,'"')+"\" and " +
									ReportUtil.getTimeQuery(st,et)+" and agent in (" +  agents  + ")  group by agent, instance order by val "+ range;
				}
				if(dbType.equals("MSSQL")){
					query="select "+prefix+" DISPLAYNAME, instance, min(" + "$minColumn" + "), max(" + "$maxColumn" + "), avg(" + "$avgColumn" + ") as val, AGENT from " + "$tableName"
							+ ", PolledData p, OpManagerObject ob , ManagedObject mo where mo.NAME = ob.NAME and id=pollid and mo.name=agent and ob.category='Switch' and p.name='"+escapeLiteral(chartValue,'\'')+"' and " +
							ReportUtil.getTimeQuery(st,et)+" and agent in (" +  agents  + ")  group by DISPLAYNAME, agent, instance order by val "+ range;
				}
			}
			NmsLogMgr.REPORTS.log("SwitchPortTrafficDataSource Query :"+query,4);
			return query;
		}

		private String escapeLiteral(String value, char quote){
			if(value == null){
				return null;
			}
			boolean mysql = dbType.equals("MYSQL");
			StringBuffer buf = new StringBuffer(value.length());
			for(int i=0;i<value.length();i++){
				char c = value.charAt(i);
				if(c == quote){
					buf.append(c);
				}else if(mysql && c == '\\'){
					buf.append('\\');
				}
				buf.append(c);
			}
			return buf.toString();
		}
	}
