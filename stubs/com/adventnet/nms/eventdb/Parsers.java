// Stand-in for the framework's trap parsers: expands the trap-definition tokens of a text from the trap an event came from.
package com.adventnet.nms.eventdb;

public class Parsers {

    /** Events raised by the server carry no trap, so their text is returned as it is. */
    public static String parseTrapDefn(String text, Object pdu, String marker) {
        return text;
    }
}
