// Stand-in for the TL1 API's input message (a command): command code, target and access identifiers, correlation tag, general block and payload.
package com.adventnet.tl1.message;

public class TL1InputMessage {

    private String commandCode;
    private String targetId;
    private String accessId;
    private String correlationTag;
    private String generalBlock;
    private String payload;

    public TL1InputMessage(String commandCode, String targetId, String accessId, String correlationTag, String generalBlock, String payload) {
        this.commandCode = commandCode;
        this.targetId = targetId;
        this.accessId = accessId;
        this.correlationTag = correlationTag;
        this.generalBlock = generalBlock;
        this.payload = payload;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getAccessId() {
        return accessId;
    }

    public String getCorrelationTag() {
        return correlationTag;
    }

    /** Null when the command has no general block. */
    public String getGeneralBlock() {
        return generalBlock;
    }

    /** The message payload blocks after the general block, null when there are none. */
    public String getMPBString() {
        return payload;
    }
}
