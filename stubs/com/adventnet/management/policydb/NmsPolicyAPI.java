// Stand-in for the framework's policy store ("NmsPolicyAPI"): named policies, created from conf/Policies.conf, that run once a day.
package com.adventnet.management.policydb;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Properties;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.eventdb.EventFilterAPI;

public class NmsPolicyAPI {

    private Hashtable policies = new Hashtable();
    private Scheduler scheduler = Scheduler.createScheduler("Policies", 1);

    /** Each line: a policy name, the class of the policy and its properties ("key=value;..."), separated by tabs. */
    public NmsPolicyAPI(String file) throws Exception {
        BufferedReader in = new BufferedReader(new FileReader(file));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] f = line.split("\t");
            if (!line.trim().startsWith("#") && f.length >= 3) {
                Policy policy = (Policy) Class.forName(f[1]).getDeclaredConstructor().newInstance();
                Properties p = EventFilterAPI.pairs(f[2]);
                p.setProperty("name", f[0]);
                policy.setProperties(p);
                policies.put(f[0], policy);
            }
        }
        in.close();
    }

    public Object getPolicy(String name) {
        return policies.get(name);
    }

    /** Runs each policy now and then once a day. */
    public void start() {
        Object[] all = policies.values().toArray();
        for (int i = 0; i < all.length; i++) {
            final Policy policy = (Policy) all[i];
            scheduler.scheduleTask(new Runnable() {
                public void run() {
                    try {
                        policy.executePolicy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    scheduler.scheduleTask(this, System.currentTimeMillis() + 24L * 60 * 60 * 1000);
                }
            }, System.currentTimeMillis());
        }
    }
}
