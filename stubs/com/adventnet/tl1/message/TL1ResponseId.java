// Stand-in for the TL1 API's response identification: the correlation tag of the command answered and its completion code (COMPLD, DENY, PRTL, DELAY, RTRV).
package com.adventnet.tl1.message;

public class TL1ResponseId {

    private String correlationTag;
    private String completionCode;

    public TL1ResponseId(String correlationTag, String completionCode) {
        this.correlationTag = correlationTag;
        this.completionCode = completionCode;
    }

    public String getCorrelationTag() {
        return correlationTag;
    }

    public String getCompletionCode() {
        return completionCode;
    }
}
