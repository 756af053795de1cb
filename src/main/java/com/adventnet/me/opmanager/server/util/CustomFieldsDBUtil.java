/*
 * Keeps user-defined custom fields for devices and interfaces in a pool of reusable storage
 * columns. A field's definition lives in CustomFieldsDefinition. Its storage slot is a
 * FieldsMetaData row, which names an alias column in CustomFieldsForDevices or
 * CustomFieldsForInterfaces. RelationshipTable links a definition to a slot, and OccupiedCFs marks
 * the slot as taken. Adding a field inserts the definition and then associates it, which reuses a
 * free slot or creates a new alias column. Per-device values are read and written under the alias
 * names, and dissociating or deleting clears that column and frees the slot. The shared TopoAPI
 * handle is set by getInstance and is needed before interface deletion can run.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.MetaDataAccess;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import test.SwitchObject;

/**
 * Singleton reached through getInstance; the instance holds no state, while the TopoAPI handle is
 * shared statically across all callers.
 */
public class CustomFieldsDBUtil {
	/**
	 * Lazily created by getInstance under the class lock.
	 */
	private static CustomFieldsDBUtil handle = null;
	/**
	 * Set by getInstance and read by handleInterfaceDeletion to find a device and list its
	 * interfaces.
	 */
	private static TopoAPI tApi=null;

	/**
	 * Blocks until NmsUtil returns a TopoAPI, so callers can rely on tApi being non-null
	 * afterwards; synchronization keeps concurrent first calls from creating two instances.
	 */
	public static synchronized CustomFieldsDBUtil getInstance(){
		// Polls every 100 ms with no limit, so this call never returns while the API stays
		// unavailable.
		while(tApi==null)
    {
        tApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        try{
            Thread.sleep(100);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
		OpManagerLogger.printLog(4, "Inside CustomFieldsDBUtil");
		if(handle == null){
			handle = new CustomFieldsDBUtil();
		}
		return handle;
	}

	/**
	 * Returns every definition row for the object type, or null when the lookup throws, because
	 * the exception is only printed.
	 */
	public DataObject getCFsForThisObject(Integer objectType)throws Exception{
		DataObject dObj  = null;
		try{
			Criteria criteria = new Criteria(new Column("CustomFieldsDefinition","OBJECTTYPE"),objectType,0);
			dObj = DataAccess.get("CustomFieldsDefinition",criteria);	
			NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-getCFsForThisObject the CFs for this ObjectType are:"+dObj, 4);
		}
		
		catch(Exception e){
			e.printStackTrace();	
		}
				
		return dObj;
	}

	/**
	 * Reads the definitions of the object type together with their RelationshipTable links;
	 * associatedCFIds uses the link rows from this result.
	 */
	public DataObject getSelectedCFsForDevices(Integer objectType)throws Exception{
		Criteria criteria = new Criteria(new Column("CustomFieldsDefinition","OBJECTTYPE"),objectType,0);
		SelectQuery query = new SelectQueryImpl(new Table("RelationshipTable"));
		query.addSelectColumn(new Column("CustomFieldsDefinition", "CUSTOMFIELDID"));
		query.addSelectColumn(new Column("RelationshipTable", "CUSTOMFIELDID"));
		query.addSelectColumn(new Column("RelationshipTable", "ID"));
		Criteria criteria1 = new Criteria(new Column("RelationshipTable","CUSTOMFIELDID"),new Column("CustomFieldsDefinition","CUSTOMFIELDID"),0);
		query.addJoin(new Join("RelationshipTable","CustomFieldsDefinition", criteria1, 2));
		query.setCriteria(criteria);
		DataObject dObj = DataAccess.get(query);
		NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-getSelectedCFsForDevices the CFs selected for this ObjectType are:"+dObj, 4);
		return dObj;	
	}	
	
	/**
	 * True when a definition with this exact name already exists under the same object type;
	 * fields of other object types may share the name.
	 */
	public boolean doesThisFieldAlreadyExists(String fieldName, Integer objType)throws Exception{
		boolean isExist = false;
		DataObject dObj = DataAccess.get("CustomFieldsDefinition",new Criteria(new Column("CustomFieldsDefinition","FIELDNAME"),fieldName,0).and(new Column("CustomFieldsDefinition","OBJECTTYPE"),objType, 0));
		if(!dObj.isEmpty())
			isExist = !isExist;
		return isExist;	
	}

	/**
	 * Inserts the definition and then associates it right away, so a new field always takes a
	 * storage slot and may add or alter a column in the object-level table.
	 */
	public void addNewField(String fieldName,String dataType,Integer fieldLength,String description,Integer objectType)throws Exception{
		DataObject dObj = new WritableDataObject();
		Row row = new Row ("CustomFieldsDefinition");
  		row.set("FIELDNAME",fieldName);
  		row.set("OBJECTTYPE",objectType);
  		row.set("DATATYPE",dataType);
		
		// Length and description are optional and left unset when null; getId then looks for a
		// slot whose FIELDLENGTH matches null.
		if(fieldLength!=null)
  		row.set("FIELDLENGTH",fieldLength);	
		
		if(description!=null)
  		row.set("DESCRIPTION",description);
		
		row.set("FIELDTYPEID", new Integer(2));
  		dObj.addRow(row);
		DataAccess.add(dObj);
		// The private associateIt looks the definition up again by name and object type to get its
		// generated CUSTOMFIELDID.
		associateIt(fieldName,dataType,objectType,fieldLength); 
		
	}	
	
	/**
	 * Re-associates a stored definition, for example after dissociateIt, by reading its name, type
	 * and length and running the same slot assignment that addNewField uses.
	 */
	public void associateIt(Integer customFieldId)throws Exception{
		Criteria criteria = new Criteria(new Column("CustomFieldsDefinition","CUSTOMFIELDID"),customFieldId,0);
		SelectQuery query = new SelectQueryImpl(new Table("CustomFieldsDefinition"));
		query.addSelectColumn(new Column("CustomFieldsDefinition","*"));
		query.setCriteria(criteria);
		DataObject dObj = DataAccess.get(query);
		String fieldName = (String)dObj.getFirstValue("CustomFieldsDefinition","FIELDNAME");
		Integer objectType = (Integer)dObj.getFirstValue("CustomFieldsDefinition","OBJECTTYPE");
		String dataType = (String)dObj.getFirstValue("CustomFieldsDefinition","DATATYPE");
		
		// FIELDLENGTH is only cast when present, so a definition without a length keeps null and
		// is matched to length-less slots.
		Integer fieldLength = null;
		if(dObj.getFirstValue("CustomFieldsDefinition","FIELDLENGTH")!=null)
		fieldLength = (Integer)dObj.getFirstValue("CustomFieldsDefinition","FIELDLENGTH");
		associateIt(fieldName,dataType,objectType,fieldLength);
	}
	
	/**
	 * The slot is chosen or created before the link is written, and it is marked occupied
	 * afterwards so later getId calls skip it.
	 */
	private void associateIt(String fieldName,String dataType,Integer objectType,Integer fieldLength)throws Exception{
			//adding the field to RelationshipTable
			Integer cFId = getCustomFieldId(fieldName,objectType);
			// May add a FieldsMetaData row and a column, or widen an existing column, before
			// returning the slot ID.
			Integer id = getId(dataType,objectType,fieldLength);			
			NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-associateIt the field added in addToRelationshipTable&addToOccupiedCFsTable has CFID>:"+cFId+" "+"ID>:"+id, 4);
			addToRelationshipTable(cFId,id);

			//updating the OccupiedCFs table
			addToOccupiedCFsTable(id);
	}
	
	//the dissociate method is provided to dissociate one field
	public void dissociateIt(Integer customFieldId,String tableName)throws Exception{
			// Finds the slot linked to this field, then its alias column name in FieldsMetaData.
			DataObject dObj= DataAccess.get("RelationshipTable",new Criteria(new Column("RelationshipTable","CUSTOMFIELDID"),customFieldId,0));		
			Integer id = (Integer)dObj.getFirstValue("RelationshipTable","ID");
			
			dObj= DataAccess.get("FieldsMetaData",new Criteria(new Column("FieldsMetaData","ID"),id,0));
			String aliasName = (String)dObj.getFirstValue("FieldsMetaData","ALIASNAME");

			//Update the object level table to clear the values of the alias column
			UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
			updateQuery.setUpdateColumn(aliasName,null);
			DataAccess.update(updateQuery);
		
			//Update the OccupiedCFs table to delete the ID
			DataAccess.delete(new Criteria(new Column("OccupiedCFs","ID"),id,0));
		
			//Update the Relationship table to delete the CF mapping.
			DataAccess.delete(new Criteria(new Column("RelationshipTable","CUSTOMFIELDID"),customFieldId,0));
	}

	/**
	 * A slot ID in OccupiedCFs excludes that slot from the free-slot queries in getId and
	 * isTableModification.
	 */
	private void addToOccupiedCFsTable(Integer id)throws Exception{
		DataObject dObj = new WritableDataObject();
		Row row = new Row ("OccupiedCFs");
		row.set("ID",id);
		dObj.addRow(row);
		DataAccess.add(dObj);
	}

	/**
	 * One link row per associated field, pairing CUSTOMFIELDID with the FieldsMetaData slot ID.
	 */
	private void addToRelationshipTable(Integer cFId,Integer id)throws Exception{
		DataObject dObj = new WritableDataObject();
  		Row row = new Row ("RelationshipTable");
		row.set("CUSTOMFIELDID",cFId);
		row.set("ID",id);
  		dObj.addRow(row);
		DataAccess.add(dObj);
	}

	/**
	 * Returns null when no definition matches, since getFirstValue is read from an empty result.
	 */
	private Integer getCustomFieldId(String fieldName,Integer objectType)throws Exception{
		Criteria criteria = (new Criteria(new Column("CustomFieldsDefinition","FIELDNAME"),fieldName,0)).and(new Column("CustomFieldsDefinition","OBJECTTYPE"),objectType,0);	
		SelectQuery query = new SelectQueryImpl(new Table("CustomFieldsDefinition"));
		query.addSelectColumn(new Column("CustomFieldsDefinition","CUSTOMFIELDID"));
		query.setCriteria(criteria);
		DataObject dObj = DataAccess.get(query);
		return (Integer)dObj.getFirstValue("CustomFieldsDefinition","CUSTOMFIELDID");				
	}

        /**
         * Finds a free slot with the same object type, data type and length. Text and Date fields
         * can fall back to any free slot of their type, whose column is then altered to the new
         * length. When neither applies, a new slot and column are created and the method calls
         * itself to fetch that row, which relies on the new row matching the first query.
         */
        private Integer getId(String dataType,Integer objectType,Integer fieldLength)throws Exception{
		Criteria criteria = (new Criteria(new Column("FieldsMetaData","DATATYPE"),dataType,0)).and(new Column("FieldsMetaData","OBJECTTYPE"),objectType,0);	
		Criteria criteria1 = null;
		// A null length is matched through a separate criterion from a given length, so
		// length-less and sized slots are kept apart.
		if(fieldLength==null)
		criteria1 = criteria.and(new Column("FieldsMetaData","FIELDLENGTH"),fieldLength,0);
		else
		criteria1 = criteria.and(new Column("FieldsMetaData","FIELDLENGTH"),fieldLength,4);
		// Together with the join below, this requires the joined OccupiedCFs ID to be null, so a
		// slot already listed as occupied is never returned.
		Criteria criteria2 = criteria1.and(new Column("OccupiedCFs","ID"),null,0);	
		
		SelectQuery query = new SelectQueryImpl(new Table("FieldsMetaData"));
		query.addSelectColumn(new Column("FieldsMetaData","ID"));
		Criteria criteria3 = new Criteria(new Column("FieldsMetaData","ID"),new Column("OccupiedCFs","ID"),0);
		query.addJoin(new Join("FieldsMetaData","OccupiedCFs",criteria3,1));
		
		query.setCriteria(criteria2);
		DataObject dObj = DataAccess.get(query);
		DataObject dObj1=null;
		int fType = objectType.intValue();
		// An exact match is returned as is, with no change to any table.
		if (!dObj.isEmpty()){
				NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-getID the ID is free n to ber returned is>:"+dObj.getFirstValue("FieldsMetaData","ID"), 4);
			return (Integer)dObj.getFirstValue("FieldsMetaData","ID");
		}
		//intentional fall through....
		else if(dataType.equals("Text") || dataType.equals("Date")){
			//case of table modification for text and date type.
			dObj1 = isTableModification(objectType,dataType);
			// A free slot of the same type but another length is reused: its FieldsMetaData length
			// is overwritten and its column is redefined to match.
			if(!dObj1.isEmpty()){	
				String aliasName =(String)dObj1.getFirstValue("FieldsMetaData","ALIASNAME");
				Integer id = (Integer)dObj1.getFirstValue("FieldsMetaData","ID");
				NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-getID just updation of FMD table n alteration of CF4DrI table with ID>"+id, 4);
				updateFieldsMetadataTable(id,aliasName,objectType,dataType,fieldLength);
				// Object type 1 selects the device table; every other value selects the interface
				// table.
				if(fType==1)
					alterObjectLevelTable("CustomFieldsForDevices",aliasName,dataType,fieldLength);
				else
					alterObjectLevelTable("CustomFieldsForInterfaces",aliasName,dataType,fieldLength);
				return id;
			}
		}
		//case of entry...
		if(fType==1){
			NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-getID addNewEntryInFieldsMetaDataTable is called with table CF4D", 4);
			addNewEntryInFieldsMetaDataTable(objectType,dataType,fieldLength,"CustomFieldsForDevices");
		}
		else{
			NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-getID addNewEntryInFieldsMetaDataTable is called with table CF4I", 4);
			addNewEntryInFieldsMetaDataTable(objectType,dataType,fieldLength,"CustomFieldsForInterfaces");
		}
		//retreive the newly added entry from FieldsMetaDataTable	
		return getId(dataType,objectType,fieldLength);
		
	}
	
	/**
	 * Redefines the alias column as CHAR with the new maximum length; it is called only for Text
	 * and Date slots.
	 */
	private void alterObjectLevelTable(String tableName,String columnToBeModified,String dataType,Integer fieldLength)throws Exception{
		NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-alterObjectLevelTable..tableName:"+tableName+" "+"columnToBeModified:"+columnToBeModified+" "+"dataType:"+dataType+" "+"fieldLength:"+fieldLength, 4);
		// 2: modify an existing column
		AlterTableQuery query = new AlterTableQueryImpl(tableName,columnToBeModified,2 );
		query.setColumnName(columnToBeModified);
		query.setDataType("CHAR");			
		query.setMaxLength(fieldLength);
		MetaDataAccess.alterTable(query);

	}

	/**
	 * Rewrites the slot's row under the same ID with the new alias, type and length, so later
	 * exact-length lookups match it.
	 */
	private void updateFieldsMetadataTable(Integer id,String aliasName,Integer objectType,String dataType,Integer fieldLength) throws Exception{
		DataObject dObj = DataAccess.get("FieldsMetaData",new Criteria(new Column("FieldsMetaData", "ID"),id,0));
		Row r = new Row ("FieldsMetaData");
  		r.set("ID", id);
  		r.set("ALIASNAME", aliasName);
  		r.set("OBJECTTYPE", objectType);
  		r.set("DATATYPE", dataType);
  		r.set("FIELDLENGTH", fieldLength);
  		dObj.updateRow(r);
  		DataAccess.update(dObj);
	}

	/**
	 * Returns the free slots of this object type and data type, with no length filter; getId uses
	 * the first one.
	 */
	private DataObject isTableModification(Integer objectType,String dataType)throws Exception{
	
		SelectQuery query = new SelectQueryImpl(new Table("FieldsMetaData"));		
		query.setCriteria( (new Criteria(new Column("OccupiedCFs","ID"),null,0)).and(new Column("FieldsMetaData","OBJECTTYPE"),objectType,0).and(new Column("FieldsMetaData","DATATYPE"),dataType,0));
			query.addSelectColumn(new Column("FieldsMetaData","ID"));
			query.addSelectColumn(new Column("FieldsMetaData","ALIASNAME"));
			query.addSelectColumn(new Column("FieldsMetaData","FIELDLENGTH"));
			query.addSelectColumn(new Column("OccupiedCFs","ID"));
			Criteria criteria3 = new Criteria(new Column("FieldsMetaData","ID"),new Column("OccupiedCFs","ID"),0);
			query.addJoin(new Join("FieldsMetaData","OccupiedCFs",criteria3,1));
		
			RelationalAPI.getInstance().getSelectSQL(query);
			return DataAccess.get(query);
	}
	
	/**
	 * Creates a slot row and then its column, so the FieldsMetaData entry exists before the table
	 * is altered.
	 */
	private void addNewEntryInFieldsMetaDataTable(Integer objectType,String dataType,Integer fieldLength,String tableName)throws Exception{
		int count = getCount(objectType);
		// Aliases are numbered per object type from the current slot count; with 3 slots for type
		// 1, the new alias is UDF4.
		String aliasName = "UDF"+(count+1);
		DataObject dObj = new WritableDataObject();
		Row row = new Row ("FieldsMetaData");
		row.set("ALIASNAME",aliasName);
		row.set("OBJECTTYPE",objectType);
		row.set("DATATYPE",dataType);
		if(fieldLength!=null)
		row.set("FIELDLENGTH",fieldLength);
		dObj.addRow(row);
		DataAccess.add(dObj);
		//Add a column in object level table
		addNewColumnInObjectLevelTable(aliasName,fieldLength,dataType,tableName);		
	}

	/**
	 * Adds the alias column to the device or interface table.
	 */
	private void addNewColumnInObjectLevelTable(String columnToBeModified,Integer fieldLength,String dataType,String tableName)throws Exception{
		NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-addNewColumnInObjectLevelTable..tableName:"+tableName+" "+"columnToBeModified:"+columnToBeModified+" "+"dataType:"+dataType+" "+"fieldLength:"+fieldLength, 4);
		// 1: add a new column
		AlterTableQuery query = new AlterTableQueryImpl (tableName,columnToBeModified,1);
		query.setColumnName(columnToBeModified);			
		// Numeric fields get a DOUBLE column with no length, and every other type gets CHAR sized
		// by fieldLength.
		if(dataType.equals("Numeric"))
			query.setDataType("DOUBLE");
		else{
			query.setDataType("CHAR");
			query.setMaxLength(fieldLength);
		}
		// Nullable, so existing device rows need no value for the new column.
		query.setNullable(true);
		MetaDataAccess.alterTable(query);
	}
	
	/**
	 * Collects CUSTOMFIELDID from each link row of the object type; the result is empty when no
	 * field of that type is associated.
	 */
	public ArrayList associatedCFIds(Integer objectType)throws Exception{
		DataObject dObj = getSelectedCFsForDevices(objectType);
		ArrayList associatedCFIds = new ArrayList();
		if(!dObj.isEmpty()){
			Iterator rlsIterator = dObj.getRows("RelationshipTable");
			while(rlsIterator.hasNext()){
				Row row = (Row) rlsIterator.next();		
				// Reads the value as loaded from the database, not any changed value.
				Integer cFId = (Integer)row.getOriginalValue("CUSTOMFIELDID");
				associatedCFIds.add(cFId);
			}	
		}
		return associatedCFIds;
	}

	/**
	 * Removes the definition and, when it was associated, frees its slot and clears the alias
	 * column in every row of tableName.
	 */
	public void deleteField(Integer customFieldId,String tableName) throws Exception {
		NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-deleteField the CFID is.. "+customFieldId, 4);
		// The link is read before the definition is deleted, so the slot ID can still be found
		// afterwards.
		DataObject dObj = DataAccess.get("RelationshipTable",new Criteria(new Column("RelationshipTable","CUSTOMFIELDID"),customFieldId,0));		
		
		// The definition is deleted whether or not the field was ever associated.
		DataAccess.delete("CustomFieldsDefinition",new Criteria(new Column("CustomFieldsDefinition", "CUSTOMFIELDID"),customFieldId,0));		
			
		// Without a link there is no slot or column to free, so only the definition goes.
		if(!dObj.isEmpty()){
			Integer id = (Integer)dObj.getFirstValue("RelationshipTable","ID");
			
			dObj= DataAccess.get("FieldsMetaData",new Criteria(new Column("FieldsMetaData","ID"),id,0));
			String aliasName = (String)dObj.getFirstValue("FieldsMetaData","ALIASNAME");
			//delete the association for the passed customFieldId to this id
			DataAccess.delete("OccupiedCFs",new Criteria(new Column("OccupiedCFs","ID"),id,0));
			DataAccess.delete("RelationshipTable",new Criteria(new Column("RelationshipTable","CUSTOMFIELDID"),customFieldId,0));
			//Update the object level table to clear the values of the alias column
			UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
			updateQuery.setUpdateColumn(aliasName,null);
			DataAccess.update(updateQuery);
			NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-deleteField the field is already associated n customFieldId is>"+customFieldId, 4);
		}
	}

	/**
	 * Builds a table keyed by CUSTOMFIELDID string, holding one Properties per field with name,
	 * description, length, alias and data type; callers add each value under the alias as key.
	 */
	public Hashtable getAssignedDeviceCFAsProps(Integer objectType)throws Exception{
		SelectQuery selectQuery = new SelectQueryImpl(new Table("CustomFieldsDefinition"));
		selectQuery.addSelectColumn(new Column("CustomFieldsDefinition","CUSTOMFIELDID"));
		selectQuery.addSelectColumn(new Column("CustomFieldsDefinition","FIELDNAME"));
		selectQuery.addSelectColumn(new Column("CustomFieldsDefinition","DESCRIPTION"));
		selectQuery.addSelectColumn(new Column("FieldsMetaData","DATATYPE"));
		selectQuery.addSelectColumn(new Column("FieldsMetaData","ALIASNAME"));
		selectQuery.addSelectColumn(new Column("CustomFieldsDefinition","FIELDLENGTH"));
		selectQuery.addSelectColumn(new Column("FieldsMetaData","ID"));
		selectQuery.addSelectColumn(new Column("RelationshipTable","CUSTOMFIELDID"));
		selectQuery.addSelectColumn(new Column("RelationshipTable","ID"));
		selectQuery.setCriteria(new Criteria(new Column("CustomFieldsDefinition","OBJECTTYPE"),objectType,0));
		// The joins lead from each definition through its link to its slot, so alias and data type
		// come from the slot while length and description come from the definition.
		selectQuery.addJoin(new Join("CustomFieldsDefinition","RelationshipTable" ,new String[]{"CUSTOMFIELDID"},new String[]{"CUSTOMFIELDID"},2));
		selectQuery.addJoin(new Join("RelationshipTable","FieldsMetaData" ,new String[]{"ID"},new String[]{"ID"},2));
		String sSQL = RelationalAPI.getInstance().getSelectSQL(selectQuery);
			NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-getAssignedDeviceCFAsProps the query is >"+sSQL, 4);
		DataObject dObj = DataAccess.get(selectQuery);
		Properties cfProps = null;
		Hashtable assignedCFsProps = new Hashtable();
	
		if(!dObj.isEmpty()){
			Iterator it = dObj.getRows("CustomFieldsDefinition");	
			while(it.hasNext()){
				cfProps = new Properties();
				Row row1 = (Row)it.next();
				// Finds the slot row by following the definition row to its link row and then to
				// FieldsMetaData.
				Row row2 = dObj.getRow("FieldsMetaData",dObj.getRow("RelationshipTable",row1));
				cfProps.put("CUSTOMFIELDID",String.valueOf(row1.get("CUSTOMFIELDID")));
				cfProps.put("FIELDNAME",(String)row1.get("FIELDNAME"));
				if(row1.get("DESCRIPTION")!=null)
				cfProps.put("DESCRIPTION",(String)row1.get("DESCRIPTION"));
				if(row1.get("FIELDLENGTH")!=null)
				cfProps.put("FIELDLENGTH",(Integer)row1.get("FIELDLENGTH"));
				cfProps.put("ALIASNAME",(String)row2.get("ALIASNAME"));
				cfProps.put("DATATYPE",(String)row2.get("DATATYPE"));
				assignedCFsProps.put(String.valueOf(row1.get("CUSTOMFIELDID")),cfProps);
			}
		}
			NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-getAssignedDeviceCFAsProps the assignedCFs b4 returned are>"+assignedCFsProps, 4);
		return assignedCFsProps;
	}
	
	
	//returns the assigned custom fields with this device's values filled in
	public Hashtable getCFsForThisDevice(String deviceName,Integer objectType,String tableName)throws Exception{
		// Starts from the field list for the object type; when the device has no row in tableName,
		// the list comes back with no values filled in.
		Hashtable assignedCFsProps = getAssignedDeviceCFAsProps(objectType);
			if(assignedCFsProps!=null){
			SelectQuery selectQuery = new SelectQueryImpl (new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName,"*"));
			selectQuery.setCriteria(new Criteria(new Column(tableName,"DEVICENAME"),deviceName,0));
			DataObject dObj = DataAccess.get(selectQuery);
				// For each field, the value is copied from the device row into a clone of its
				// Properties under the alias name, and the clone replaces the original entry.
				if(!dObj.isEmpty()){
					Enumeration e = assignedCFsProps.elements();
					while(e.hasMoreElements()){
						// Cloning leaves the Properties built by getAssignedDeviceCFAsProps
						// unchanged while values are added.
						Properties cfProps = (Properties)((Properties)e.nextElement()).clone();
						String aliasName = cfProps.getProperty("ALIASNAME");
						String customFieldId = cfProps.getProperty("CUSTOMFIELDID");
						String dataType = cfProps.getProperty("DATATYPE");
						Iterator it = dObj.getRows(tableName);			
						while(it.hasNext()){
   						Row row = (Row)it.next();
						// Null columns are skipped, so a field with no stored value has no alias
						// key in its Properties.
						if(row.get(aliasName)!=null){
							if(dataType.equals("Numeric")){
								cfProps.put(aliasName,doubleToString((Double)row.get(aliasName)));
							}
							else
								cfProps.put(aliasName,(String)row.get(aliasName));
							}
							}	
							NmsLogMgr.OPMMISC.log("Inside CustomFieldsDBUtil-getCFsForThisDevice the assignedCFsProps b4 returned are>"+assignedCFsProps, 4);
							assignedCFsProps.put(customFieldId,cfProps);
				}			
				return assignedCFsProps;
				}
			}
			return assignedCFsProps;
	
	}
		/**
		 * True when tableName already has a row for this name; callers use it to choose between
		 * update and add, and deletion uses it to find rows to remove.
		 */
		public boolean isItUpdateForThisDevice(String deviceName,String tableName)throws Exception{
		boolean isThere = false;
		SelectQuery selectQuery = new SelectQueryImpl (new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName,"DEVICENAME"));
		selectQuery.setCriteria(new Criteria(new Column(tableName,"DEVICENAME"),deviceName,0));
		DataObject dObj = DataAccess.get(selectQuery);
		if(!dObj.isEmpty())
			isThere = !isThere;
		return isThere;
	}

/**
 * Writes the non-blank alias values from the Properties into the existing row for the device.
 */
public void updateFieldsForThisDevice(String tableName,String deviceName,Hashtable assignedCFsProps)throws Exception{
		DataObject dObj = DataAccess.get(tableName,new Criteria(new Column(tableName, "DEVICENAME"),deviceName,0));
		Row r = new Row (tableName);
		r.set("DEVICENAME",deviceName);
		String aliasName=null;
		String value = null;
		Enumeration e = assignedCFsProps.elements();
		while(e.hasMoreElements()){
			Properties cfProps = (Properties)e.nextElement();
			aliasName = cfProps.getProperty("ALIASNAME");
			value = cfProps.getProperty(aliasName);
			// Null or whitespace-only values are not set in the row.
			if ((value==null) || ((value.trim()).equals("")))
			  continue;
  		// Numeric values are parsed with new Double, so text that is not a number throws
  		// NumberFormatException and nothing is written.
  		if((cfProps.getProperty("DATATYPE")).equals("Numeric"))
  		r.set(aliasName, new Double (cfProps.getProperty(aliasName)));
  		else
  		r.set(aliasName, cfProps.getProperty(aliasName));
		}
		dObj.updateRow(r);
		DataAccess.update(dObj);
	}
	
			/**
			 * Inserts a new row for the device with the same value rules as
			 * updateFieldsForThisDevice; an existing row for the name is not checked here.
			 */
			public void addFieldsForThisDevice(String tableName,String deviceName,Hashtable assignedCFsProps)throws Exception{
		DataObject dObj = new WritableDataObject();
		Row r = new Row (tableName);

  		r.set("DEVICENAME",deviceName);
  		
	String aliasName=null;
		String value = null;
		Enumeration e = assignedCFsProps.elements();
		while(e.hasMoreElements()){
			Properties cfProps = (Properties)e.nextElement();
			aliasName = cfProps.getProperty("ALIASNAME");
			value = cfProps.getProperty(aliasName);
			// Blank values are left unset, so their columns take no value in the new row.
			if ((value==null) || ((value.trim()).equals("")))
			  continue;
  		if((cfProps.getProperty("DATATYPE")).equals("Numeric"))
  		r.set(aliasName, new Double (cfProps.getProperty(aliasName)));
  		else
  		r.set(aliasName, cfProps.getProperty(aliasName));
		}
		dObj.addRow(r);
		DataAccess.add(dObj);
	}
	/**
	 * Counts FieldsMetaData rows for this object type. When the query throws, the exception is
	 * printed and thrown again.
	 */
	private int getCount(Integer objectType)throws Exception{
		int count = 0;
			RelationalAPI relapi=null;
			DataSet result1=null;
             // Opened here and closed in finally whether the count succeeds or throws.
             Connection connection =null;
		 try{
			 relapi=RelationalAPI.getInstance();
			 SelectQuery query=new SelectQueryImpl(new Table("FieldsMetaData"));
			 Column column1 = new Column(null, "*").count();
			 column1.setColumnAlias("COLUMN_COUNT");
			 query.addSelectColumn(column1);	
			 Criteria criteria = new Criteria(new Column ("FieldsMetaData","OBJECTTYPE"),objectType,0);
			 query.setCriteria(criteria);
			 // Runs through a raw connection, and the count is read from the first row under the
			 // COLUMN_COUNT alias.
			 connection = relapi.getConnection();
			 result1 = relapi.executeQuery(query, connection);
			 if(result1.next()){
                count= ((Number)result1.getValue("COLUMN_COUNT")).intValue();
                }
                }
                catch(Exception e){e.printStackTrace(); throw e;}
                finally{if(result1!=null) result1.close(); if(connection!=null) connection.close();                }
		return count;
	}

	/**
	 * Turns Double.toString output into plain digits for display, since Java uses exponent form
	 * for magnitudes of at least 10^7 or below 10^-3.
	 */
	private String doubleToString(Double doubleValue){
		String finalString = null;
		String orgString = doubleValue.toString();
		// The mantissa is split at the dot, so 1.2345E7 gives intPart 1, decPart 2345 and exp 7.
		if(orgString.indexOf("E")!=-1){
			int eIndex = orgString.indexOf("E");
			String leftPart = orgString.substring(0,eIndex);
			int dotIndex = leftPart.indexOf(".");
			String intPart = leftPart.substring(0,dotIndex);
			String decPart = leftPart.substring(dotIndex+1,eIndex);
			String rightPart = orgString.substring(eIndex+1,orgString.length());
			int exp = new Integer(rightPart);
			int zeroesReq=0;
			StringBuffer zeroes = new StringBuffer();
			String zeroString = new String();
			// With more exponent than fraction digits, zeros are padded: 1.2345E7 needs 3 zeros
			// and gives 12345000, while 1.234E3 needs none and gives 1234.
			if((zeroesReq=exp-decPart.length())>0){
			for(int i=0;i<zeroesReq;i++){
				zeroes = zeroes.append("0");
			}
			zeroString = zeroes.toString();
			finalString = new StringBuffer().append(intPart).append(decPart).append(zeroString).toString();
			return finalString;
			}
			else if(zeroesReq==0){
				finalString = new StringBuffer().append(intPart).append(decPart).toString();
				return finalString;
			}
			else{
				// Negative exponents go through BigDecimal, so 1.5E-4 gives 0.00015.
				if(exp<0) return new BigDecimal(orgString).stripTrailingZeros().toPlainString();
				// A positive exponent shorter than the fraction moves the dot: 1.23456E3 gives
				// 1234.56.
				String newDecPart = decPart.substring(0,exp);
				String lastDecPart = decPart.substring(exp,decPart.length());
				finalString = new StringBuffer().append(intPart).append(newDecPart).append(".").append(lastDecPart).toString();
				return finalString;
			}
		}
		else{
		// Without an exponent, a zero fraction is dropped. For example, 12.0 gives 12 and 12.75 stays 12.75.
		int dotIndex = orgString.indexOf(".");
		finalString = orgString.endsWith(".0") ? orgString.substring(0,dotIndex) : orgString;
		
		return finalString;
	}
		
	}
	/**
	 * Removes the device's custom-field row if one exists and then the custom-field rows of its
	 * interfaces.
	 */
	public void deleteDeviceDetails(String deviceName) throws Exception
	{
		// When the device has no custom-field row, only its interfaces are handled.
		boolean res = isItUpdateForThisDevice(deviceName,"CustomFieldsForDevices");
		// Interface rows are still removed when the device has no row.
		if (!res)
		{
			handleInterfaceDeletion(deviceName);
			return;
		}

		Criteria criteria = new Criteria(new Column("CustomFieldsForDevices","DEVICENAME"),deviceName,0);
		DataAccess.delete(criteria);
	
		handleInterfaceDeletion(deviceName);

	}
	
	/**
	 * Lists the device's interfaces through TopoAPI and deletes those that have a row in
	 * CustomFieldsForInterfaces; all exceptions are printed and not passed on.
	 */
	private void handleInterfaceDeletion(String deviceName){
		Properties props = new Properties();
		OpManagerObject mObj=null;
		try{
			// When the lookup fails, mObj stays null and the parentNode branch is taken.
			mObj = (OpManagerObject)tApi.getByName(deviceName);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}

		// Interfaces of a SwitchObject are found by parentKey, and those of any other object by
		// parentNode.
		if(mObj instanceof SwitchObject){
			props.setProperty("parentKey", deviceName);		
		}
		else
		props.setProperty("parentNode", deviceName);
	
		Vector interfaceVec = null;
		try{
			interfaceVec = tApi.getObjectNamesWithProps(props);	
		OpManagerLogger.printLog(4, "CustomFieldsDBUtil::handleInterfaceDeletion::Interface objects :"+interfaceVec);
		
		if(interfaceVec==null || interfaceVec.isEmpty()){
			
			return;
			}
		

		// Sized to all interfaces, but filled only with names that have a row, so any slots past i
		// stay null.
		String listOfInterface[] = new String[interfaceVec.size()];
		int i=0;
		for(Enumeration e = interfaceVec.elements();e.hasMoreElements();){
			String interfaceName = (String)e.nextElement();		
			boolean res = isItUpdateForThisDevice(interfaceName,"CustomFieldsForInterfaces");
			if(res==true){
				listOfInterface[i] = interfaceName;			
				i++;
			}
		}	
		// One delete covers every collected interface name.
		Criteria criteria = new Criteria(new Column("CustomFieldsForInterfaces","DEVICENAME"),listOfInterface,8);
			DataAccess.delete(criteria);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Deletes the device rows for all names in one call, then handles the interfaces of each
	 * device in turn.
	 */
	public void deleteDeviceArrayAndDetails(String str[]) throws Exception
	{
	
		// Unlike deleteDeviceDetails, no check is made beforehand that each device has a row.
		Criteria criteria = new Criteria(new Column("CustomFieldsForDevices","DEVICENAME"),str,8);
		DataAccess.delete(criteria);	
		for(int i=0;i<str.length;i++){

			String deviceName = str[i];
			handleInterfaceDeletion(deviceName);
		}
	}
	


}
