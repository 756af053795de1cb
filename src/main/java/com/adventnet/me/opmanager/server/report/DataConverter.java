package com.adventnet.me.opmanager.server.report;

/**
 * Converts the value of a cell of a report table; null keeps the value read.
 */
public interface DataConverter
{
	Object covertData(Object data, int row, int column);
}
