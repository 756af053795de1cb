// Stand-in for the framework's poll engine ("PollAPI"): keeps the polls in table PolledData, gives each managed object the polls of the polling objects it matches, hands the due polls of each protocol to its provider (SNMP ones to its own SnmpCollector) and tells the poll observers of changes. Its providers, observers and polling objects are listed in conf/Polling.conf.
package com.adventnet.nms.poll;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.adventnet.nms.eventdb.EventFilterAPI;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.util.NmsUtil;

public class PollAPI implements TopoActionListener {

    /** The operation of PollUnitObserver.update for an added poll, and for a changed one. */
    public static final int ADDED = 22;
    public static final int MODIFIED = 23;

    private static final String[] FIELDS = {"name", "agent", "oid", "period", "policyName", "protocol", "active", "port", "community", "snmpVersion", "groupName",
        "saveAbsolutes", "suffix", "parentObj", "isMultiplePolledData", "threshold", "failureThreshold", "thresholdNames", "previousSeverity", "dnsName"};

    private Hashtable providers = new Hashtable();
    private Vector pollObservers = new Vector();
    private Vector unitObservers = new Vector();
    private Vector pollingObjects = new Vector();
    private Vector locked = new Vector();
    private Hashtable nextPoll = new Hashtable();
    private Vector running = new Vector();
    private boolean dataPoll = true;
    private ExecutorService workers = Executors.newFixedThreadPool(4);

    /** The engine collects SNMP polls itself, unless conf/Polling.conf names a provider for them. */
    public PollAPI() {
        providers.put("SNMP", new SnmpCollector());
    }

    /**
     * Reads the file: "provider", a protocol and the class of its ProtocolProvider; "observer" and a class told of
     * polls and collected values (also registered with the topology when it listens to it); "policy", a polling
     * object's name, its criteria, its period in seconds and a poll it gives ("name=..;oid=..;protocol=..;Active=..";
     * further lines of the policy add polls). Fields are separated by tabs, pairs by ";".
     */
    public void createHooks(String file, TopoAPI topo) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] f = line.split("\t");
            if (line.trim().startsWith("#") || f.length < 2) {
                continue;
            }
            try {
                if (f[0].equals("provider")) {
                    providers.put(f[1], NmsUtil.createInstance(f[2]));
                } else if (f[0].equals("observer")) {
                    Object observer = NmsUtil.createInstance(f[1]);
                    if (observer instanceof PollObserver) {
                        pollObservers.addElement(observer);
                    }
                    if (observer instanceof PollUnitObserver) {
                        unitObservers.addElement(observer);
                    }
                    if (observer instanceof TopoActionListener) {
                        topo.addTopoActionListener((TopoActionListener) observer);
                    }
                } else if (f[0].equals("policy")) {
                    PollingObject po = getPollingObject(f[1]);
                    if (po == null) {
                        po = new PollingObject(f[1], EventFilterAPI.pairs(f[2]), Integer.parseInt(f[3]));
                        pollingObjects.addElement(po);
                    }
                    po.getCollectionCriteria().addElement(EventFilterAPI.pairs(f[4]));
                }
            } catch (Exception e) {
                System.err.println("Cannot set up " + line.trim() + " of " + file + ": " + e);
            }
        }
        in.close();
    }

    public PollingObject getPollingObject(String name) {
        for (int i = 0; i < pollingObjects.size(); i++) {
            if (((PollingObject) pollingObjects.elementAt(i)).getName().equals(name)) {
                return (PollingObject) pollingObjects.elementAt(i);
            }
        }
        return null;
    }

    /** Adds the polls of the polling objects that match each of the objects and do not exist yet. */
    public void addPollsFor(Vector objects) {
        for (int i = 0; i < objects.size(); i++) {
            ManagedObject mo = (ManagedObject) objects.elementAt(i);
            for (int p = 0; p < pollingObjects.size(); p++) {
                PollingObject po = (PollingObject) pollingObjects.elementAt(p);
                if (!EventFilterAPI.matches(po.getCriteria(), mo.getProperties())) {
                    continue;
                }
                for (int c = 0; c < po.getCollectionCriteria().size(); c++) {
                    Properties cc = (Properties) po.getCollectionCriteria().elementAt(c);
                    PolledData pd = new PolledData();
                    pd.setName(cc.getProperty("name"));
                    pd.setAgent(mo.getName());
                    pd.setOid(cc.getProperty("oid"));
                    pd.setProtocol(cc.getProperty("protocol"));
                    pd.setActive(!"false".equalsIgnoreCase(cc.getProperty("Active")));
                    pd.setPeriod(po.getPeriod());
                    pd.setPolicyName(po.getName());
                    pd.setParentObj(mo.getName());
                    try {
                        if (getPolledData(pd.getKey()) == null) {
                            addPoll(pd);
                        }
                    } catch (Exception e) {
                        System.err.println("Cannot add the poll " + pd.getKey() + ": " + e);
                    }
                }
            }
        }
    }

    /** An added object gets the polls of its polling objects; a deleted one loses its polls. */
    public void update(TopoNotificationEvent event) {
        try {
            if (event.getUpdateType().equals("Added")) {
                Vector added = new Vector();
                added.addElement(event.getNewManagedObject());
                addPollsFor(added);
            } else if (event.getUpdateType().equals("Deleted")) {
                Properties match = new Properties();
                match.setProperty("parentObj", event.getOldManagedObject().getName());
                Vector polls = getObjects("PolledData", match);
                for (int i = 0; i < polls.size(); i++) {
                    removePoll((PolledData) polls.elementAt(i), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void addPoll(PolledData pd) throws NmsPollException {
        try {
            StringBuffer cols = new StringBuffer();
            StringBuffer marks = new StringBuffer();
            Vector values = new Vector();
            Properties p = pd.getProperties();
            for (int i = 0; i < FIELDS.length; i++) {
                if (p.getProperty(FIELDS[i]) != null) {
                    cols.append(values.isEmpty() ? "" : ", ").append(FIELDS[i]);
                    marks.append(values.isEmpty() ? "?" : ", ?");
                    values.addElement(p.getProperty(FIELDS[i]));
                }
            }
            EventFilterAPI.update("insert into PolledData (" + cols + ") values (" + marks + ")", values.toArray());
            pd.setId(getPolledData(pd.getKey()).getId());
        } catch (SQLException e) {
            throw new NmsPollException("Cannot add the poll " + pd.getKey() + ": " + e.getMessage());
        }
        for (int i = 0; i < unitObservers.size(); i++) {
            ((PollUnitObserver) unitObservers.elementAt(i)).update(ADDED, pd);
        }
    }

    /** Removes the poll of the key of pd. */
    public void removePoll(PolledData pd, boolean notify) throws NmsPollException {
        PolledData stored = getPolledData(pd.getKey());
        if (stored == null) {
            return;
        }
        try {
            EventFilterAPI.update("delete from PolledData where ID = ?", new Object[] {Long.valueOf(stored.getId())});
        } catch (SQLException e) {
            throw new NmsPollException(e.getMessage());
        }
        unlock(stored);
        Vector deleted = new Vector();
        deleted.addElement(stored);
        for (int i = 0; notify && i < unitObservers.size(); i++) {
            ((PollUnitObserver) unitObservers.elementAt(i)).update(deleted);
        }
    }

    public void modifyPoll(PolledData pd) throws NmsPollException {
        modifyPoll(pd, false);
    }

    /** Stores the changed fields of the poll of the key of pd; unlock releases its check-out. */
    public void modifyPoll(PolledData pd, boolean unlock) throws NmsPollException {
        Properties p = pd.getProperties();
        StringBuffer set = new StringBuffer();
        Vector values = new Vector();
        for (int i = 3; i < FIELDS.length; i++) {
            set.append(i > 3 ? ", " : "").append(FIELDS[i]).append(" = ?");
            values.addElement(p.getProperty(FIELDS[i]));
        }
        values.addElement(pd.getName());
        values.addElement(pd.getAgent());
        values.addElement(pd.getOid());
        try {
            EventFilterAPI.update("update PolledData set " + set + " where NAME = ? and AGENT = ? and OID = ?", values.toArray());
        } catch (SQLException e) {
            throw new NmsPollException(e.getMessage());
        }
        synchronized (nextPoll) {
            nextPoll.remove(pd.getKey());
        }
        if (unlock) {
            unlock(pd);
        }
        for (int i = 0; i < unitObservers.size(); i++) {
            ((PollUnitObserver) unitObservers.elementAt(i)).update(MODIFIED, pd);
        }
    }

    /** The poll of the key, or null. */
    public PolledData getPolledData(String key) throws NmsPollException {
        String[] k = key.split("\t", -1);
        if (k.length != 3) {
            return null;
        }
        Properties match = new Properties();
        match.setProperty("name", k[0]);
        match.setProperty("agent", k[1]);
        match.setProperty("oid", k[2]);
        Vector found = select(match);
        return found.isEmpty() ? null : (PolledData) found.elementAt(0);
    }

    /** The poll of the key, checked out for the caller until unlock or modifyPoll; null when there is none or another holds it. */
    public PolledData checkOutIfAvailable(String key) throws NmsPollException {
        synchronized (locked) {
            PolledData pd = getPolledData(key);
            if (pd == null || locked.contains(key)) {
                return null;
            }
            locked.addElement(key);
            return pd;
        }
    }

    public void unlock(PolledData pd) {
        synchronized (locked) {
            locked.removeElement(pd.getKey());
        }
    }

    /** The polls whose fields match: a value ending in "*" matches any text starting with the rest. */
    public Vector getObjects(String className, Properties match) throws NmsPollException {
        // This stub ignores className and searches only the PolledData table, whatever class is
        // named. The framework's PollAPI instead searches among the objects of the class that is
        // named.
        return select(match);
    }

    public Vector getObjectNamesWithProps(Properties match) throws NmsPollException {
        Vector polls = select(match);
        Vector keys = new Vector();
        for (int i = 0; i < polls.size(); i++) {
            keys.addElement(((PolledData) polls.elementAt(i)).getKey());
        }
        return keys;
    }

    private Vector select(Properties match) throws NmsPollException {
        StringBuffer where = new StringBuffer(" where 1 = 1");
        Vector values = new Vector();
        for (Enumeration keys = match.propertyNames(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            String column = null;
            for (int i = 0; i < FIELDS.length; i++) {
                column = FIELDS[i].equalsIgnoreCase(key) ? FIELDS[i] : column;
            }
            if (column == null) {
                throw new NmsPollException("A poll has no field " + key);
            }
            String value = match.getProperty(key);
            if (value.endsWith("*")) {
                where.append(" and ").append(column).append(" like ?");
                values.addElement(value.substring(0, value.length() - 1).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%");
            } else {
                where.append(" and ").append(column).append(" = ?");
                values.addElement(value);
            }
        }
        Vector polls = new Vector();
        try {
            PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select * from PolledData" + where + " order by ID");
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, values.elementAt(i));
            }
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Properties p = new Properties();
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    String field = md.getColumnName(c).equalsIgnoreCase("ID") ? "id" : md.getColumnName(c).equalsIgnoreCase("LASTTIMEVALUE") ? "lastTimeValue" : null;
                    for (int i = 0; i < FIELDS.length && field == null; i++) {
                        field = FIELDS[i].equalsIgnoreCase(md.getColumnName(c)) ? FIELDS[i] : null;
                    }
                    if (rs.getString(c) != null) {
                        p.setProperty(field, rs.getString(c));
                    }
                }
                PolledData pd = "true".equals(p.getProperty("isMultiplePolledData")) ? new MultiplePolledData() : new PolledData();
                pd.setProperties(p);
                polls.addElement(pd);
            }
            ps.close();
        } catch (SQLException e) {
            throw new NmsPollException(e.getMessage());
        }
        return polls;
    }

    public synchronized boolean stopDataPoll() {
        dataPoll = false;
        return true;
    }

    public synchronized boolean startDataPoll() {
        dataPoll = true;
        return true;
    }

    public Vector getAllThresholdObjects() throws SQLException {
        Vector all = new Vector();
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("select NAME, PROPERTIES from ThresholdObject order by NAME");
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            ThresholdObject to = new ThresholdObject(rs.getString(1));
            to.setProperties(EventFilterAPI.props(rs.getString(2)));
            all.addElement(to);
        }
        ps.close();
        return all;
    }

    /** False when a threshold of that name exists. */
    public boolean addThresholdObject(ThresholdObject to) throws SQLException {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("insert ignore into ThresholdObject (NAME, PROPERTIES) values (?, ?)");
        ps.setString(1, to.getName());
        ps.setString(2, EventFilterAPI.text(to.getProperties()));
        int added = ps.executeUpdate();
        ps.close();
        return added == 1;
    }

    /** False when there is no threshold of that name. */
    public boolean modifyThresholdObject(ThresholdObject to) throws SQLException {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("update ThresholdObject set PROPERTIES = ? where NAME = ?");
        ps.setString(1, EventFilterAPI.text(to.getProperties()));
        ps.setString(2, to.getName());
        int changed = ps.executeUpdate();
        ps.close();
        return changed == 1;
    }

    public boolean deleteThresholdObject(String name) throws SQLException {
        PreparedStatement ps = NmsUtil.relapi.getPreparedStatement("delete from ThresholdObject where NAME = ?");
        ps.setString(1, name);
        int deleted = ps.executeUpdate();
        ps.close();
        return deleted == 1;
    }

    /** Tells the poll observers of values that were stored. */
    void stored(CollectedInfo info) {
        for (int i = 0; i < pollObservers.size(); i++) {
            try {
                ((PollObserver) pollObservers.elementAt(i)).dataUpdate(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Hands each due, active poll whose protocol has a provider to it, once a second, while data polling is on. */
    public void start() {
        Thread scheduler = new Thread("PollScheduler") {
            public void run() {
                while (true) {
                    try {
                        if (dataPoll) {
                            dispatch();
                        }
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        scheduler.setDaemon(true);
        scheduler.start();
    }

    private void dispatch() throws NmsPollException {
        Properties active = new Properties();
        active.setProperty("active", "true");
        Vector polls = select(active);
        long now = System.currentTimeMillis();
        for (int i = 0; i < polls.size(); i++) {
            final PolledData pd = (PolledData) polls.elementAt(i);
            final ProtocolProvider provider = pd.getProtocol() == null ? null : (ProtocolProvider) providers.get(pd.getProtocol());
            synchronized (nextPoll) {
                Long due = (Long) nextPoll.get(pd.getKey());
                if (provider == null || running.contains(pd.getKey()) || (due != null && due.longValue() > now)) {
                    continue;
                }
                nextPoll.put(pd.getKey(), Long.valueOf(now + Math.max(1, pd.getPeriod()) * 1000L));
                running.addElement(pd.getKey());
            }
            workers.execute(new Runnable() {
                public void run() {
                    try {
                        Vector one = new Vector();
                        one.addElement(pd);
                        provider.collectData(one);
                    } catch (Exception e) {
                        System.err.println("Poll " + pd.getKey().replace('\t', ' ') + " failed: " + e);
                    } finally {
                        synchronized (nextPoll) {
                            running.removeElement(pd.getKey());
                        }
                    }
                }
            });
        }
    }
}
