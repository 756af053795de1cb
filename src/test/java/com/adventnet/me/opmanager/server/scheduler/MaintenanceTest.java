/*
 * Tests the maintenance scheduler from end to end. Each test builds schedule and task rows in a
 * DataObject with the row helpers and stores them through PersistenceUtil. It then either starts
 * the schedule threads and polls the topology until the device's managed flag changes, or asks
 * ScheduleUtil for a next run time directly. Schedule IDs come from ScheduleUtil and names carry
 * System.nanoTime(), so repeated runs against one database do not clash.
 */
package com.adventnet.me.opmanager.server.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.server.scheduler.persistence.DataObject;
import com.adventnet.me.opmanager.server.scheduler.persistence.PersistenceUtil;
import com.adventnet.me.opmanager.server.scheduler.persistence.Row;
import com.adventnet.me.opmanager.topodb.OpManagerObject;

/**
 * A maintenance task of a device, run by the schedule threads the server starts (ScheduleInit).
 */
public class MaintenanceTest {

    /**
     * Builds a row of the given table from alternating column names and values; an array of odd
     * length throws ArrayIndexOutOfBoundsException on the last pairs[i + 1].
     */
    private static Row row(String table, Object[] pairs) {
        Row row = new Row(table);
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /** A schedule every period seconds from now. */
    private static void periodic(DataObject dobj, Long id, long period) {
        dobj.addRow(row("Schedule", new Object[] {"S_SCHEDULEID", id, "S_SCHEDULENAME", "every" + id}));
        // The start date is the current time and the unit is seconds, so a period of 3600 is one
        // hour.
        dobj.addRow(row("PeriodicSchedule", new Object[] {"PS_SCHEDULEID", id, "PS_STARTDATE", new Timestamp(System.currentTimeMillis()),
            "PS_TIMEPERIOD", Long.valueOf(period), "PS_UNITOFTIME", "Seconds"}));
    }

    private static DataObject taskInput(Long schedule, long time) {
        DataObject dobj = new DataObject();
        // The instance ID is set to the schedule ID, so the task input of a schedule can be
        // fetched by the schedule's own number; TI_SCHEDULETIME is the due time in milliseconds.
        dobj.addRow(row("TaskInput", new Object[] {"TI_INSTANCEID", schedule, "TI_SCHEDULEID", schedule, "TI_SCHEDULETIME", new Timestamp(time),
            "TI_OPERATIONAL_STATUS", Integer.valueOf(3), "TI_ADMIN_STATUS", Integer.valueOf(3)}));
        return dobj;
    }

    private static boolean managed(String device) throws Exception {
        return TopoTestSupport.topo().getByName(device).getManaged();
    }

    @Test
    public void aMaintenanceTaskUnmanagesItsDevicesAndManagesThemAgain() throws Exception {
        TopoTestSupport.topo();
        String device = "maintained" + System.nanoTime();
        TopoTestSupport.add(new OpManagerObject(), device, "type=Linux;category=Server");
        Long unmanage = ScheduleUtil.getScheduleID();
        Long manage = ScheduleUtil.getScheduleID();
        Long task = ScheduleUtil.getScheduleID();
        DataObject dobj = new DataObject();
        periodic(dobj, unmanage, 3600);
        periodic(dobj, manage, 3600);
        dobj.addRow(row("MaintenanceTask", new Object[] {"MS_INSTANCEID", task, "MS_NAME", "backup" + task, "MS_UNMANAGE_SCHEDULEID", unmanage, "MS_MANAGE_SCHEDULEID", manage}));
        dobj.addRow(row("MaintenanceDevices", new Object[] {"MD_INSTANCEID", task, "MD_NAME", device}));
        PersistenceUtil.addSchedule(dobj);
        // One second in the past, so the unmanage task is already due when the schedule threads
        // start.
        long due = System.currentTimeMillis() - 1000;
        PersistenceUtil.addTaskInput(taskInput(unmanage, due));
        // The manage task is due two hours (7,200,000 ms) later, so it cannot fire on its own
        // during the test; it is pushed into the time map by hand further down.
        PersistenceUtil.addTaskInput(taskInput(manage, due + 7200000L));
        assertTrue(ScheduleUtil.getAllSchedules().contains("backup" + task));

        // Starts the schedule threads; the loop then waits at most 100 × 100 ms, about ten
        // seconds, for the device to become unmanaged.
        new ScheduleInit().callMain(new String[0]);
        for (int i = 0; i < 100 && managed(device); i++) {
            Thread.sleep(100);
        }
        assertFalse(managed(device));
        Row executed = PersistenceUtil.getTaskInputRow(unmanage.longValue());
        // Waits up to five more seconds for the finish time, fetching the row again on each pass.
        for (int i = 0; i < 50 && executed.get("TI_EXECUTION_FINISH_TIME") == null; i++) {
            Thread.sleep(100);
            executed = PersistenceUtil.getTaskInputRow(unmanage.longValue());
        }
        assertNotNull(executed.get("TI_EXECUTION_FINISH_TIME"));
        // The run moves the row one period on from the due time cut to whole seconds: a due time
        // of 1,000,000,123,456 ms gives 1,000,000,123,000 + 3,600,000 = 1,000,003,723,000.
        assertEquals(due / 1000 * 1000 + 3600000L, ((Timestamp) executed.get("TI_SCHEDULETIME")).getTime());

        // Puts a manage task due now straight into the time map instead of waiting two hours for
        // the stored one, then waits up to ten seconds for the device to be managed again.
        TimeMap.addToTimeMap(new TaskInputWrapper(taskInput(manage, System.currentTimeMillis()), false, RefreshController.getDBDataStore()));
        for (int i = 0; i < 100 && !managed(device); i++) {
            Thread.sleep(100);
        }
        assertTrue(managed(device));

        // Deleting the device from the topology must also drop the task's MaintenanceDevices rows.
        TopoTestSupport.topo().deleteObject(TopoTestSupport.topo().getByName(device), true, true);
        assertTrue(PersistenceUtil.getMDs(task.longValue()).getRows("MaintenanceDevices").isEmpty());
        PersistenceUtil.removeSchedules(new long[] {unmanage.longValue(), manage.longValue()});
        PersistenceUtil.removeSchedule(unmanage.longValue());
        PersistenceUtil.removeSchedule(manage.longValue());
        PersistenceUtil.removeMaintenanceTask(task.longValue());
    }

    /** A composite schedule takes the earlier of its sub-schedules' next times (Union). */
    @Test
    public void aCompositeScheduleComesAtTheEarlierOfItsSchedules() throws Exception {
        TopoTestSupport.topo();
        Long hourly = ScheduleUtil.getScheduleID();
        Long twoHourly = ScheduleUtil.getScheduleID();
        Long composite = ScheduleUtil.getScheduleID();
        DataObject dobj = new DataObject();
        periodic(dobj, hourly, 3600);
        periodic(dobj, twoHourly, 7200);
        dobj.addRow(row("Schedule", new Object[] {"S_SCHEDULEID", composite, "S_SCHEDULENAME", "either" + composite}));
        dobj.addRow(row("CompositeSchedule", new Object[] {"COS_SCHEDULEID", composite, "COS_PARENT_SCHEDULEID", composite,
            "COS_SUB_SCHEDULEID1", hourly, "COS_SUB_SCHEDULEID2", twoHourly, "COS_OPERATOR", "Union"}));
        PersistenceUtil.addSchedule(dobj);
        long previous = System.currentTimeMillis();
        // With previous = P, the hourly schedule gives P + 3,600,000 and the two-hourly one P +
        // 7,200,000, so the union must give the first.
        Long next = ScheduleUtil.calculateNextScheduleTime(PersistenceUtil.getSchedule(composite, true), Long.valueOf(previous), true);
        // The composite schedule is removed before the assertion, so a wrong time still leaves it
        // behind in no case.
        PersistenceUtil.removeSchedules(new long[] {composite.longValue()});
        PersistenceUtil.removeSchedule(composite.longValue());
        assertEquals(previous + 3600000L, next.longValue());
    }
}
