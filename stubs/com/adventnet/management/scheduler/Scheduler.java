// Stand-in for the framework's task scheduler: named schedulers whose threads run each task at the time it is given.
package com.adventnet.management.scheduler;

import java.util.Hashtable;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Scheduler {

    private static Hashtable schedulers = new Hashtable();
    private ScheduledThreadPoolExecutor executor;

    private Scheduler(int threads) {
        executor = new ScheduledThreadPoolExecutor(threads, r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
    }

    public static Scheduler createScheduler(String name, int threads) {
        Scheduler scheduler = new Scheduler(threads);
        schedulers.put(name, scheduler);
        return scheduler;
    }

    public void deregisterThisScheduler(String name) {
        schedulers.remove(name);
    }

    /** Drops the tasks not yet run and stops the threads. */
    public void cleanUp() {
        executor.shutdownNow();
    }

    public void start() {
    }

    /** Runs the task at that time (milliseconds since 1970), or now when it is past. */
    public void scheduleTask(Runnable task, long time) {
        executor.schedule(task, Math.max(0, time - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
    }
}
