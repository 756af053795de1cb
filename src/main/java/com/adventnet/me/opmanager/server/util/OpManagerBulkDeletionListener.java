package com.adventnet.me.opmanager.server.util;

/**
 * Told of deleted nodes.
 */
public interface OpManagerBulkDeletionListener
{
	boolean deleteNode(String name);

	/** The names, quoted and separated by commas. */
	boolean deleteNodes(String quotedNames);

	boolean deleteNodes(String[] names);
}
