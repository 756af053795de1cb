/*
 * Runs device status polls and turns each result into a status, events, availability records and
 * collected values. The constructor waits for the topology and event services, derives the
 * severity levels from the severity iterator and loads the per-category poller lists into
 * POLLER_INFO. collectDataAndGetUpdatedObject looks up the device, checks its parent dependency,
 * maps the poll severity to an event and debounce key, may copy status from a dependent device,
 * and then passes the device to every CategoryPoller of its category. handleAlarmClearDelete
 * resets the debounce count when a down-type alarm is cleared or deleted, and forwards the alarm
 * to the same pollers.
 */
package com.adventnet.me.opmanager.server.poll;

import com.adventnet.me.opmanager.server.statuspoll.DevicePoller;
import com.adventnet.me.opmanager.server.util.CategoryInfoParser;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.StoreAvailability;
import com.adventnet.me.opmanager.statuspoll.DependencyCheck;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.ProtocolProvider;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.severity.SeverityIterator;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Protocol provider for device status polls. Identifies the devices
 * which were not pollable and generates events if necessary.
 */
public class OpManagerDataCollector implements ProtocolProvider {

    private Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * Alarm texts are looked up once from resource keys when the instance is built, and then
     * reused for every poll.
     */
    private final String serviceWentDownMsg = NmsUtil.GetString("webclient.fault.alarms.servicedownmsg");
    private final String serviceCameUpMsg = NmsUtil.GetString("webclient.fault.alarms.serviceupmsg");
    private final String onePollMissedMsg = NmsUtil.GetString("webclient.fault.alarms.onepollmissedmsg");
    private final String threePollMissedMsg = NmsUtil.GetString("webclient.fault.alarms.threepollsmissedmsg");
    private final String deviceDownMsg = NmsUtil.GetString("webclient.fault.alarms.devicedownmsg");
    private final String deviceUpMsg = NmsUtil.GetString("webclient.fault.alarms.deviceupmsg");
    private DevicePoller devPoll = null;
    private DependencyCheck depChk = null;
    private boolean service = true;
    private TopoAPI tApi;
    private EventAPI eApi;

    /**
     * Maps a category name to a Vector of initialized CategoryPoller instances, and is rebuilt per
     * category by updatePollerInfo.
     */
    public static Hashtable POLLER_INFO = new Hashtable();

    private int criticalSeverity;
    private int majorSeverity;
    private int minorSeverity;
    private int warningSeverity;
    private int clearSeverity;

    private static OpManagerDataCollector edc = null;

    public OpManagerDataCollector() {
	// Retries every 100 ms until NmsUtil returns the API, so the constructor does not return while
	// the service is unavailable.
	while (tApi == null) {
	    tApi = (TopoAPI)NmsUtil.getAPI("TopoAPI");
	    try {
		Thread.sleep(100);
	    }
	    catch (Exception e) {/*continue*/}
	}
	while (eApi == null) {
	    eApi = (EventAPI)NmsUtil.getAPI("EventAPI");
	    try {
		Thread.sleep(100);
	    }
	    catch (Exception e) {/*continue*/}
	}

	depChk = new DependencyCheck();
	devPoll = new DevicePoller();

	// All severities come from the iterator's order rather than from fixed numbers: critical is
	// the highest, and clear is the clear level.
	SeverityIterator si = SeverityInfo.getInstance().getIterator();
	si.moveToHighest();
	criticalSeverity = si.getCurrent();

	si.moveToClear();
	clearSeverity = si.getCurrent();

	// The iterator was just moved to clear, so warning is one step before clear.
	warningSeverity = si.getPrevious(1);

	// The iterator is reset to clear before each offset, so minor is two steps and major is three
	// steps before clear.
	si.moveToClear();
	minorSeverity = si.getPrevious(2);

	si.moveToClear();
	majorSeverity = si.getPrevious(3);

	updatePollerInfo();
    }

    public void updatePollerInfo() {
	// Each category's value is a comma-separated list of class names; for example, "A, B" gives
	// that category a Vector holding instances of A and B in that order.
	Map categoryPollers = CategoryInfoParser.getInstance().getAllCategoryInfoFor("POLLERS");
	HashMap inst = new HashMap();
	for (Object categoryKey : categoryPollers.keySet()) {
	    String category = categoryKey.toString();
	    String pollers = categoryPollers.get(category).toString();
	    logger.log(Level.FINER, "pollerNames " + pollers + " for category " + category);
	    StringTokenizer st = new StringTokenizer(pollers, ",");
	    Vector v = new Vector();
	    while (st.hasMoreTokens()) {
		String k = st.nextToken().trim();
		logger.log(Level.FINER, "pollerName " + k);
		try {
		    // Within one call, a class name is instantiated only once and the instance is shared
		    // across categories, but initialize runs once for each category that lists it.
		    CategoryPoller cp = (CategoryPoller)inst.get(k);
		    if (cp == null) {
			Class c = Class.forName(k);
			cp = (CategoryPoller)c.newInstance();
			inst.put(k, cp);
		    }
		    cp.initialize(category);
		    v.addElement(cp);
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    // Replaces only the categories that are present now; entries for categories missing from
	    // the map stay in POLLER_INFO.
	    POLLER_INFO.put(category, v);
	}
	logger.log(Level.FINER, "Poller info updated with " + POLLER_INFO);
    }

    /**
     * Synchronized, so concurrent first calls build a single shared instance.
     */
    public static synchronized OpManagerDataCollector getInstance() {
	if (edc == null) {
	    edc = new OpManagerDataCollector();
	}
	return edc;
    }

/*
 * ProtocolProvider entry point for the polled data of a device.
 */
    public void collectData(Vector vect) {
	collectDataAndGetUpdatedObject(vect);
    }

    public OpManagerObject collectDataAndGetUpdatedObject(Vector vect) {
	// Only the first PolledData in the vector is used.
	PolledData pdata = (PolledData) vect.elementAt(0);
	int value;
	
	CollectedInfo collectedData = new CollectedInfo();
	collectedData.setAgent(pdata.getAgent());
	collectedData.setTime(System.currentTimeMillis());
	MultiplePolledData mdata = new MultiplePolledData();
	mdata.setId(pdata.getId());
	Properties cateProps = pdata.getProperties();
	mdata.setProperties(cateProps);

	OpManagerObject opMgrObject;
	// check in topology
	try {
	    opMgrObject = (OpManagerObject)tApi.getByName(pdata.getParentObj());
	}
	catch (Exception e) {
	    e.printStackTrace();
	    // Returns null when the parent object cannot be read from topology or does not exist, so
	    // callers must handle null.
	    return null;
	}

	if (opMgrObject == null) {
	    return null;
	}
	String source = opMgrObject.getDisplayName();
	// Status and debounce count are captured before the dependency check, so later steps compare
	// against the values from before this poll.
	int status = opMgrObject.getStatus();
	int prevDebCount = opMgrObject.getDebounceCount();
	// Defaults to 1 and is overwritten only when the test properties carry a responseTime.
	int responseTime = 1;

	// Check ParentStatus
	if (depChk.checkDependency(opMgrObject, tApi)) {
	    Properties props = devPoll.getTestProps(opMgrObject, tApi);
	    value = Integer.parseInt(props.getProperty("severity"));
	    if (props.getProperty("responseTime") != null) {
		responseTime = Integer.parseInt(props.getProperty("responseTime"));
	    }

	    logger.log(Level.FINE, "DevicePoller Props " + props);
	    // A negative severity keeps the current status while a debounce is in progress (count
	    // above 0), and otherwise treats the device as clear.
	    if (value < 0) {
		if (prevDebCount > 0) {
		    value = status;
		}
		else {
		    value = clearSeverity;
		}
	    }
	    else {
	
		/*
		 * Event generation and availability updates are handled here
		 */

		String device = opMgrObject.getName();
		String severityStr = device + "_Poll";
		String category = opMgrObject.getCategory();
		String msg = null;
		String debounceKey = "";
		boolean generateEvent = true;
	
		// check for dependency status
		String dependent = opMgrObject.getDependent().trim();

		logger.log(Level.FINE, opMgrObject.getName() + " is depends on " + dependent);
		if (dependent != null && dependent.length() > 0) {
		    try {
			// Query the status of dependency list and set same status as dependency
			PolledData polle = getPolledDataForDevice(dependent);
			logger.log(Level.FINE, "Dependent device polleddata is " + polle);
			if (polle != null) {
			    Vector tempVec = new Vector();
			    tempVec.addElement(polle);
			    OpManagerObject depObj = collectDataAndGetUpdatedObject(tempVec);
			    if (depObj != null) {
				logger.log(Level.FINE, "Dependent device object after status polling " + depObj.getProperties() + opMgrObject.getUpDependency());
			
				// update dependency status in opMgrObject
				if (((opMgrObject.getUpDependency() && depObj.getDebounceCount() > 0) || (!opMgrObject.getUpDependency() && depObj.getDebounceCount() == 0)) && depObj.getStatus() != warningSeverity) {
				    opMgrObject.setStatus(depObj.getStatus());
				    opMgrObject.setDebounceCount(depObj.getDebounceCount());

				    // don't generate event
				    generateEvent = false;

				    // Add this event by calling the updateStatus call
				    try {
					tApi.updateStatus(opMgrObject.getName(), depObj.getStatus());
				    }
				    catch (Exception e) {
					e.printStackTrace();
				    }
				}
			    }
			}
		    }
		    catch (Exception e) {
			System.err.println("Unable to Get Dependent Object");
			e.printStackTrace();
		    }
		}
	
		// Each handled severity picks the alarm text and the debounce key. For any other value,
		// msg stays null and the key stays empty.
		switch (value) {

		case (3):
		    msg = onePollMissedMsg;
		    debounceKey = "ONE POLL";
		    if (generateEvent) {
			// Down time is recorded only on this first-missed-poll case, and only when the status
			// was not taken from the dependent.
			StoreAvailability.getInstance().storeDownStatus(pdata.getId(), "Device", System.currentTimeMillis());
		    }
		    break;
	
		case (2):
		    msg = threePollMissedMsg;
		    debounceKey = "THREE POLL";
		    break;
	
		case (1):
		    msg = deviceDownMsg;
		    debounceKey = "DEVICE DOWN";
		    break;
	
		case (5):
		    
		    // Store the up status of the device
		    StoreAvailability.getInstance().storeUpStatus(pdata.getId(), "Device", System.currentTimeMillis());
		    msg = deviceUpMsg;
		    // The clear key follows the previous debounce count: 3 or 4 gives THREE-POLL-CLEAR, 1
		    // or 2 gives ONE-POLL-CLEAR, and anything else, such as 0, gives DEVICE-DOWN-CLEAR.
		    switch (prevDebCount) {
		    case (3):
		    case (4):
			debounceKey = "THREE-POLL-CLEAR";
			break;
		    case (1):
		    case (2):
			debounceKey = "ONE-POLL-CLEAR";
			break;
		    default:
			debounceKey = "DEVICE-DOWN-CLEAR";
		    }
		    break;
		}

		if (generateEvent) {
		    //generate events
		    OpManagerServerUtil.generateEvent(device, value, severityStr, category, msg, debounceKey, source);
		
		    // update the object status
		    opMgrObject.setStatus(value);
		}

		// Status update for CLEAR
		if (value == clearSeverity) {
		
		    // Check for dependency
		    if (dependent != null && dependent.length() > 0) {
			// A clear device that has a dependent also pushes clear to topology, since no event
			// from the dependency path updated it.
			try {
			    // Add this event by calling the updateStatus call
			    tApi.updateStatus(opMgrObject.getName(), clearSeverity);
			}
			catch (Exception e) {
			    e.printStackTrace();
			}
		    }
		}
	    }
	
	    // A responseTime of -1 means no response-time value is stored under "Device".
	    if (responseTime != -1) {
		collectedData.setValue(mdata, responseTime, "Device");
	    }
	
	    String pl = props.getProperty("packetLoss");
	    if (pl != null) {
		try {
		    // An unparsable packet-loss value is logged and skipped, and the response-time value
		    // is still kept.
		    collectedData.setValue(mdata, Integer.parseInt(pl), "Packet_Loss");
		}
		catch (NumberFormatException nfe) {
		    System.err.println("Exception while calculating Packet Loss for "+opMgrObject.getName() + "  " + nfe.getMessage());
		}
	    }

	    if (value == clearSeverity) {
		String dep = opMgrObject.getDependent();
		if (dep != null && dep.length() > 0) {
		    try {
			// Add this event by calling the updateStatus call
			tApi.updateStatus(opMgrObject.getName(), value);
		    }
		    catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    }
	
	}
	else {
	    // When the dependency check fails, the status it left on the object is used; topology is
	    // updated only if that status differs from the one read before the check.
	    value = opMgrObject.getStatus();
	    if (status == value) {
		return opMgrObject;
	    }
	    try {
		tApi.updateStatus(opMgrObject.getName(), value);
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}

	// Every poller of the device's category runs here, so a category with no POLLER_INFO entry
	// cannot be processed.
	Enumeration en = ((Vector)POLLER_INFO.get(opMgrObject.getCategory())).elements();
	while (en.hasMoreElements()) {
	    CategoryPoller cp = (CategoryPoller)en.nextElement();
	    if (value == clearSeverity) {
		// Only a clear device is polled further. Each returned Event gets the entity
		// "<source>_Poll" and the current time before it is added.
		Vector evtVect = cp.poll(opMgrObject, pdata, collectedData, mdata);
		logger.log(Level.FINE, "evtVect " + evtVect);
		if (evtVect != null && evtVect.size() > 0) {
		    Enumeration eenum = evtVect.elements();
		    while (eenum.hasMoreElements()) {
			Object object = eenum.nextElement();
			if (object != null && object instanceof Event) {
			    Event event = (Event)object;
			    event.setEntity(event.getSource() + "_Poll");
			    event.setTime(System.currentTimeMillis());
			    logger.log(Level.FINE, "Generating Event for "+event.getEntity()+"  with message "+event.getText());
			    try {
				this.eApi.addEvent(event);
			    }
			    catch (Exception e) {
				e.printStackTrace();
			    }
			}
		    }
		}
	    }
	    else {
		logger.log(Level.FINE, "prevDebCount " + prevDebCount + " is for device " + opMgrObject.getName());
		// Device-failure handling runs only when the previous debounce count was below 1, that is,
		// on the first failure of a down sequence.
		if (prevDebCount < 1) {
		    cp.handleDeviceFail(opMgrObject, pdata, collectedData, mdata);
		}
	    }
	}
	// Values are written through StoreData only when at least one key was collected.
	if (collectedData.getKeys() != null) {
	    // call storeData to write it to the DB
	    StoreData data = new StoreData(collectedData);
	}
	return opMgrObject;
    }

    public void handleAlarmClearDelete(Alert alert) {
	try {
	    OpManagerObject opMgrObject = (OpManagerObject)tApi.getByName(alert.getSource());
	    PolledData polle = getPolledDataForDevice(alert.getSource());
	    if (opMgrObject == null) {
		return;
	    }
	    String debounceKey = alert.getProperties().getProperty("ALARMCODE");
	    if (debounceKey == null) {
		debounceKey = "";
	    }
	    // Only alarms whose ALARMCODE is one of the three down debounce keys reset the debounce
	    // count to 0 and record up time; any other alarm goes straight to the pollers.
	    if (debounceKey.equals("ONE POLL") || debounceKey.equals("THREE POLL") || debounceKey.equals("DEVICE DOWN")) {
		if (polle != null) {
		    StoreAvailability.getInstance().storeUpStatus(polle.getId(), "Device", System.currentTimeMillis());
		}
		opMgrObject.setDebounceCount(0);
		// Persists the reset debounce count so the next poll starts a new down sequence.
		this.tApi.updateObject(opMgrObject, false, false);
	    }
	    Enumeration en = ((Vector)POLLER_INFO.get(opMgrObject.getCategory())).elements();
	    while (en.hasMoreElements()) {
		CategoryPoller cp = (CategoryPoller)en.nextElement();
		cp.handleAlarmClearOrDelete(opMgrObject, alert, polle);
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
    }

    private PolledData getPolledDataForDevice(String devName) {
	try {
	    String ruleName = "stat\t" + devName + "\t2.2.1.16";
	    return ((PollAPI)NmsUtil.getAPI("PollAPI")).getPolledData(ruleName);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	return null;
    }

}
