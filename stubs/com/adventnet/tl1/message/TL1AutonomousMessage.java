// Stand-in for the TL1 API's autonomous message: an output message a network element sends unasked (alarm code, autonomous tag and verb in its identification line).
package com.adventnet.tl1.message;

import java.util.Vector;

public class TL1AutonomousMessage extends TL1Message {

    public TL1AutonomousMessage(String text, TL1Header header, Vector textBlock, char terminator) {
        super(text, header, textBlock, terminator);
    }
}
