// Stand-in for the framework's poll that collects a value for each of several instances (e.g. a table column).
package com.adventnet.nms.poll;

public class MultiplePolledData extends PolledData {
}
