package com.adventnet.me.opmanager.client.commlayer;

import java.util.Properties;

/**
 * Receives the server's reply to a request sent with OpManagerClientConnection.sendRequestToServer.
 */
public interface OpManagerClientCallBack
{
	void receiveResponse(int requestID, Properties response);
}
