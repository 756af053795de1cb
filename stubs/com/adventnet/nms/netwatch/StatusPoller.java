// Stand-in for the framework's status poller: runs the tester ("usertest", class uClass) of each object when it first sees it, then every poll interval while status polling is enabled, and sets the status the tester returns.
package com.adventnet.nms.netwatch;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;

public class StatusPoller extends Thread {

    private static Hashtable testers = new Hashtable();
    private TopoAPI api;
    private Hashtable nextPoll = new Hashtable();
    private boolean running = true;

    public StatusPoller(TopoAPI api) {
        super("StatusPoller");
        this.api = api;
        setDaemon(true);
    }

    public void run() {
        Properties criteria = new Properties();
        criteria.setProperty("tester", "usertest");
        while (running) {
            try {
                Vector names = api.getObjectNamesWithProps(criteria);
                for (int i = 0; i < names.size(); i++) {
                    Long due = (Long) nextPoll.get(names.elementAt(i));
                    ManagedObject mo = api.getByName((String) names.elementAt(i));
                    if (mo != null && (due == null || (mo.getStatusPollEnabled() && due.longValue() <= System.currentTimeMillis()))) {
                        nextPoll.put(mo.getName(), Long.valueOf(System.currentTimeMillis() + Math.max(1, mo.getPollInterval()) * 1000L));
                        test(mo);
                    }
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                running = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Runs the object's tester on its stored state, one test of an object at a time, and stores the status it returns; -1 when there is none. */
    public static int test(ManagedObject mo) {
        if (!"usertest".equals(mo.getTester()) || mo.getUClass() == null) {
            return -1;
        }
        TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        synchronized (mo.getName().intern()) {
            ManagedObject stored = api.getByName(mo.getName());
            mo = stored == null ? mo : stored;
            try {
                UserTester tester;
                synchronized (testers) {
                    tester = (UserTester) testers.get(mo.getUClass());
                    if (tester == null) {
                        tester = (UserTester) Class.forName(mo.getUClass()).getDeclaredConstructor().newInstance();
                        testers.put(mo.getUClass(), tester);
                    }
                }
                int status = tester.test(mo, api);
                if (status != -1 && status != mo.getStatus()) {
                    api.updateStatus(mo.getName(), status);
                }
                return status;
            } catch (Exception e) {
                System.err.println("Status test of " + mo.getName() + " failed: " + e);
                return -1;
            }
        }
    }
}
