package com.adventnet.me.opmanager.server.commlayer;

/**
 * The requests of the clients. The handlers answer them by their numbers, so this holds none.
 */
public interface OpManagerRequestIDs
{
}
