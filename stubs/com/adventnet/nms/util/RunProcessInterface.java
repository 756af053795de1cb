// Stand-in for the framework's interface of a process that the server start runs from conf/NmsProcessesBE.conf.
package com.adventnet.nms.util;

public interface RunProcessInterface {

    void callMain(String[] args);

    boolean isInitialized();

    void shutDown();
}
