package com.adventnet.me.opmanager.client.commlayer;

/**
 * The requests of the client to the server. The client sends them by their numbers, so this holds none.
 */
public interface OpManagerRequestIDs
{
}
