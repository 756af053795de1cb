// Stand-in for the framework's poll collector: its poll manager stores collected values as StoreData does.
package com.adventnet.nms.poll;

public class Collector {

    public static Collector pollmgr = new Collector();

    public void saveData(CollectedInfo info) {
        new StoreData(info);
    }
}
