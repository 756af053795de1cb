// Stand-in for the TL1 API's response message: an output message with its response identification.
package com.adventnet.tl1.message;

import java.util.Vector;

public class TL1ResponseMessage extends TL1Message {

    private TL1ResponseId responseId;

    public TL1ResponseMessage(String text, TL1Header header, TL1ResponseId responseId, Vector textBlock, char terminator) {
        super(text, header, textBlock, terminator);
        this.responseId = responseId;
    }

    public TL1ResponseId getResponseId() {
        return responseId;
    }
}
