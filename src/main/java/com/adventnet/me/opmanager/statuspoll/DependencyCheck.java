/*
 * Decides whether a polled object takes its status from the object it depends on. The constructor
 * caches severity values from the shared severity iterator. checkDependency looks up the
 * dependency by name through TopoAPI. When the dependency's debounce count matches the polled
 * object's up-dependency setting, it copies the dependency's status and debounce count onto the
 * polled object.
 */
package com.adventnet.me.opmanager.statuspoll;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.TopoAPI;

public class DependencyCheck {

    private int clearSeverity = -1; 
    private int serviceDownSeverity = -1;
    private int criticalSeverity = -1;

    public DependencyCheck () {
    		
	SeverityIterator iter = (SeverityInfo.getInstance()).getIterator();

	iter.moveToClear();
	this.clearSeverity = iter.getCurrent();	
	
	iter.moveToClear();
	// Repositions on clear and takes the severity one step before it.
	this.serviceDownSeverity = iter.getPrevious(1);
	
	iter.moveToHighest();
	this.criticalSeverity = iter.getCurrent();
    }

    /**
     * Returns false only when the dependency's status was copied; a missing name, a missing or
     * failing lookup, a dependency at serviceDownSeverity, or a debounce mismatch each return
     * true.
     */
    public boolean checkDependency (OpManagerObject moToPoll, TopoAPI api) { 

	String depName = moToPoll.getDependent();
	boolean bStillPurge = false;

	if (depName == null || depName.length() <= 0) {
	    return true;
	}

	OpManagerObject dependedMO = null;
	try {
	    dependedMO = (OpManagerObject) api.getByName(depName);
	    if (dependedMO == null) {
		return true;
	    }
	}catch (Exception ex) {
	    System.err.println("Unable to Get Object");
	    ex.printStackTrace();
	    return true;
	}
	// An up-dependency needs a dependency debounce count of 5, otherwise the count must be 0; for
	// example, getUpDependency() false with a count of 5 returns true without copying.
	if (((moToPoll.getUpDependency()) && (dependedMO.getDebounceCount() == 5)) || ((!moToPoll.getUpDependency()) && (dependedMO.getDebounceCount() == 0))) {
		if (dependedMO.getStatus() != this.serviceDownSeverity) {
		    
		moToPoll.setStatus(dependedMO.getStatus());
		moToPoll.setDebounceCount(dependedMO.getDebounceCount());
		bStillPurge = false;

	    }else {
		return true;
	    }
	}else {
	    bStillPurge = true;
	}

	return bStillPurge;
    }
    

}
