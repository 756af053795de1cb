// Stand-in for the framework's discovery filter hook: gets each discovered object and returns the object to add, or null.
package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;

public interface FoundFilter {

    ManagedObject filterObject(ManagedObject mo, TopoAPI api) throws UserTransactionException, NmsStorageException;
}
