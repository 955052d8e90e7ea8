/*
 * Round-trips values through RawPacket: each test writes with one set of methods, rewinds, and
 * reads back with the matching readers, so a reader whose byte order or encoding differs from its
 * writer shows up as a wrong value. It also covers bit access, length-prefixed and compressed
 * blobs, objects stored under their class names, and how OutgoingPacket frames its body for each
 * PacketSizeType. The nested Fillable always yields the bytes 9, 8, and NotData records whether it
 * was ever constructed.
 */
package net.elravel.blitzio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.elravel.util.AGFProperties;
import net.elravel.util.ByteFillable;

import org.junit.Test;

public class PacketTest {

    public static class Fillable implements ByteFillable {
        byte[] data;

        @Override
        public byte[] getBytes() {
            return new byte[]{9, 8};
        }

        @Override
        public void fillFromBytes(byte[] data) {
            this.data = data;
        }
    }

    public static class NotData {
        /**
         * This flag is static so the convertible test can tell whether a read by class name made
         * an instance; it is never reset, so its check holds only while nothing else constructs
         * NotData.
         */
        static boolean constructed;

        public NotData() {
            constructed = true;
        }
    }

    @Test
    public void numbersRoundTripInEachByteOrder() {
        RawPacket p = new RawPacket();
        // writeWord(-2) is read back with a signed reader and the three positive words with
        // unsigned ones; chaining works because each writer returns the packet.
        p.writeWord(-2).writeWordBigEndian(0x1234).writeWordA(0x5678).writeWordBigEndianA(0x9ABC);
        p.write3Byte(0x123456).writeDWord(-5).writeDWordBigEndian(0x12345678).writeDWord_v1(0x11223344).writeDWord_v2(0x55667788);
        p.writeQWord(-3L).writeQWord(0x0102030405060708L).writeQWord(Long.MIN_VALUE + 1);
        p.writeByteA(5).writeByteC(6).writeByteS(7).writeByteA(-100);
        p.writeFloat(1.5f);
        p.writeDouble(-2.25);
        p.writeBoolean(true).writeBoolean(false);
        // rewind resets the position so that reads start at the first written byte.
        p.rewind();

        assertEquals(-2, p.readSignedWord());
        assertEquals(0x1234, p.readUnsignedWordBigEndian());
        assertEquals(0x5678, p.readUnsignedWordA());
        assertEquals(0x9ABC, p.readUnsignedWordBigEndianA());
        assertEquals(0x123456, p.read24BitInt());
        assertEquals(-5, p.readDWord());
        assertEquals(0x12345678, p.readDWordBigEndian());
        assertEquals(0x11223344, p.readDWord_v1());
        assertEquals(0x55667788, p.readDWord_v2());
        assertEquals(-3L, p.readQWord());
        // Both readQWord2 and readLong read values that writeQWord wrote, so the test expects all
        // three to share one byte order.
        assertEquals(0x0102030405060708L, p.readQWord2());
        assertEquals(Long.MIN_VALUE + 1, p.readLong());
        assertEquals(5, p.readUnsignedByteA());
        assertEquals(6, p.readUnsignedByteC());
        assertEquals(7, p.readUnsignedByteS());
        assertEquals(-100, p.readSignedByteA());
        assertEquals(1.5f, p.readFloat(), 0);
        assertEquals(-2.25, p.readDouble(), 0);
        assertTrue(p.readBoolean());
        assertEquals(false, p.readBoolean());
        // Nothing was written after the second boolean, and the test expects a read there to give
        // 0 rather than fail.
        assertEquals(0, p.readUnsignedByte());
    }

    @Test
    public void signedWordsAndSmartValuesRoundTrip() {
        RawPacket p = new RawPacket();
        p.writeWordBigEndian(-300).writeWordA(-301).writeWordBigEndianA(-302);
        // Smart values below 128 take one byte and larger ones two, whichever writer is used: 100
        // and 127 take one byte, 200 and 30000 take two, and method422 reads both forms.
        p.writeSmartByteWord(100).writeSmartByteWord(200).writeNewSmart(127).writeNewSmart(30000);
        p.rewind();

        assertEquals(-300, p.readSignedWordBigEndian());
        assertEquals(-301, p.readSignedWordA());
        assertEquals(-302, p.readSignedWordBigEndianA());
        assertEquals(100, p.method422());
        assertEquals(200, p.method422());
        assertEquals(127, p.method422());
        assertEquals(30000, p.method422());
        // The three words take 6 bytes and the four smart values 1 + 2 + 1 + 2, so the offset is
        // 12 after reading.
        assertEquals(6 + 1 + 2 + 1 + 2, p.bufferOffset);
    }

    @Test
    public void stringsRoundTripInEachForm() {
        RawPacket p = new RawPacket();
        p.writeString("line").writeStringNewEngine("zero").writeStringOld("old").writeStringAGF("agf \u00e9");
        // writeStringAGF(null) must read back as an empty string, not as null.
        p.writeStringAGF(null).writeStringAGF32("wide \u4e16").writeStringMC16Chat("chat");
        p.writeStringMC16("mc").writeByte(42);
        p.rewind();

        assertEquals("line", p.readString());
        assertEquals("zero", p.readStringNewEngine());
        assertEquals("old", p.readStringOld());
        assertEquals("agf \u00e9", p.readStringAGF());
        assertEquals("", p.readStringAGF());
        assertEquals("wide \u4e16", p.readStringAGF32LE());
        // The chat writer and the plain MC16 writer are both read with readStringMC16, so they
        // share one layout.
        assertEquals("chat", p.readStringMC16());
        assertEquals("mc", p.readStringMC16());
        assertEquals(42, p.readByte());

        RawPacket joined = new RawPacket();
        // writeRawData copies the whole 300-byte body in place: 1 + 300 + 1 gives an offset of
        // 302, with the trailing 2 at index 301.
        joined.writeByte(1).writeRawData(new RawPacket(new byte[300])).writeByte(2);
        assertEquals(302, joined.bufferOffset);
        assertEquals(2, joined.getPacketData()[301]);
    }

    @Test
    public void arraysRoundTrip() {
        RawPacket p = new RawPacket();
        p.writeWordArray(new int[]{1, -2});
        p.writeDWordArray(new int[]{Integer.MIN_VALUE, 3});
        p.writeQWordArray(new long[]{Long.MAX_VALUE});
        p.writeFloatArray(new float[]{0.5f});
        p.writeDoubleArray(new double[]{});
        p.writeStringArray(new String[]{"a", "bc"});
        // Each reversed writer is read back with its matching reversed reader, so the bytes come
        // out in the order they had in the source array.
        p.writeBytes_reverse(new byte[]{1, 2, 3}, 0, 3);
        p.writeBytes_reverseA(new byte[]{4, 5}, 0, 2);
        p.rewind();

        assertArrayEquals(new int[]{1, -2}, p.readWordArray());
        assertArrayEquals(new int[]{Integer.MIN_VALUE, 3}, p.readDWordArray());
        assertArrayEquals(new long[]{Long.MAX_VALUE}, p.readQWordArray());
        assertArrayEquals(new float[]{0.5f}, p.readFloatArray(), 0);
        assertEquals(0, p.readDoubleArray().length);
        assertArrayEquals(new String[]{"a", "bc"}, p.readStringArray());
        byte[] reversed = new byte[3];
        p.readBytes_reverse(reversed, 3, 0);
        assertArrayEquals(new byte[]{1, 2, 3}, reversed);
        byte[] reversedA = new byte[2];
        p.readBytes_reverseA(reversedA, 2, 0);
        assertArrayEquals(new byte[]{4, 5}, reversedA);

        try {
            // The leading bytes give an element count far beyond the eight bytes supplied, so the
            // read is expected to throw.
            new RawPacket(new byte[]{0x7F, -1, -1, -16, 0, 0, 0, 0}).readQWordArray();
            fail();
        } catch (RuntimeException countPastTheData) {
        }
    }

    @Test
    public void bitsRoundTripAndEndOnTheNextWholeByte() {
        RawPacket p = new RawPacket();
        p.writeByte(0x7F);
        p.initBitAccess();
        // 1 + 5 + 11 + 32 makes 49 bits, and finishBitAccess ends on the next whole byte, so 7
        // bytes follow the leading 0x7F, for an offset of 8.
        p.writeBits(1, 1).writeBits(5, 17).writeBits(11, 1234).writeBits(32, -1);
        p.finishBitAccess();
        assertEquals(1 + 7, p.bufferOffset);

        p.rewind();
        // The plain byte is read first so that bit access starts on the same byte as it did when
        // writing.
        p.readByte();
        p.initBitAccess();
        assertEquals(1, p.readBits(1));
        assertEquals(17, p.readBits(5));
        assertEquals(1234, p.readBits(11));
        // Thirty-two set bits come back as the int -1, so a full-width read keeps the sign bit.
        assertEquals(-1, p.readBits(32));
    }

    @Test
    public void agfBlobsAndCompressedBytesRoundTripAndATruncatedBlobReadsAsNull() {
        byte[] text = "sapphire sapphire sapphire sapphire".getBytes();
        RawPacket p = new RawPacket();
        p.writeBytesAGF(new byte[]{1, 2, 3});
        p.compressAndWriteBytes(text);
        p.finalizePacket();
        // The packet must come out shorter than the raw text plus the three blob bytes and eight
        // more, which holds only if the repeated text was compressed.
        assertTrue(p.getPacketData().length < 4 + 3 + 4 + text.length);
        p.rewind();
        assertArrayEquals(new byte[]{1, 2, 3}, p.readBytesAGF());
        assertArrayEquals(text, p.decompressAndReadBytes());

        // The length prefix says 10 but only 3 bytes follow, and the test expects null instead of
        // an exception.
        RawPacket truncated = new RawPacket(new byte[]{0, 0, 0, 10, 1, 2, 3});
        assertNull(truncated.readBytesAGF());
        // Here the prefix is 0x00A00001, over ten million bytes, with only one byte present, and
        // this also reads as null.
        RawPacket huge = new RawPacket(new byte[]{0, (byte) 0xA0, 0, 1, 0});
        assertNull(huge.readBytesAGF());
    }

    @Test
    public void convertibleAndFillableObjectsRoundTrip() throws Exception {
        AGFProperties props = new AGFProperties();
        props.setProperty("k", "v");
        RawPacket p = new RawPacket();
        p.writeData(props);
        // A null object is written in a form that readData turns back into null.
        p.writeData(null);
        p.writeFillable(new Fillable());
        p.writeFillable(new Fillable());
        p.rewind();

        assertEquals("v", ((AGFProperties) p.readData()).getProperty("k"));
        assertNull(p.readData());
        assertArrayEquals(new byte[]{9, 8}, ((Fillable) p.readFillable()).data);
        // readFillable works both from the class name stored in the data and with a class supplied
        // by the caller.
        assertArrayEquals(new byte[]{9, 8}, ((Fillable) p.readFillable(Fillable.class)).data);

        RawPacket other = new RawPacket();
        // Two records, each a class name followed by an empty blob, are written by hand, one for
        // each failing read below.
        other.writeStringAGF(NotData.class.getName()).writeBytesAGF(new byte[0]);
        other.writeStringAGF(NotData.class.getName()).writeBytesAGF(new byte[0]);
        other.rewind();
        try {
            other.readData();
            fail();
        } catch (RuntimeException notConvertible) {
        }
        try {
            other.readFillable();
            fail();
        } catch (ClassCastException notFillable) {
        }
        // Both reads failed without running the NotData constructor, so the type was checked
        // before any instance was made.
        assertEquals(false, NotData.constructed);
    }

    /**
     * Builds a packet with id 5, or id 2 for RawData, and the body 0x11, 0x22 under the given size
     * type, and returns its framed bytes.
     */
    private static byte[] framed(Packet.PacketSizeType type) {
        OutgoingPacket packet = new OutgoingPacket(type == Packet.PacketSizeType.RawData ? 2 : 5, type, null);
        packet.writeByte(0x11).writeByte(0x22);
        packet.finalizePacket();
        return packet.toByteArray();
    }

    @Test
    public void toByteArrayFramesEachSizeType() {
        // Id 5 comes first unless the type is RawData, then the length 2 at the width of the type:
        // none for Fixed, one byte, two bytes high byte first, two bytes low byte first for
        // VariableShortFlag, four bytes, or eight bytes.
        assertArrayEquals(new byte[]{5, 0x11, 0x22}, framed(Packet.PacketSizeType.Fixed));
        assertArrayEquals(new byte[]{5, 2, 0x11, 0x22}, framed(Packet.PacketSizeType.VariableByte));
        assertArrayEquals(new byte[]{5, 0, 2, 0x11, 0x22}, framed(Packet.PacketSizeType.VariableShort));
        assertArrayEquals(new byte[]{5, 2, 0, 0x11, 0x22}, framed(Packet.PacketSizeType.VariableShortFlag));
        assertArrayEquals(new byte[]{5, 0, 0, 0, 2, 0x11, 0x22}, framed(Packet.PacketSizeType.VariableDWord));
        assertArrayEquals(new byte[]{5, 0, 0, 0, 0, 0, 0, 0, 2, 0x11, 0x22}, framed(Packet.PacketSizeType.VariableQWord));
        assertArrayEquals(new byte[]{0x11, 0x22}, framed(Packet.PacketSizeType.RawData));

        OutgoingPacket keyed = new OutgoingPacket(5, Packet.PacketSizeType.Fixed, () -> 250);
        keyed.finalizePacket();
        // With a key supplier the id byte is the id plus the key, 5 + 250 = 255, and the finalized
        // packet then rejects any further write.
        assertArrayEquals(new byte[]{(byte) 255}, keyed.toByteArray());
        try {
            keyed.writeByte(1);
            fail();
        } catch (RuntimeException finalized) {
        }
    }
}
