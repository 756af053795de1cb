// Stand-in for the framework's TFTP constants: the packet opcodes of RFC 1350.
package com.adventnet.nms.tftp;

interface Tftp1350 {

    short RRQ = 1;
    short WRQ = 2;
    short DATA = 3;
    short ACK = 4;
    short ERROR = 5;
}
