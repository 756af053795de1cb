// Stand-in for the framework's interface of classes told of collected values.
package com.adventnet.nms.poll;

public interface PollObserver {

    void dataUpdate(CollectedInfo info);

    void dataUpdate(String key, long time, long value);

    void dataUpdate(String key, long time, String value);
}
