// Stand-in for the management client's TL1 notification: the text of an autonomous message a network element sent.
package com.adventnet.management.tl1;

public class TL1Event {

    private String text;

    public TL1Event(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
