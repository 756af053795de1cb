// Stand-in for the framework's group object: its members are named by getGroupMembers.
package com.adventnet.nms.topodb;

public class ManagedGroupObject extends ManagedObject {

    public ManagedGroupObject() {
        setIsGroup(true);
    }
}
