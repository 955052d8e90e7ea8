/*
 * Tests how NettyPacketInStream splits buffered bytes into packets, fed through its addBytes, and
 * how NioPacketOutStream frames, limits and reports what it writes. Both sides use the size table
 * from sizes(). From the streams traced below: 1 is a fixed two-byte body, 2 has a one-byte
 * length, 3 a two-byte length high byte first, 4 a two-byte length low byte first, 6 an eight-byte
 * length, 9 an unknown size, and any other id a four-byte length. A KeyGenerator, where one is
 * given, shifts each id byte.
 */
package net.elravel.blitzio.netty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.IncomingPacket;
import net.elravel.blitzio.OutgoingPacket;
import net.elravel.blitzio.Packet;
import net.elravel.blitzio.SpecialReadRequest;
import net.elravel.blitzio.StreamWatcher;
import net.elravel.blitzio.nio.NioPacketOutStream;
import net.elravel.encryption.KeyGenerator;

import org.junit.Test;

/**
 * Framing through the packet streams, fed through the Netty in-stream's own addBytes.
 */
public class FramingTest {

    private static int[] sizes() {
        int[] sizes = new int[256];
        Arrays.fill(sizes, -4);
        sizes[1] = 2;
        sizes[2] = -1;
        sizes[3] = -2;
        sizes[4] = -6;
        sizes[6] = -5;
        sizes[9] = -3;
        return sizes;
    }

    private static NettyPacketInStream in(KeyGenerator keys) {
        NettyPacketInStream in = new NettyPacketInStream(keys);
        in.setPacketSizes(sizes());
        return in;
    }

    /**
     * Returns start, start + 1 and so on, one key per call, so two counters built with the same
     * start give the same sequence.
     */
    private static KeyGenerator counter(final int start) {
        return new KeyGenerator() {
            int key = start;

            @Override
            public int getNextKey() {
                return key++;
            }
        };
    }

    @Test
    public void eachSizeCodeIsSplitOnlyOnceTheWholePacketIsBuffered() {
        byte[] stream = {
                1, 10, 11,
                2, 1, 20,
                3, 0, 1, 30,
                4, 1, 0, 40,
                5, 0, 0, 0, 1, 50,
                6, 0, 0, 0, 0, 0, 0, 0, 1, 60};
        NettyPacketInStream in = in(null);
        List<String> packets = new ArrayList<String>();
        int buffered = 0;
        // Feeding one byte at a time shows that nothing is consumed before a whole packet is
        // buffered: while getNextPacket returns null, every byte since the last packet is still
        // available.
        for (byte b : stream) {
            in.addBytes(new byte[]{b});
            buffered++;
            IncomingPacket packet = in.getNextPacket();
            if (packet == null) {
                assertEquals(buffered, in.amountOfBytesAvailable());
            } else {
                packets.add(packet.packetId + ":" + Arrays.toString(packet.getPacketData()));
                buffered = 0;
            }
        }
        assertEquals(Arrays.asList("1:[10, 11]", "2:[20]", "3:[30]", "4:[40]", "5:[50]", "6:[60]"), packets);
        assertEquals(0, in.amountOfBytesAvailable());
    }

    @Test
    public void keyGeneratorsOnBothSidesKeepPacketIdsInStep() {
        NioPacketOutStream out = new NioPacketOutStream(counter(200));
        out.setPacketSizes(sizes());
        out.createNewPacket(2).writeByte(1);
        out.createNewPacket(3).writeByte(2);
        out.createNewPacket(1).writeByte(3).writeByte(4);
        out.createNewPacket(4).writeByte(5);
        out.createNewPacket(6).writeByte(6);
        out.writePackets();
        byte[] bytes = out.getBufferData();
        // The first id byte is 2 plus the first key 200, cast to a byte.
        assertEquals((byte) (2 + 200), bytes[0]);

        NettyPacketInStream in = in(counter(200));
        // Only the id and the length byte of the first packet arrive, so it cannot be completed;
        // the later calls still decode id 2, so the incomplete attempt leaves both key sequences
        // in step.
        in.addBytes(Arrays.copyOf(bytes, 2));
        assertNull(in.getNextPacket());
        in.addBytes(Arrays.copyOfRange(bytes, 2, bytes.length));
        assertEquals(2, in.getNextPacket().packetId);
        assertEquals(3, in.getNextPacket().packetId);
        IncomingPacket last = in.getNextPacket();
        assertEquals(1, last.packetId);
        assertArrayEquals(new byte[]{3, 4}, last.getPacketData());
        assertArrayEquals(new byte[]{5}, in.getNextPacket().getPacketData());
        assertArrayEquals(new byte[]{6}, in.getNextPacket().getPacketData());
        assertEquals(0, in.amountOfBytesAvailable());
    }

    @Test
    public void unknownSizeDiscardsWhatIsBufferedAndBadLengthsConsumeNothing() {
        NettyPacketInStream in = in(null);
        // Id 9 has no known size, so getNextPacket drops everything buffered, including the bytes
        // that follow it.
        in.addBytes(new byte[]{9, 4, 1, 2, 3, 4});
        assertNull(in.getNextPacket());
        assertEquals(0, in.amountOfBytesAvailable());

        // Id 5 has a four-byte length that reads as -1, so nothing is consumed and all six bytes
        // stay.
        in.addBytes(new byte[]{5, -1, -1, -1, -1, 7});
        assertNull(in.getNextPacket());
        assertEquals(6, in.amountOfBytesAvailable());

        NettyPacketInStream qword = in(null);
        // The eight-byte length is 2^32, too large for an int, and again nothing is consumed.
        qword.addBytes(new byte[]{6, 0, 0, 0, 1, 0, 0, 0, 0, 7});
        assertNull(qword.getNextPacket());
        assertEquals(10, qword.amountOfBytesAvailable());

        NettyPacketInStream keyed = in(counter(0));
        // With keys from 0, the byte 9 decodes with key 0 to the unknown id 9 and is dropped, yet
        // its key is used up: the next id byte, 2, decodes with key 1 to id 1, a fixed two-byte
        // packet.
        keyed.addBytes(new byte[]{9});
        assertNull(keyed.getNextPacket());
        keyed.addBytes(new byte[]{1 + 1, 10, 11});
        assertEquals(1, keyed.getNextPacket().packetId);
    }

    @Test(timeout = 10000)
    public void anInterruptEndsTheWaitForBytes() {
        // The interrupt is set beforehand, so waitForBytes must return rather than block on a byte
        // that never comes; Thread.interrupted then checks that the flag was kept and clears it,
        // so it cannot reach later tests.
        Thread.currentThread().interrupt();
        in(null).waitForBytes(1);
        assertEquals(true, Thread.interrupted());
    }

    @Test
    public void writePacketsFlattensUpToTheLimitOneBufferAtATimeAndTellsWatchers() {
        NioPacketOutStream out = new NioPacketOutStream(null);
        out.setPacketSizes(sizes());
        final List<String> watched = new ArrayList<String>();
        out.addStreamWatcher(new StreamWatcher() {
            @Override
            public void setLastPacket(OutgoingPacket packet) {
                watched.add("created " + packet.packetId);
            }

            @Override
            public void packetSent(OutgoingPacket packet) {
                watched.add("sent " + packet.packetId);
            }
        });
        // With no packets queued there is nothing to write.
        assertEquals(OutgoingPacket.PacketWriteResponses.NotNeeded, out.writePackets());
        OutgoingPacket first = out.createNewPacket(2);
        first.writeByte(7);
        assertEquals(Packet.PacketSizeType.VariableByte, first.packetSize);
        // Creating the next packet finalizes the previous one.
        out.createNewPacket(3);
        assertEquals(true, first.isFinalized());
        // Id 1 is created with an explicit Fixed type, so its body 8 follows the id with no
        // length.
        out.createNewPacket(1, Packet.PacketSizeType.Fixed).writeByte(8);
        // With at most two packets per write, the first write flattens packets 2 and 3: 2, 1, 7
        // for the one-byte length and its body, then 3, 0, 0 for an empty body with a two-byte
        // length.
        out.setMaximumPacketsWritten(2);

        assertEquals(OutgoingPacket.PacketWriteResponses.Requested, out.writePackets());
        assertArrayEquals(new byte[]{2, 1, 7, 3, 0, 0}, out.getBufferData());
        // Until resetBuffer is called, a further write is refused as still pending.
        assertEquals(OutgoingPacket.PacketWriteResponses.PreviousStillPending, out.writePackets());
        out.resetBuffer();
        assertEquals(OutgoingPacket.PacketWriteResponses.Requested, out.writePackets());
        assertArrayEquals(new byte[]{1, 8}, out.getBufferData());
        // Watchers hear of each packet when it is created and again when it is sent, in write
        // order.
        assertEquals(Arrays.asList("created 2", "created 3", "created 1", "sent 2", "sent 3", "sent 1"), watched);
    }

    @Test
    public void specialReadsAreServedAtOnceOrOnceTheirBytesArrive() {
        NettyPacketInStream in = in(null);
        final List<String> served = new ArrayList<String>();
        SpecialReadRequest threeBytes = new SpecialReadRequest() {
            @Override
            public int getPacketLength() {
                return 3;
            }

            @Override
            public void processData(Packet packet, BlitzStream stream) {
                served.add(packet.packetId + ":" + Arrays.toString(packet.getPacketData()));
            }
        };
        in.addBytes(new byte[]{1, 2, 3, 4});
        // With four bytes buffered, the three-byte request is served at once as a packet with id
        // -1 that holds the first three bytes.
        in.requestSpecialRead(threeBytes);
        assertEquals(Arrays.asList("-1:[1, 2, 3]"), served);

        // Now only the byte 4 is buffered, so the request waits, and getNextPacket must not read
        // that byte as a packet id in the meantime.
        in.requestSpecialRead(threeBytes);
        in.addBytes(new byte[]{5});
        assertNull(in.getNextPacket());
        in.addBytes(new byte[]{6, 1, 9, 9});
        // The arrival of 5 and 6 completes the special read with 4, 5, 6; the test expects this
        // call to return null and the framed packet 1 with body 9, 9 only from the next call.
        assertNull(in.getNextPacket());
        assertEquals(Arrays.asList("-1:[1, 2, 3]", "-1:[4, 5, 6]"), served);
        assertArrayEquals(new byte[]{9, 9}, in.getNextPacket().getPacketData());
    }
}
