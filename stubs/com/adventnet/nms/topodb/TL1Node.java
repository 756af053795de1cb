// Stand-in for the framework's TL1 node: a network element reached over TL1 (tl1type, tl1port, connectionHandler, the sessionId of its connection, "unknown" when closed, and the text sent before and after each command, APPEND_FRONT and APPEND_END), its properties stored in table TL1Node.
package com.adventnet.nms.topodb;

public class TL1Node extends Node {
}
