// Stand-in for the framework's TFTP exception: a TFTP error code (RFC 1350) and its message.
package com.adventnet.nms.tftp;

public class TftpException extends Exception {

    private short errorCode;
    private String errorMessage;

    public TftpException(short errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public TftpException(String errorMessage) {
        this((short) 0, errorMessage);
    }

    public short getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
