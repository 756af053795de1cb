// Stand-in for the TL1 API's input message parser: <command code>:<TID>:<AID>:<CTAG>[:<general block>[:<payload>]];
package com.adventnet.tl1.parser;

import java.util.Vector;

import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Line;

public class TL1InputMessageParser {

    private TL1InputMessage message;

    public TL1InputMessageParser(String text) throws Exception {
        String command = text.trim();
        if (!command.endsWith(";")) {
            throw new Exception("A TL1 command ends with ;");
        }
        Vector blocks = TL1Line.split(command.substring(0, command.length() - 1), ':');
        if (blocks.size() < 4 || !((String) blocks.elementAt(0)).trim().matches("[A-Za-z]+(-[A-Za-z0-9]+){0,2}")) {
            throw new Exception("A TL1 command is <VERB[-MOD1[-MOD2]]>:<TID>:<AID>:<CTAG>");
        }
        String payload = null;
        for (int i = 5; i < blocks.size(); i++) {
            payload = payload == null ? (String) blocks.elementAt(i) : payload + ":" + blocks.elementAt(i);
        }
        message = new TL1InputMessage(((String) blocks.elementAt(0)).trim().toUpperCase(), ((String) blocks.elementAt(1)).trim(),
                ((String) blocks.elementAt(2)).trim(), ((String) blocks.elementAt(3)).trim(),
                blocks.size() > 4 ? (String) blocks.elementAt(4) : null, payload);
    }

    public TL1InputMessage getObject() {
        return message;
    }
}
