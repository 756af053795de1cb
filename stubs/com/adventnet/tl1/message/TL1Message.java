// Stand-in for the TL1 API's output message (response or autonomous message): its header, quoted text lines and terminator, as parsed from its text.
package com.adventnet.tl1.message;

import java.util.Vector;

public class TL1Message {

    private String text;
    private TL1Header header;
    private Vector textBlock;
    private char terminator;

    public TL1Message(String text, TL1Header header, Vector textBlock, char terminator) {
        this.text = text;
        this.header = header;
        this.textBlock = textBlock;
        this.terminator = terminator;
    }

    public TL1Header getHeader() {
        return header;
    }

    /** The quoted lines of the text block, each a TL1Line. */
    public Vector getTextBlock() {
        return textBlock;
    }

    /** ';' at the end of a message, '>' when more of it follows. */
    public char getTerminator() {
        return terminator;
    }

    public String toString() {
        return text;
    }
}
