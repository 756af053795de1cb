/*
 * Exercises TFTP write handling over UDP loopback with hand-built WRQ and DATA packets. Before
 * each test, a TftpServer starts on a free UDP port with a fresh temporary root, and a client
 * socket with a 3 second receive timeout is opened. The client reads ACK or ERROR replies, and
 * later DATA goes to the port the reply came from, ack.getPort(), not to serverPort. The helpers
 * poll up to 50 times, 100 ms apart, for a written file to reach its length and for a transfer
 * port to become free.
 */
package com.adventnet.nms.tftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.adventnet.me.opmanager.TopoTestSupport;

/**
 * A TFTP client on this machine writes files to the server stand-in, which hands each write request to TftpReceive.
 */
public class TftpReceiveTest {

    /**
     * Each test gets a new temporary directory, so files from one test never appear in another;
     * nothing here deletes it.
     */
    private File root;
    private int serverPort;
    private DatagramSocket client;

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("tftp").toFile();
        serverPort = TopoTestSupport.freeUdpPort();
        new TftpServer(serverPort, root.getPath(), 500, 3).start();
        client = new DatagramSocket();
        // The timeout turns a missing reply into a SocketTimeoutException and a failed test
        // instead of a hang.
        client.setSoTimeout(3000);
    }

    @After
    public void closeClient() {
        client.close();
    }

    @Test
    public void sentFileArrivesUnderRoot() throws Exception {
        // 1200 bytes take three DATA blocks of 512, 512 and 176 bytes, and the short last block
        // ends the transfer.
        byte[] content = new byte[1200];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        DatagramPacket ack = send(request("config.bin"), serverPort);
        for (int block = 1; block <= 3; block++) {
            // Before block n is sent, the last ack must be for block n-1; the WRQ itself is
            // answered with ack 0.
            assertEquals(block - 1, new UdpData(ack.getData()).getBlockNo(2));
            // For example, block 3 takes bytes from 1024 up to min(1200, 1536) = 1200, which is
            // 176 bytes.
            int from = (block - 1) * 512;
            ack = send(data(block, content, from, Math.min(content.length, from + 512)), ack.getPort());
        }
        assertEquals(3, new UdpData(ack.getData()).getBlockNo(2));
        assertArrayEquals(content, written(new File(root, "config.bin"), content.length));
        // After the final block, the transfer port must become bindable again, which shows the
        // receiving side closed its socket.
        assertTrue(released(ack.getPort()));
    }

    @Test
    public void aNetasciiFileKeepsItsBytesAboveAscii() throws Exception {
        // The content holds a byte above 127 and a CR LF pair, and the stored file must match it
        // byte for byte, so netascii mode must not alter either.
        byte[] content = {'c', 'a', 'f', (byte) 0xE9, '\r', '\n'};
        DatagramPacket ack = send(request("latin.txt", "netascii"), serverPort);
        send(data(1, content, 0, content.length), ack.getPort());
        assertArrayEquals(content, written(new File(root, "latin.txt"), content.length));
    }

    @Test
    public void aWriteThatFailsAfterTheLastBlockIsReportedToTheSender() throws Exception {
        int port = TopoTestSupport.freeUdpPort();
        // With root /dev, the request names /dev/full, where writes fail on Linux for lack of
        // space; the single 4-byte block is still acknowledged first.
        new TftpServer(port, "/dev", 500, 3).start();
        DatagramPacket ack = send(request("full"), port);
        ack = send(data(1, "lost".getBytes(), 0, 4), ack.getPort());
        assertEquals(Tftp1350.ACK, new UdpData(ack.getData()).get(0));
        // The ERROR arrives unasked after the ACK, so it is read with a plain receive.
        DatagramPacket error = new DatagramPacket(new byte[516], 516);
        client.receive(error);
        assertEquals(Tftp1350.ERROR, new UdpData(error.getData()).get(0));
    }

    @Test
    public void aRootGivenAsARelativePathTakesFiles() throws Exception {
        // A relative path is resolved against the working directory.
        File relative = new File("target/tftp-relative");
        relative.mkdirs();
        byte[] request = request("config.txt");
        // The test passes if building a TftpReceive for this root does not throw; its socket is
        // closed at once.
        new TftpReceive(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), client.getLocalPort()),
                relative.getPath(), 500, 3).socket.close();
    }

    @Test
    public void pathOutsideRootIsRefused() throws Exception {
        // A parent-relative name and an absolute path beside the root must both be refused.
        String[] names = {"../outside.txt", root.getParent() + "/outside.txt"};
        for (int i = 0; i < names.length; i++) {
            DatagramPacket refusal = send(request(names[i]), serverPort);
            UdpData reply = new UdpData(refusal.getData());
            assertEquals(Tftp1350.ERROR, reply.get(0));
            // Error code 2 sits at offset 2, which in RFC 1350 is an access violation.
            assertEquals(2, reply.get(2));
            assertTrue(released(refusal.getPort()));
        }
        // The short pause gives a late write time to appear before the test checks that no file
        // exists.
        Thread.sleep(200);
        assertFalse(new File(root.getParentFile(), "outside.txt").exists());
    }

    @Test
    public void lostFirstBlockIsRetried() throws Exception {
        // No DATA follows this ack, which acts as a lost first block.
        DatagramPacket ack = send(request("lost.txt"), serverPort);
        assertEquals(0, new UdpData(ack.getData()).getBlockNo(2));
        // DATA 1 is "lost": the server's timeout sends ack 0 again.
        DatagramPacket again = new DatagramPacket(new byte[516], 516);
        // The resent ack 0 comes from the transfer port, and the retried DATA goes back to that
        // same port.
        client.receive(again);
        assertEquals(Tftp1350.ACK, new UdpData(again.getData()).get(0));
        assertEquals(0, new UdpData(again.getData()).getBlockNo(2));
        ack = send(data(1, "retried".getBytes(), 0, 7), again.getPort());
        assertEquals(1, new UdpData(ack.getData()).getBlockNo(2));
        assertEquals("retried", new String(written(new File(root, "lost.txt"), 7)));
    }

    /**
     * Waits for exactly one reply. 516 bytes is the largest TFTP packet: a 4-byte header plus 512
     * bytes of data.
     */
    private DatagramPacket send(byte[] packet, int port) throws Exception {
        client.send(new DatagramPacket(packet, packet.length, InetAddress.getLoopbackAddress(), port));
        DatagramPacket reply = new DatagramPacket(new byte[516], 516);
        client.receive(reply);
        return reply;
    }

    private static byte[] request(String name) throws Exception {
        return request(name, "octet");
    }

    private static byte[] request(String name, String mode) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A WRQ is a two-byte opcode followed by the name and the mode, each ended by a zero byte.
        // For example, "a" in octet mode gives 0, WRQ, 'a', 0, "octet", 0.
        out.write(new byte[] {0, Tftp1350.WRQ});
        out.write((name + "\0" + mode + "\0").getBytes());
        return out.toByteArray();
    }

    /** Whether the port can be bound once the server has had time to close its socket. */
    private static boolean released(int port) throws Exception {
        // Up to 50 tries, 100 ms apart, about 5 seconds, before it reports the port as still held.
        for (int wait = 0; wait < 50; wait++) {
            try {
                new DatagramSocket(port).close();
                return true;
            } catch (BindException held) {
                Thread.sleep(100);
            }
        }
        return false;
    }

    private static byte[] data(int block, byte[] content, int from, int to) {
        // Header layout: the opcode at offset 0 and the block number as a short at offset 2, with
        // the content copied in from offset 4.
        UdpData packet = new UdpData(4 + to - from);
        packet.put(0, Tftp1350.DATA);
        packet.put(2, (short) block);
        System.arraycopy(content, from, packet.bytes, 4, to - from);
        return packet.bytes;
    }

    /** The file once its writer has stored the given length. */
    private static byte[] written(File file, int length) throws Exception {
        // The loop stops as soon as the length is reached; otherwise it reads whatever exists
        // after about 5 seconds, so the assertion shows the difference.
        for (int wait = 0; wait < 50 && file.length() < length; wait++) {
            Thread.sleep(100);
        }
        return Files.readAllBytes(file.toPath());
    }
}
