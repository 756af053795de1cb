// Stand-in for the framework's plug-in of an application data collection: runs the commands of a collection on an agent (doAndGetResult), or, when it supports it, has its data store run them on a scheduler of its own.
package com.adventnet.nms.applnfw.datacollection.server;

import java.util.Hashtable;
import java.util.Properties;

public interface PerformDataCollectionIfc {

    void initialize(Properties pd);

    /** Each command's output by the command's key. */
    Hashtable doAndGetResult(Properties pd, Hashtable commandTable);

    boolean doesSupportAsync();

    boolean schedulePoll(AbstractAsyncOperDataStore pollDataStore);

    AbstractAsyncOperDataStore getDataStore();
}
