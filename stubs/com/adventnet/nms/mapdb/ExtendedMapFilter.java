// Stand-in for the framework's map filter hook: sees the symbols of an object before MapAPI stores them, and each topology update of the object.
package com.adventnet.nms.mapdb;

import java.util.Vector;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ManagedObject;

public interface ExtendedMapFilter {

    Vector filterMapSymbols(Vector symbols, ManagedObject mo, MapAPI mapAPI) throws NmsStorageException, UserTransactionException;

    void update(String updateType, ManagedObject mo, MapAPI mapAPI);
}
