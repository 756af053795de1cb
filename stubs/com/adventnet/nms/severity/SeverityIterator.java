// Stand-in for the framework's walk over the severities, from the most severe ("highest") down to Clear.
package com.adventnet.nms.severity;

import java.util.Vector;

public class SeverityIterator {

    private Vector values;
    private int clear;
    private int position;

    SeverityIterator(Vector values, int clear) {
        this.values = values;
        this.clear = clear;
    }

    public void moveToHighest() {
        position = 0;
    }

    public void moveToClear() {
        position = values.indexOf(Integer.valueOf(clear));
    }

    public int getCurrent() {
        return ((Integer) values.elementAt(position)).intValue();
    }

    /** Moves steps towards the most severe and returns the severity there. */
    public int getPrevious(int steps) {
        position = Math.max(0, position - steps);
        return getCurrent();
    }
}
