// Stand-in for the framework's TFTP error handling: sends ERROR packets and refuses packets that are not DATA.
package com.adventnet.nms.tftp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

class TftpError implements Tftp1350 {

    /** Sends an ERROR packet with the code and message to the sender of dest. */
    public void sendErr(short code, String message, DatagramPacket dest, DatagramSocket socket) {
        try {
            byte[] text = message.getBytes();
            UdpData data = new UdpData(text.length + 5);
            data.put(0, ERROR);
            data.put(2, code);
            data.put(4, message);
            socket.send(new DatagramPacket(data.bytes, data.bytes.length, dest.getAddress(), dest.getPort()));
        } catch (Exception e) {
            TftpServer.logException(e);
        }
    }

    /** An ERROR packet from the other side, or any packet but DATA, ends the transfer. */
    public void checkErr(UdpData data, boolean toThrow) throws TftpException {
        short opcode = data.get(0);
        if (opcode == ERROR && toThrow) {
            throw new TftpException(data.get(2), data.get(4, (byte) 0));
        }
        if (opcode != DATA && toThrow) {
            throw new TftpException((short) 4, "Illegal TFTP operation");
        }
    }
}
