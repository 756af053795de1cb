package com.adventnet.me.opmanager.server;

/**
 * The WMI scheduler could not be started.
 */
public class BadInitializeException extends Exception
{
	public BadInitializeException(String message)
	{
		super(message);
	}
}
