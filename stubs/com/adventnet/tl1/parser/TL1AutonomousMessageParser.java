// Stand-in for the TL1 API's autonomous message parser: "<alarm code> <ATAG> <verb> [<modifiers>]" after the header.
package com.adventnet.tl1.parser;

import com.adventnet.tl1.message.TL1AutonomousMessage;

public class TL1AutonomousMessageParser extends TL1OutputParser {

    private TL1AutonomousMessage message;

    public TL1AutonomousMessageParser(String text) throws Exception {
        super(text);
        if (!identification.matches("(\\*C|\\*\\*|\\*|A)\\s+\\S+\\s+\\S+(\\s+\\S+){0,2}")) {
            throw new Exception("The autonomous identification is not <*C|**|*|A> <ATAG> <verb> [<modifiers>]");
        }
        message = new TL1AutonomousMessage(this.text, header, textBlock, terminator);
    }

    public TL1AutonomousMessage getObject() {
        return message;
    }
}
