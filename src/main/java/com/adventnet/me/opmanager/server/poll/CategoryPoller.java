package com.adventnet.me.opmanager.server.poll;

import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;

import java.util.Vector;

/**
 * A poller the device status poll runs for the devices of a category (conf/CategoryInfo.xml,
 * POLLERS).
 */
public interface CategoryPoller
{
	/** Called once for each category the poller is listed for. */
	void initialize(String category);

	/** Polls a device that is up; returns the events to raise, or null. */
	Vector poll(OpManagerObject device, PolledData statusPoll, CollectedInfo collected, MultiplePolledData values);

	/** Called once when a device stops answering. */
	void handleDeviceFail(OpManagerObject device, PolledData statusPoll, CollectedInfo collected, MultiplePolledData values);

	/** Called when an alarm of the device is cleared or deleted. */
	void handleAlarmClearOrDelete(OpManagerObject device, Alert alert, PolledData statusPoll);
}
