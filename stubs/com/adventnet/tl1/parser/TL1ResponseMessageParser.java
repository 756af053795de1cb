// Stand-in for the TL1 API's response parser: "M <CTAG> <completion code>" after the header.
package com.adventnet.tl1.parser;

import com.adventnet.tl1.message.TL1ResponseId;
import com.adventnet.tl1.message.TL1ResponseMessage;

public class TL1ResponseMessageParser extends TL1OutputParser {

    private TL1ResponseMessage message;

    public TL1ResponseMessageParser(String text) throws Exception {
        super(text);
        String[] id = identification.split("\\s+");
        if (id.length != 3 || !id[0].equals("M") || !id[2].matches("COMPLD|DENY|PRTL|DELAY|RTRV")) {
            throw new Exception("The response identification is not M <CTAG> <COMPLD|DENY|PRTL|DELAY|RTRV>");
        }
        message = new TL1ResponseMessage(this.text, header, new TL1ResponseId(id[1], id[2]), textBlock, terminator);
    }

    public TL1ResponseMessage getObject() {
        return message;
    }
}
