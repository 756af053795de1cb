package com.adventnet.me.opmanager.wmi;

/**
 * A failed WMI query, with the error code (12001-12007, see WMIDataFetcherUtil) and its message.
 */
public class WMIDataException extends Exception
{
	private String errorCode;
	private String message;

	public WMIDataException(String errorCode, String message)
	{
		this.errorCode = errorCode;
		this.message = message;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}
}
