/*
 * Checks whether a child device gets polled or instead takes its parent's status. child() rebuilds
 * the parent with the given status and a debounceCount of 0. It also builds a child at status 5
 * that names the parent as dependent, with upDependency false. clean() deletes both by their fixed
 * names.
 */
package com.adventnet.me.opmanager.statuspoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;
import com.adventnet.me.opmanager.topodb.OpManagerObject;

public class DependencyCheckTest {

    private static final String[] NAMES = {"deptest-child", "deptest-parent"};

    @After
    public void clean() throws Exception {
        TopoTestSupport.delete(NAMES);
    }

    private OpManagerObject child(int parentStatus) throws Exception {
        // Deleting first means a pair left from an earlier call or run can't linger when the new
        // pair is added.
        TopoTestSupport.delete(NAMES);
        TopoTestSupport.add(new OpManagerObject(), NAMES[1], "status=" + parentStatus + ";debounceCount=0");
        return (OpManagerObject) TopoTestSupport.add(new OpManagerObject(), NAMES[0], "status=5;dependent=" + NAMES[1] + ";upDependency=false");
    }

    @Test
    public void aChildTakesTheStatusOfTheDeviceItDependsOnInsteadOfBeingPolled() throws Exception {
        // With the parent at status 1 the check returns false, so the child is not polled, and its
        // status changes from 5 to the parent's 1.
        OpManagerObject child = child(1);
        assertFalse(new DependencyCheck().checkDependency(child, TopoTestSupport.topo()));
        assertEquals(1, child.getStatus());
    }

    @Test
    public void aChildIsPolledWhenItsParentIsOnlyServiceDownOrItHasNoParent() throws Exception {
        // A parent at 4, or an object with no dependent at all, leaves the check true, so the
        // child is polled.
        assertTrue(new DependencyCheck().checkDependency(child(4), TopoTestSupport.topo()));
        assertTrue(new DependencyCheck().checkDependency(new OpManagerObject(), TopoTestSupport.topo()));
    }
}
