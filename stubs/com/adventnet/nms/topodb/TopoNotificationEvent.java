// Stand-in for the framework's topology change event: the update type, the object before and after, and the keys that changed.
package com.adventnet.nms.topodb;

import java.util.Vector;

public class TopoNotificationEvent {

    private String updateType;
    private ManagedObject oldObject;
    private ManagedObject newObject;
    private Vector modifiedKeys;

    public TopoNotificationEvent(String updateType, ManagedObject oldObject, ManagedObject newObject, Vector modifiedKeys) {
        this.updateType = updateType;
        this.oldObject = oldObject;
        this.newObject = newObject;
        this.modifiedKeys = modifiedKeys;
    }

    public String getUpdateType() {
        return updateType;
    }

    public ManagedObject getOldManagedObject() {
        return oldObject;
    }

    public ManagedObject getNewManagedObject() {
        return newObject;
    }

    public Vector getModifiedPropertyKeys() {
        return modifiedKeys;
    }
}
