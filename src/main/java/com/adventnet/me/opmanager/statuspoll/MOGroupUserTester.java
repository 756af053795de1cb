/*
 * Recomputes a group object's status from its members during status polling. test reads the
 * smallest status among the group's managed members in the ManagedObject table. It writes that
 * status to the group through TopoAPI when it is a known severity that differs from the current
 * one. A group with no members or no status result is set to clear. Every path returns -1, so any
 * change happens only through api.updateStatus.
 */
package com.adventnet.me.opmanager.statuspoll;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.netwatch.UserTester;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.relational.RelationalUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class MOGroupUserTester implements UserTester {

	public int test(ManagedObject mo, TopoAPI api) {
		String groupName = mo.getName();
		// Objects that are not groups are left untouched.
		if(!mo.getIsGroup()){
			return -1;
		}
		
		try{
			SeverityInfo severityInfo = SeverityInfo.getInstance();
			String[] members = mo.getGroupMembers();
			if (members != null && members.length > 0) {
				// Adds one placeholder per member, so three members end the query with "in ( ?, ?,
				// ? )"; the names are then bound by position starting at 1.
				String selectQuery = "select min(status) from ManagedObject where " + RelationalUtil.getAlias("managed") + "='true' and " + RelationalUtil.getAlias("name") + " in ( ";
				for(int i=0;i < members.length;i++){
					if(i == (members.length - 1)){
						selectQuery = selectQuery + "? )";
					}else{
						selectQuery = selectQuery + "?, ";
					}
				}
				
				PreparedStatement ps = NmsUtil.relapi.getPreparedStatement(selectQuery);
				String minStatus = null;;
				try {
				// bind member names as parameters
				for(int i=0;i < members.length;i++){
					ps.setString(i + 1, members[i]);
				}
				ResultSet rs = NmsUtil.relapi.executeQuery(ps);
				if(rs.next()){
					minStatus = rs.getString(1);
				}
				} finally {
					// closing the statement closes its result set too
					ps.close();
				}
				
				// min over no managed rows gives SQL NULL, which may come back as null or as the
				// text "null"; both lead to clear.
				if(minStatus != null && (!minStatus.toLowerCase().equals("null"))){
					int maxStatusVal = Integer.parseInt(minStatus);
					System.err.println("MAX STATUS for Grooup : " + groupName + " IS " + maxStatusVal);
					// A smallest status outside the known severities leaves the group unchanged.
					if (severityInfo.contains(maxStatusVal)) {
						if ((mo.getStatus()) != maxStatusVal) {
							api.updateStatus(groupName, maxStatusVal);
						}
						return -1;
					}
					return -1;
				}else{
					setClear(mo,api,severityInfo);
					return -1;
				}
				
			}else{
				setClear(mo,api,severityInfo);
				return -1;
			}
		}catch(Exception e){
			e.printStackTrace();
			OpManagerLogger.printErr(2,"Exception occured while getting max status of group ... ",e);
		}
		
		return -1;
	}
	
	/**
	 * Writes the clear severity only if the group is not already clear, which avoids a redundant
	 * update; failures are printed and ignored.
	 */
	private void setClear(ManagedObject mo,TopoAPI api, SeverityInfo severityInfo){
		try {
			if ((mo.getStatus()) != severityInfo.getClear()) {
				api.updateStatus(mo.getName(), severityInfo.getClear());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
