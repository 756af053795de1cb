package com.adventnet.me.opmanager.server.hostresource;

import java.util.Hashtable;

/**
 * What the output of a script collection gave: for each category, the value of each instance
 * (a Properties of instance to value).
 */
public class ResultProperties extends Hashtable
{
}
