// Stand-in for the management client's TL1 request: the network element's address and the parts of the TL1 command to send, with the listener of its autonomous messages.
package com.adventnet.management.tl1;

import java.util.Hashtable;

import com.adventnet.management.MSEventListener;
import com.adventnet.management.Property;

public class TL1Property extends Property {

    public static final int RESULT_STRING = 1;

    private String targetHost;
    private String targetPort;
    private String connectionHandler;
    private MSEventListener component;
    private String commandCode;
    private Hashtable userProperties = new Hashtable();
    private String sessionId;
    private String targetId = "";
    private String accessId = "";
    private String generalBlock;
    private String messagePayloadBlock;

    public TL1Property() {
        setPropertyType("TL1");
    }

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public String getTargetHost() {
        return targetHost;
    }

    public void setTargetPort(String targetPort) {
        this.targetPort = targetPort;
    }

    public String getTargetPort() {
        return targetPort;
    }

    public void setConnectionHandler(String connectionHandler) {
        this.connectionHandler = connectionHandler;
    }

    public void setComponent(MSEventListener component) {
        this.component = component;
    }

    public MSEventListener getComponent() {
        return component;
    }

    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
    }

    /** APPEND_FRONT and APPEND_END are sent before and after the command. */
    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setAccessId(String accessId) {
        this.accessId = accessId;
    }

    public void setGeneralBlock(String generalBlock) {
        this.generalBlock = generalBlock;
    }

    public void setMessagePayloadBlock(String messagePayloadBlock) {
        this.messagePayloadBlock = messagePayloadBlock;
    }

    /** The command with the correlation tag: <command code>:<TID>:<AID>:<CTAG>[:<general block>[:<payload>]]; */
    public String getCommand(String correlationTag) {
        String command = commandCode + ":" + targetId + ":" + accessId + ":" + correlationTag;
        if (generalBlock != null || messagePayloadBlock != null) {
            command += ":" + (generalBlock == null ? "" : generalBlock);
        }
        if (messagePayloadBlock != null) {
            command += ":" + messagePayloadBlock;
        }
        String front = (String) userProperties.get("APPEND_FRONT");
        String end = (String) userProperties.get("APPEND_END");
        return (front == null ? "" : front) + command + ";" + (end == null ? "" : end);
    }
}
