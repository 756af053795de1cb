/*
 * group() builds three members: a at status 4 and b at 2, both managed, and c at 1 but unmanaged.
 * It adds a group whose tester class is MOGroupUserTester and whose groupMembers is the given
 * comma-separated list. It polls the group once, then re-reads it by name so the stored status is
 * checked. Fixed names are deleted before each build and after each test.
 */
package com.adventnet.me.opmanager.statuspoll;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.nms.topodb.ManagedGroupObject;
import com.adventnet.nms.topodb.ManagedObject;

/**
 * A group stored in the tables, tested by the status poller with MOGroupUserTester as its tester.
 */
public class MOGroupUserTesterTest {

    private static final String[] NAMES = {"grouptest-a", "grouptest-b", "grouptest-c", "grouptest-group"};

    @After
    public void clean() throws Exception {
        TopoTestSupport.delete(NAMES);
    }

    private ManagedObject group(String members) throws Exception {
        TopoTestSupport.delete(NAMES);
        TopoTestSupport.add(new ManagedObject(), NAMES[0], "status=4;managed=true");
        TopoTestSupport.add(new ManagedObject(), NAMES[1], "status=2;managed=true");
        TopoTestSupport.add(new ManagedObject(), NAMES[2], "status=1;managed=false");
        ManagedObject group = TopoTestSupport.add(new ManagedGroupObject(), NAMES[3], "status=3;tester=usertest;uClass=" + MOGroupUserTester.class.getName() + ";groupMembers=" + members);
        group.pollStatus();
        return TopoTestSupport.topo().getByName(NAMES[3]);
    }

    @Test
    public void theGroupTakesTheMostSevereStatusOfItsManagedMembers() throws Exception {
        // Trace: only a and b count, and of their 4 and 2 the lower number, 2, is taken. c's 1
        // would be lower still, but c is unmanaged.
        assertEquals(2, group("grouptest-a,grouptest-b,grouptest-c").getStatus());
    }

    @Test
    public void aGroupWithoutManagedMembersIsClear() throws Exception {
        // With c as the only member, no managed member is left and the group gets 5.
        assertEquals(5, group("grouptest-c").getStatus());
    }
}
