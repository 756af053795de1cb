// Stand-in for the framework's base of filter actions that report how their last run went.
package com.adventnet.nms.eventdb;

public abstract class BaseActionResultListener {

    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;

    public abstract FilterActionResult getFilterActionResult();
}
