/*
 * Wraps a growable byte array with one cursor, bufferOffset, that writes normally append at and
 * byte-level reads consume from, so a packet is built by a chain of write calls and parsed by
 * reading the same fields back in the same order. Integers come in big- and little-endian orders,
 * in shuffled dword orders, and in variants that add 128, negate, or subtract from 128, each with
 * a matching reader. Strings and blobs use either a terminator byte or a 4-byte length prefix, and
 * arrays, DataList and reflectively created objects are built on that prefix. Bit fields use a
 * separate bitPosition that must be opened with initBitAccess and closed with finishBitAccess
 * before byte access resumes. For sending, finalizePacket trims the array and locks it, and
 * toByteArray prepends the id byte and a length header chosen by packetSize.
 */
package net.elravel.blitzio;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Iterator;

import net.elravel.encryption.KeyGenerator;
import net.elravel.loginserver.user.data.DataList;
import net.elravel.loginserver.user.data.DataListEntry;
import net.elravel.util.ByteConvertible;
import net.elravel.util.ByteFillable;
import net.elravel.util.CompressionUtils;

/**
 * This class adds a complex object on top of a simple <code>byte[]</code> array. It
 * contains methods to write and read every primitive datatype to the bytearray. (including primitive array support)
 * It also provides methods to store AGF readable objects like <code>DataList</code> and <code>String</code> types in a
 * AGF readable state.<p/>
 * <p/>
 * <b>How to Interpret this Class (fields: short field1, string field2, int field3)</b>
 * <pre>
 * short field1 = packet.readShort();
 * String field2 = packet.readString();
 * int field3 = packet.readInt();
 * </pre>
 */

public class Packet {


    public static final int BYTE_SIZED = -1;
    public static final int SHORT_SIZED = -2;
    public static final int UNKNOWN = -3;
    public static final int DWORD_SIZED = -4;
    public static final int QWORD_SIZED = -5;
    public static final int DEFAULT_BUFFER_SIZE = 256;


    /**
     * Selects the header toByteArray puts after the id byte: none for Fixed, 1 length byte for
     * VariableByte, 2 big-endian bytes for VariableShort, 2 little-endian bytes for
     * VariableShortFlag, 4 or 8 big-endian bytes for VariableDWord and VariableQWord, and neither
     * id nor header for RawData.
     */
    public enum PacketSizeType {
        Fixed,
        VariableByte,
        VariableShort,
        VariableShortFlag,
        RawData, VariableDWord, VariableQWord
    }

    ;

    /**
     * Entry n has the lowest n bits set, so bitMaskOut[5] is 31; writeBits uses it both to clear a
     * byte's target bits and to cut v down to the bits being written.
     */
    public static final int[] bitMaskOut = new int[32];
    public int[] packetSizes;

    /**
     * toByteArray sends this through getEncryptedPacketId, so the byte on the wire differs from it
     * whenever packetCryption is set.
     */
    public int packetId = -1;
    /**
     * Printed in the readBytesAGF error diagnostic.
     */
    public int packetLength = -1;
    /**
     * Usually longer than the data, because writes grow it in steps; only bufferOffset marks where
     * valid bytes end, until finalizePacket trims it.
     */
    public byte[] packetData;
    /**
     * The same cursor serves reads and writes, so after building a packet you must rewind or seek
     * before reading it back.
     */
    public int bufferOffset = 0;

    public PacketSizeType packetSize = PacketSizeType.Fixed;

    static {
        for (int i = 0; i < 32; i++) {
            // At i = 31 the shift gives Integer.MIN_VALUE, and subtracting 1 wraps to
            // Integer.MAX_VALUE, which is still the correct 31-bit mask.
            bitMaskOut[i] = (1 << i) - 1;
        }
    }

    public boolean isFinalized() {
        return finalized;
    }

    /**
     * When non-null, its next key is added to the id byte; when null, the id goes out unchanged.
     */
    public KeyGenerator packetCryption = null;

    /**
     * Counted in bits from the start of packetData; it stays independent of bufferOffset until
     * finishBitAccess copies it back.
     */
    public int bitPosition = 0;


    /**
     * Provides the backing array, attention when you modify it can have severe effects (non checked modifications can
     * make the opcode/packetsize unreadable)
     *
     * @return The backing array of this packet
     */
    public byte[] getPacketData() {
        return packetData;
    }


    /**
     * Copies the first bufferOffset bytes into an exactly sized array and sets finalized, after
     * which writeByte, and every writer built on it, throws. A second call copies the same length
     * again.
     */
    public void finalizePacket() {
        byte[] newArray = new byte[bufferOffset];
        System.arraycopy(packetData, 0, newArray, 0, bufferOffset);
        packetData = newArray;
        finalized = true;
    }

    /**
     * Trims and locks the packet first, so unlike finalizedData this returns the live backing
     * array and forbids further writes.
     */
    public byte[] getFinalizedPacket() {
        finalizePacket();
        return getPacketData();
    }

    private boolean finalized = false;

    /**
     * Returns the backing array itself once the packet is finalized; otherwise it returns a fresh
     * copy of the written bytes and leaves the packet writable.
     */
    public byte[] finalizedData() {
        if (isFinalized()) return packetData;
        byte[] data = new byte[bufferOffset];
        System.arraycopy(packetData, 0, data, 0, bufferOffset);
        return data;
    }

    /**
     * Only the low 8 bits of the sum survive: id 250 with key 10 gives 260, which is sent as the
     * byte 4.
     */
    public byte getEncryptedPacketId() {
        if (packetCryption != null)
            return ((byte) (packetId + packetCryption.getNextKey()));
        else return (byte) (packetId);
    }

    /**
     * Returns the written bytes out of the Packet
     *
     * @return The <b>WRITTEN BYTES</b> of this Packet Class
     */
    public byte[] getWrittenBytes() {
        // Always returns a copy, so changes to the result never reach packetData, and the packet
        // stays writable.
        byte[] result = new byte[bufferOffset];
        System.arraycopy(packetData, 0, result, 0, bufferOffset);
        return result;
    }

    /**
     * Returns the Byte representation of the packet: the (possibly encrypted) id, a length header depending on the
     * packet size type, then the data.
     *
     * @return The byte representation of this packetclass
     */
    public byte[] toByteArray() {
        // The body is the whole packetData while the headers carry bufferOffset, so the two agree
        // only once finalizePacket has trimmed the array. With isRawData set, the backing array is
        // returned as is.
        if (isRawData) return packetData;
        byte[] result = new byte[0];
        if (packetSize == PacketSizeType.Fixed) {
            result = new byte[packetData.length + 1];
            result[0] = getEncryptedPacketId();
            System.arraycopy(packetData, 0, result, 1, packetData.length);
        } else if (packetSize == PacketSizeType.VariableByte) {
            result = new byte[packetData.length + 2];
            result[0] = getEncryptedPacketId();
            // Only the low 8 bits survive, so a 300-byte body would be announced as 44.
            result[1] = (byte) (bufferOffset);
            System.arraycopy(packetData, 0, result, 2, packetData.length);
        } else if (packetSize == PacketSizeType.VariableShort) {
            result = new byte[packetData.length + 3];
            result[0] = getEncryptedPacketId();
            // Big-endian, so a length of 300 becomes 0x01 then 0x2C.
            result[1] = (byte) (bufferOffset >> 8);
            result[2] = (byte) (bufferOffset);
            System.arraycopy(packetData, 0, result, 3, packetData.length);
        } else if (packetSize == PacketSizeType.VariableShortFlag) {
            // little-endian length, the in-stream's size code -6
            result = new byte[packetData.length + 3];
            result[0] = getEncryptedPacketId();
            // A length of 300 is written 0x2C then 0x01.
            result[1] = (byte) (bufferOffset);
            result[2] = (byte) (bufferOffset >> 8);
            System.arraycopy(packetData, 0, result, 3, packetData.length);
        } else if (packetSize == PacketSizeType.VariableDWord) {
            result = new byte[packetData.length + 5];
            result[0] = getEncryptedPacketId();
            result[1] = (byte) (bufferOffset >> 24);
            result[2] = (byte) (bufferOffset >> 16);
            result[3] = (byte) (bufferOffset >> 8);
            result[4] = (byte) (bufferOffset);
            System.arraycopy(packetData, 0, result, 5, packetData.length);
        } else if (packetSize == PacketSizeType.VariableQWord) {
            result = new byte[packetData.length + 9];
            result[0] = getEncryptedPacketId();
            for (int i = 0; i < 8; i++) {
                // The int is widened to long before shifting, so the first four bytes are copies
                // of its sign bit, all zero for any non-negative offset.
                result[1 + i] = (byte) ((long) bufferOffset >> (56 - 8 * i));
            }
            System.arraycopy(packetData, 0, result, 9, packetData.length);
        } else if (packetSize == PacketSizeType.RawData) {
            // Returns the backing array itself, without an id byte.
            result = packetData;
        }
        return result;
    }

    /**
     * Holds the same low-bit masks as bitMaskOut, plus index 32 set to -1 (all 32 bits); readBits
     * uses this table.
     */
    private static final int[] bitMasks = new int[]{
            0, 1, 3, 7, 15, 31, 63, 127, 255, 511, 1023, 2047, 4095, 8191, 16383,
            32767, 65535, 131071, 262143, 524287, 1048575, 2097151, 4194303,
            8388607, 16777215, 33554431, 67108863, 134217727, 268435455,
            536870911, 1073741823, 2147483647, -1
    };


    public boolean isRawData = false;

    /**
     * Appends the other packet's entire backing array, not only its written bytes, so a source
     * that still has spare capacity should be finalized first. ensureHold makes room before the
     * bulk copy.
     */
    public Packet writeRawData(Packet packet) {
        ensureHold(packet.packetData.length);
        System.arraycopy(packet.packetData, 0, packetData, bufferOffset, packet.packetData.length);
        bufferOffset += packet.packetData.length;
        return this;
    }


    /**
     * Undoes writeByteA: a stored -123 (written for 5) minus 128 is -251, which the byte cast
     * wraps back to 5. As in the other guarded readers, bufferOffset has already advanced when the
     * index fails, so a failed read still moves the cursor.
     */
    public byte readSignedByteA() {
        try {
            return (byte) (packetData[bufferOffset++] - 128);
        } catch (ArrayIndexOutOfBoundsException e) {
            return (byte) 0;
        }
    }

    /**
     * Inverse of writeByteC, since negating a byte twice modulo 256 gives the original back.
     */
    public byte readSignedByteC() {
        try {
            return (byte) (-packetData[bufferOffset++]);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Inverse of writeByteS, because 128 - (128 - b) is b again modulo 256.
     */
    public byte readSignedByteS() {
        try {
            return (byte) (128 - packetData[bufferOffset++]);
        } catch (ArrayIndexOutOfBoundsException e) {
            return (byte) 0;
        }
    }

    /**
     * Same decoding as readSignedByteA but masked to 0–255, so a value written as 200 reads back
     * as 200 rather than -56.
     */
    public int readUnsignedByteA() {
        try {
            return ((packetData[bufferOffset++] - 128) & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int readUnsignedByteC() {
        try {
            return ((-packetData[bufferOffset++]) & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int readUnsignedByteS() {
        try {
            return ((128 - packetData[bufferOffset++]) & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public Packet writeByte128(int b) {
        return writeByteA(b);
    }

    /**
     * Writes the low byte with 128 added, then the high byte; readSignedWordBigEndianA and
     * readUnsignedWordBigEndianA decode this layout.
     */
    public Packet writeShortLE128(int word) {
        return writeWordBigEndianA(word);
    }

    /**
     * writeByte keeps only the low 8 bits, so 5 is stored as 133, which is -123 as a signed byte.
     */
    public Packet writeByteA(int b) {
        writeByte((byte) (b + 128));
        return this;
    }

    /**
     * Stores 128 - b, so 5 becomes 123 and 0 becomes the byte -128.
     */
    public Packet writeByteS(int b) {
        writeByte((byte) (128 - b));
        return this;
    }


    public Packet write128Byte(int b) {
        return writeByteS(b);
    }

    /**
     * Stores the two's-complement negation, so 5 is written as 0xFB.
     */
    public Packet writeByteC(int b) {
        writeByte((byte) (-b));
        return this;
    }

    /**
     * Negates in int without masking, so the results run from -127 to 128; a stored -128 comes
     * back as +128.
     */
    public int readByteC() {
        try {
            return ((-packetData[bufferOffset++]));

        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * The first byte is the low half, so 0x34, 0x12 reads as 0x1234. Values above 32767 have 65536
     * taken off, so 0xFF, 0xFF reads as -1.
     */
    public int readSignedWordBigEndian() {
        try {
            bufferOffset += 2;
            int i = ((packetData[bufferOffset - 1] & 0xff) << 8) + (packetData[bufferOffset - 2] & 0xff);
            if (i > 32767) {
                i -= 0x10000;
            }
            return i;
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Alias for <code>readSignedWordBigEndian()</code>.
     *
     * @return signed short
     * @see #readSignedWordBigEndian()
     */
    public int readShortLE() {
        return readSignedWordBigEndian();
    }

    /**
     * Decodes writeWordA: the high byte comes first, then a low byte stored with 128 added, which
     * is subtracted here. 0x12, 0xB4 reads as 0x1234.
     */
    public int readSignedWordA() {
        try {
            bufferOffset += 2;
            int i = ((packetData[bufferOffset - 2] & 0xff) << 8) + ((packetData[bufferOffset - 1] - 128) & 0xff);
            if (i > 32767) {
                i -= 0x10000;
            }
            return i;
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int readShort128() {
        return readSignedWordA();
    }

    /**
     * Decodes writeWordBigEndianA: the first byte is the low half with 128 added, and the second
     * is the high half. 0xB4, 0x12 reads as 0x1234.
     */
    public int readSignedWordBigEndianA() {
        try {
            bufferOffset += 2;
            int i = ((packetData[bufferOffset - 1] & 0xff) << 8) + ((packetData[bufferOffset - 2] - 128) & 0xff);
            if (i > 32767)
                i -= 0x10000;

            return i;


        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int readShortLE128() {
        return readSignedWordBigEndianA();
    }

    /**
     * Unsigned low-byte-first pair in the range 0–65535; it reads back what writeWordBigEndian
     * writes.
     */
    public int readUnsignedWordBigEndian() {
        try {
            bufferOffset += 2;
            return ((packetData[bufferOffset - 1] & 0xff) << 8) + (packetData[bufferOffset - 2] & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int readUnsignedShortLE() {
        return readUnsignedWordBigEndian();
    }

    /**
     * Unsigned form of readSignedWordA; without the sign fold, results stay in 0–65535.
     */
    public int readUnsignedWordA() {
        try {
            bufferOffset += 2;
            return ((packetData[bufferOffset - 2] & 0xff) << 8) + ((packetData[bufferOffset - 1] - 128) & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int readUnsignedWordBigEndianA() {
        try {
            bufferOffset += 2;
            return ((packetData[bufferOffset - 1] & 0xff) << 8) + ((packetData[bufferOffset - 2] - 128) & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int readUnsignedShortLE128() {
        return readUnsignedWordBigEndianA();
    }

    /**
     * Plain low-byte-first read with no 128 adjustment, computing exactly what
     * readUnsignedWordBigEndian does.
     */
    public int readUnsignedWordBigEndianA_dup() {
        try {
            bufferOffset += 2;
            return ((packetData[bufferOffset - 1] & 0xff) << 8) + (packetData[bufferOffset - 2] & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * The byte casts drop everything above 16 bits of word, so values outside 0–65535 lose their
     * upper bits.
     */
    public Packet writeWordBigEndianA(int word) {
        writeByte((byte) (word + 128));
        writeByte((byte) (word >> 8));
        return this;
    }

    /**
     * 0x1234 is stored as 0x12, 0xB4.
     */
    public Packet writeWordA(int word) {
        writeByte((byte) (word >> 8));
        writeByte((byte) (word + 128));
        return this;
    }

    public Packet writeShort128(int word) {
        return writeWordA(word);
    }

    /**
     * Produces the same bytes as writeWordBigEndian.
     */
    public Packet writeWordBigEndian_dup(int word) {
        writeByte((byte) (word));
        writeByte((byte) (word >> 8));
        return this;
    }

    /**
     * Decodes the writeDWord_v1 order, in which the stream holds bits 8–15, 0–7, 24–31 and then
     * 16–23: 0x33, 0x44, 0x11, 0x22 gives 0x11223344. The + acts as OR because each masked byte
     * lands in its own 8-bit slot.
     */
    public int readDWord_v1() {
        try {
            bufferOffset += 4;
            return ((packetData[bufferOffset - 2] & 0xff) << 24)
                    + ((packetData[bufferOffset - 1] & 0xff) << 16)
                    + ((packetData[bufferOffset - 4] & 0xff) << 8)
                    + (packetData[bufferOffset - 3] & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Decodes the writeDWord_v2 order of bits 16–23, 24–31, 0–7 and 8–15: 0x22, 0x11, 0x44, 0x33
     * gives 0x11223344.
     */
    public int readDWord_v2() {
        try {
            bufferOffset += 4;
            return ((packetData[bufferOffset - 3] & 0xff) << 24)
                    + ((packetData[bufferOffset - 4] & 0xff) << 16)
                    + ((packetData[bufferOffset - 1] & 0xff) << 8)
                    + (packetData[bufferOffset - 2] & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * 0x11223344 is written as 0x33, 0x44, 0x11, 0x22, the order readDWord_v1 reads.
     */
    public Packet writeDWord_v1(int i) {
        writeByte((byte) (i >> 8));
        writeByte((byte) i);
        writeByte((byte) (i >> 24));
        writeByte((byte) (i >> 16));
        return this;
    }

    public Packet writeIntV1(int i) {
        return writeDWord_v1(i);
    }

    /**
     * 0x11223344 is written as 0x22, 0x11, 0x44, 0x33, the order readDWord_v2 reads.
     */
    public Packet writeDWord_v2(int i) {
        writeByte((byte) (i >> 16));
        writeByte((byte) (i >> 24));
        writeByte((byte) i);
        writeByte((byte) (i >> 8));
        return this;
    }

    public Packet writeIntV2(int i) {
        return writeDWord_v2(i);
    }

    /**
     * Fills dest from index offset+length-1 down to offset, so the first stream byte lands last.
     * The parameters here are length then offset, the reverse of writeBytes_reverse. There is no
     * catch, so running out of data throws with dest partly filled.
     */
    public void readBytes_reverse(byte[] dest, int length, int offset) {
        for (int i = length + offset - 1; i >= offset; i--) {
            dest[i] = packetData[bufferOffset++];
        }
    }

    /**
     * Writes from the last element back to the first, so {1, 2, 3} goes out as 3, 2, 1.
     */
    public Packet writeBytes_reverse(byte[] bytes, int offset, int length) {
        for (int i = offset + length - 1; i >= offset; i--) {
            this.writeByte(bytes[i]);
        }
        return this;
    }

    /**
     * Uses the same reversed fill as readBytes_reverse and subtracts 128 from each byte to undo
     * writeBytes_reverseA.
     */
    public void readBytes_reverseA(byte[] dest, int length, int offset) {
        for (int i = length + offset - 1; i >= offset; i--) {
            dest[i] = ((byte) ((packetData[bufferOffset++]) - 128));
        }
    }

    public Packet writeBytes_reverseA(byte[] bytes, int offset, int length) {
        for (int i = offset + length - 1; i >= offset; i--) {
            this.writeByte(bytes[i] + 128);
        }
        return this;
    }


    /**
     * Values 0–127 take one byte. Values 128–32767 become the word val + 32768 (the double minus
     * adds), which sets the top bit so method422 can tell the two forms apart: 200 becomes 0x80,
     * 0xC8. Anything else throws IllegalArgumentException.
     */
    public Packet writeNewSmart(int val) {
        if (val >= 0 && val < 128) {
            writeByte(val);
        } else if (val >= 0 && val < 32768) {
            writeShort(32768 - -val);
        } else {
            throw new IllegalArgumentException();
        }
        return this;
    }

    /**
     * Values above 128 get a 0xFF marker followed by a 16-bit word. Everything else, including 128
     * and negatives, is a single byte truncated to 8 bits.
     */
    public Packet writeSmart(int val) {
        if (val > 128) {
            writeByte((byte) -1);
            writeWord((short) val);
        } else
            writeByte((byte) val);
        return this;
    }

    /**
     * For 128 and up, the word val - 32768 has the same byte pattern as val + 32768, so 200 gives
     * 0x80, 0xC8, which method422 decodes. Smaller values, negatives included, become one
     * truncated byte.
     */
    public Packet writeSmartByteWord(final int val) {
        if (val >= 128) {
            writeWord(val - 32768);
        } else {
            writeByte(val);
        }
        return this;
    }


    /**
     * When bufferOffset + size would reach the end, the array grows to bufferOffset + size + 1
     * bytes: at length 10, offset 8 and size 3, the new length is 12. Contents are kept and
     * bufferOffset does not move.
     */
    public void ensureHold(int size) {
        if (bufferOffset + size >= packetData.length) {
            byte buffer[] = new byte[bufferOffset + size + 1];
            System.arraycopy(packetData, 0, buffer, 0, packetData.length);
            packetData = buffer;
        }
    }

    public Packet writeByte(int i) {

        if (finalized) {
            throw new RuntimeException("Modification on Finalized Packets is not allowed.");
        }

        // Grows by DEFAULT_BUFFER_SIZE as soon as only the last slot is free, so if bufferOffset
        // starts below the array length, writes here keep it below the length and never index past
        // the end.
        if (bufferOffset == packetData.length - 1) {
            byte[] buffer = new byte[packetData.length + DEFAULT_BUFFER_SIZE];
            System.arraycopy(packetData, 0, buffer, 0, packetData.length);
            packetData = buffer;
        }
        packetData[bufferOffset++] = (byte) i;
        return this;
    }

    /**
     * Big-endian 16 bits; only the low 16 bits of i are kept, so 65536 is written as 0, 0.
     */
    public Packet writeWord(int i) {
        writeByte((byte) (i >> 8));
        writeByte((byte) i);
        return this;
    }

    /**
     * Low byte first, so 0x1234 is written as 0x34, 0x12.
     */
    public Packet writeWordBigEndian(int i) {
        writeByte((byte) i);
        writeByte((byte) (i >> 8));
        return this;
    }

    public Packet writeShortLE(int i) {
        return writeWordBigEndian(i);
    }

    /**
     * Big-endian 24 bits that read24BitInt reads back; bits above 23 are dropped.
     */
    public Packet write3Byte(int i) {
        writeByte((byte) (i >> 16));
        writeByte((byte) (i >> 8));
        writeByte((byte) i);
        return this;
    }

    public Packet write3Bytes(int i) {
        return write3Byte(i);
    }

    /**
     * Writes the middle byte, then the high byte, then the low byte, so 0x112233 becomes 0x22,
     * 0x11, 0x33.
     */
    public Packet write3ByteBigEndian(int i) {
        writeByte(i >> 8);
        writeByte(i >> 16);
        writeByte(i);
        return this;
    }

    /**
     * Big-endian 32 bits, the layout used by readDWord, the AGF length prefix and the array
     * counts.
     */
    public Packet writeDWord(int i) {
        writeByte((byte) (i >> 24));
        writeByte((byte) (i >> 16));
        writeByte((byte) (i >> 8));
        writeByte((byte) i);
        return this;
    }

    public Packet writeInt(int i) {
        return writeDWord(i);
    }

    /**
     * Low byte first, so 0x11223344 goes out as 0x44, 0x33, 0x22, 0x11, which readDWordBigEndian
     * reads back.
     */
    public Packet writeDWordBigEndian(int i) {
        writeByte((byte) i);
        writeByte((byte) (i >> 8));
        writeByte((byte) (i >> 16));
        writeByte((byte) (i >> 24));
        return this;
    }

    public Packet writeIntLE(int i) {
        return writeDWordBigEndian(i);
    }

    /**
     * Writes the high byte first, matching readQWord's high-then-low dword reads.
     */
    public Packet writeQWord(long l) {
        writeByte((byte) (l >> 56));
        writeByte((byte) (l >> 48));
        writeByte((byte) (l >> 40));
        writeByte((byte) (l >> 32));
        writeByte((byte) (l >> 24));
        writeByte((byte) (l >> 16));
        writeByte((byte) (l >> 8));
        writeByte((byte) l);
        return this;
    }

    /**
     * null is written as the empty string, so it reads back as "" rather than null. getBytes uses
     * the platform default charset, so both ends must share it for non-ASCII text.
     */
    public Packet writeStringAGF(String str) {
        if (str == null)
            str = "";
        byte[] data = str.getBytes();
        writeBytesAGF(data);
        return this;
    }

    /**
     * When readBytesAGF fails it returns null, and the String constructor then throws
     * NullPointerException.
     */
    public String readStringAGF() {
        return new String(readBytesAGF());
    }

    /**
     * UTF-32LE spends 4 bytes per code point, so the length prefix is four times the number of
     * code points.
     */
    public Packet writeStringAGF32(String str) {
        if (str == null)
            str = "";
        try {
            writeBytesAGF(str.getBytes("UTF-32LE"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    public String readStringAGF32LE() {
        try {
            return new String(readBytesAGF(), "UTF-32LE");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes a big-endian byte count (not a character count), then the default-charset bytes with
     * no terminator; counts above 65535 keep only their low 16 bits.
     */
    public Packet writeStringMCLE(String str) {
        byte[] bytes = str.getBytes();
        writeWord(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /**
     * The prefix is the UTF-16 unit count from length(), which readStringMC16 doubles to get the
     * byte count.
     */
    public Packet writeStringMC16Chat(String str16) {
        writeWord(str16.length());
        byte[] bytes = str16.getBytes(Charset.forName("UTF-16"));
        // skips the 2-byte byte order mark
        writeBytes(bytes, bytes.length - 2, 2);
        return this;
    }

    /**
     * UTF-16BE writes no byte order mark and 2 bytes per length() unit, so the prefix times two is
     * exactly the byte count.
     */
    public Packet writeStringMC16(String str16) {
        writeWord(str16.length());
        writeBytes(str16.getBytes(Charset.forName("UTF-16BE")));
        return this;
    }

    /**
     * Zero-terminated, so a 0 inside the text would end the string early for readStringNewEngine.
     */
    public Packet writeStringNewEngine(final String str) {
        writeBytes(str.getBytes());
        writeByte(0);
        return this;
    }

    /**
     * Terminated by the byte 10 that readString scans for, so the text must not contain that byte
     * itself.
     */
    public Packet writeString(final String str) {
        writeBytes(str.getBytes());
        writeByte(10);
        return this;
    }

    /**
     * Terminated by the byte -128 (0x80) that readStringOld scans for.
     */
    public Packet writeStringOld(String str) {
        writeBytes(str.getBytes());
        writeByte(-128);
        return this;
    }

    public Packet writeBytes(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            writeByte(bytes[i]);
        }
        return this;
    }

    /**
     * The parameters are length then offset; writeStringMC16Chat passes (bytes, bytes.length - 2,
     * 2). ensureHold reserves room up front, and each byte still goes through writeByte.
     */
    public Packet writeBytes(byte[] src, int length, int offset) {
        ensureHold(length);
        for (int i = offset; i < offset + length; i++) {
            writeByte(src[i]);
        }
        return this;
    }

    /**
     * Subtracting 128 leaves the same low 8 bits as adding 128, so this stores the +128 form that
     * readUnsignedByteA undoes.
     */
    public Packet writeBytesA(byte[] src, int length, int offset) {
        for (int i = offset; i < offset + length; i++) {
            writeByte(src[i] - 128);
        }
        return this;
    }

    /**
     * Returns 0 past the end while still advancing bufferOffset, so a 0 result alone does not show
     * that the data ran out.
     */
    public int readUnsignedByte() {
        try {
            return packetData[bufferOffset++] & 0xff;
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public byte readSignedByte() {
        try {
            return packetData[bufferOffset++];
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public int readUnsignedWord() {
        try {
            bufferOffset += 2;
            return ((packetData[bufferOffset - 2] & 0xff) << 8) + (packetData[bufferOffset - 1] & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Java evaluates the three reads left to right, so the first byte becomes bits 16–23; each
     * read returns 0 on its own when out of range.
     */
    public int read24BitInt() {
        return (readUnsignedByte() << 16) + (readUnsignedByte() << 8) + readUnsignedByte();
    }


    /**
     * Big-endian, then values above 32767 have 65536 taken off, so 0x80, 0x00 reads as -32768.
     */
    public int readSignedWord() {
        try {
            bufferOffset += 2;
            int i = ((packetData[bufferOffset - 2] & 0xff) << 8) + (packetData[bufferOffset - 1] & 0xff);
            if (i > 32767) {
                i -= 0x10000;
            }
            return i;
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * The top byte shifted by 24 lands in the sign bit, so 0xFF, 0xFF, 0xFF, 0xFE reads as -2.
     */
    public int readDWord() {
        try {
            bufferOffset += 4;
            return ((packetData[bufferOffset - 4] & 0xff) << 24) + ((packetData[bufferOffset - 3] & 0xff) << 16) + ((packetData[bufferOffset - 2] & 0xff) << 8) + (packetData[bufferOffset - 1] & 0xff);
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * The left readDWord runs first and becomes the high half. Masking with 0xFFFFFFFFL stops a
     * negative low dword from sign-extending and eating into the high half.
     */
    public long readQWord() {
        try {
            return ((((long) readDWord()) & 0xFFFFFFFFL) << 32) + (((long) readDWord()) & 0xFFFFFFFFL);

        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    public long readLong() {
        try {
            return ((((long) readDWord()) & 0xFFFFFFFFL) << 32) + (((long) readDWord()) & 0xFFFFFFFFL);

        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Reads 8 Bytes as a big-endian long, byte by byte.
     *
     * @see #readQWord()
     */
    public long readQWord2() {
        // The three lowest terms are built in int and only then widened; each of them is at most
        // 0xFF0000, so it stays positive.
        try {
            bufferOffset += 8;
            return (((long) (packetData[bufferOffset - 8] & 0xff) << 56)
                    + ((long) (packetData[bufferOffset - 7] & 0xff) << 48)
                    + ((long) (packetData[bufferOffset - 6] & 0xff) << 40)
                    + ((long) (packetData[bufferOffset - 5] & 0xff) << 32)
                    + ((long) (packetData[bufferOffset - 4] & 0xff) << 24)
                    + (long) ((packetData[bufferOffset - 3] & 0xff) << 16)
                    + (long) ((packetData[bufferOffset - 2] & 0xff) << 8)
                    + (long) (packetData[bufferOffset - 1] & 0xff));
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * Low byte first: 0x44, 0x33, 0x22, 0x11 gives 0x11223344. There is no catch here, so reading
     * past the end throws after bufferOffset has already moved by 4.
     */
    public int readDWordBigEndian() {
        bufferOffset += 4;
        return ((packetData[bufferOffset - 1] & 0xff) << 24) + ((packetData[bufferOffset - 2] & 0xff) << 16) + ((packetData[bufferOffset - 3] & 0xff) << 8) + (packetData[bufferOffset - 4] & 0xff);
    }

    public int readIntLE() {
        return readDWordBigEndian();
    }

    /**
     * Consumes the zero byte but leaves it out of the string through the - 1. With no terminator
     * the scan runs off the end, and "" is returned with bufferOffset past the array.
     */
    public String readStringNewEngine() {
        try {
            int i = bufferOffset;
            while (packetData[bufferOffset++] != 0)
                ;
            return new String(packetData, i, bufferOffset - i - 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            return "";
        }
    }

    /**
     * Java's UTF-16 decoder reads big-endian when no byte order mark is present, which matches
     * writeStringMC16. readBytes throws instead of returning empty when too few bytes remain.
     */
    public String readStringMC16(int length) {
        byte[] data = readBytes(length * 2);
        return new String(data, Charset.forName("UTF-16"));
    }

    public String readStringMC16() {
        int length = readUnsignedWord();
        return readStringMC16(length);
    }

    /**
     * The bytes 'h', 'i', 10 return "hi" and leave bufferOffset just after the 10.
     */
    public String readString() {
        try {
            int i = bufferOffset;
            while (packetData[bufferOffset++] != 10)
                ;
            return new String(packetData, i, bufferOffset - i - 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            return "";
        }
    }

    public String readStringOld() {
        try {
            int i = bufferOffset;
            while (packetData[bufferOffset++] != -128)
                ;
            return new String(packetData, i, bufferOffset - i - 1);
        } catch (ArrayIndexOutOfBoundsException e) {
            return "";
        }
    }

    /**
     * Copies bytes in stream order into dest[offset] through dest[offset+length-1]; it matches
     * readBytes(int, int, byte[]) with the arguments in another order.
     */
    public void readBytes(byte[] dest, int length, int offset) {
        for (int i = offset; i < offset + length; i++) {
            dest[i] = packetData[bufferOffset++];
        }
    }

    /**
     * Peeks at the next byte without moving the cursor. Below 128 it is a one-byte value;
     * otherwise the unsigned word minus 32768 is returned, so 0x80, 0xC8 gives 32968 - 32768 =
     * 200. This is the decoding for writeNewSmart and writeSmartByteWord.
     */
    public int method422() {
        try {
            if ((packetData[bufferOffset] & 0xff) < 128) {
                return readUnsignedByte();
            } else {
                return readUnsignedWord() - 32768;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    /**
     * The bit methods never move bufferOffset, so call this before writeBits or readBits and
     * finishBitAccess afterwards.
     */
    public void initBitAccess() {
        bitPosition = bufferOffset * 8;
    }


    /**
     * Writes the lowest {@code bits} bits of {@code v} at the current bit position.
     */
    public Packet writeBits(int bits, int v) {
        // Bits go out most significant first. At bitPosition 3, writing 7 bits of 0x55 (1010101)
        // works like this: keep is 5, so the loop puts 10101 into the low 5 bits of byte 0, and
        // the final step puts 01 into the top 2 bits of byte 1.
        int bytePos = bitPosition >> 3;

        int keep = 8 - (bitPosition & 7);

        bitPosition += bits;
        // ensureHold also counts from bufferOffset, so afterwards the array is longer than bytePos
        // + bits/8 + 1, which reaches the last byte the field can touch.
        ensureHold(bytePos + bits / 8 + 1);

        while (bits > keep) {
            // Clearing before the OR changes only the low keep bits of this byte, which receive
            // the top keep bits still left to write.
            packetData[bytePos] &= ~bitMaskOut[keep];
            packetData[bytePos++] |= (v >> (bits - keep)) & bitMaskOut[keep];
            bits -= keep;
            keep = 8;
        }
        if (bits == keep) {
            packetData[bytePos] &= ~bitMaskOut[keep];
            packetData[bytePos] |= v & bitMaskOut[keep];
        } else {
            // The field ends inside this byte, so the mask and the value are shifted up by keep -
            // bits to sit just below the bits already written.
            packetData[bytePos] &= ~(bitMaskOut[bits] << (keep - bits));
            packetData[bytePos] |= (v & bitMaskOut[bits]) << (keep - bits);
        }
        return this;
    }

    /**
     * Mirrors writeBits: bits are gathered most significant first, so bitPosition 3 with 7 bits
     * returns 0x55 after the example there. There is no bounds check, so reading past the array
     * throws.
     */
    public int readBits(int bits) {
        int bytePos = bitPosition >> 3;
        int keep = 8 - (bitPosition & 7);
        int value = 0;
        bitPosition += bits;
        while (bits > keep) {
            value += (packetData[bytePos++] & bitMasks[keep]) << (bits - keep);
            bits -= keep;
            keep = 8;
        }
        if (bits == keep) {
            value += packetData[bytePos] & bitMasks[keep];
        } else {
            // The byte is signed, so >> can shift in sign bits; masking with bitMasks[bits] keeps
            // only the field.
            value += (packetData[bytePos] >> (keep - bits)) & bitMasks[bits];
        }
        return value;
    }

    /**
     * Rounds partial bytes up, so bitPosition 11 becomes bufferOffset 2 and the next byte write
     * starts after the last partly used byte.
     */
    public void finishBitAccess() {
        bufferOffset = (bitPosition + 7) / 8;
    }

    /**
     * A length above 10485760 returns null without logging. A negative length, running out of data
     * (checked by isEmpty before each byte) or OutOfMemoryError also return null, after printing
     * the stack trace and a line with size, id and offsets. Bytes consumed before a failure stay
     * consumed.
     */
    public byte[] readBytesAGF() {
        boolean error = false;
        int size = -1;
        try {
            size = readDWord();
            if (size > 10485760) {
                return null;
            }
            byte[] data = new byte[size];
            for (int i = 0; i < size; i++) {
                if (isEmpty()) {
                    throw new RuntimeException("Buffer is empty.");
                }
                data[i] = readSignedByte();
            }
            return data;
        } catch (Exception e) {
            error = true;
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            error = true;
            e.printStackTrace();
            return null;
        } finally {
            if (error) {
                System.out.println("readBytesAGF error, array size: " + size + " Packet ID: " + this.packetId + " Packet Length: " + this.packetLength + " Buffer Offset: " + this.bufferOffset);
            }
        }
    }

    /**
     * Writing the compressed output as one length-prefixed block lets decompressAndReadBytes find
     * where it ends.
     */
    public void compressAndWriteBytes(byte[] bytes) {
        writeBytesAGF(CompressionUtils.compress(bytes));
    }

    /**
     * Passes the next block to CompressionUtils.decompress, including the null that readBytesAGF
     * returns on failure.
     */
    public byte[] decompressAndReadBytes() {
        return CompressionUtils.decompress(readBytesAGF());
    }

    /**
     * An empty array writes only four zero bytes; the strings, arrays and object methods all build
     * on this length-then-bytes layout.
     */
    public Packet writeBytesAGF(byte[] data) {
        writeDWord(data.length);
        for (int i = 0; i < data.length; i++) {
            writeByte(data[i]);
        }
        return this;
    }

    /**
     * System.arraycopy runs before the cursor moves, so if too few bytes remain it throws
     * IndexOutOfBoundsException and bufferOffset stays where it was.
     */
    public byte[] readBytes(int length) {
        byte[] usedBytes = new byte[length];
        System.arraycopy(packetData, bufferOffset, usedBytes, 0, length);
        bufferOffset += length;
        return usedBytes;
    }

    /**
     * Returns the whole backing array regardless of bufferOffset, which for a packet still being
     * written includes unused capacity.
     */
    public byte[] readAllData() {
        return packetData;
    }

    /**
     * No bounds check is made; moving past the end makes later guarded reads return 0.
     */
    public void skip(int bytes) {
        bufferOffset += bytes;
    }

    /**
     * Produces the same bytes as writeBytes_reverseA, with the arguments in the order offset, src,
     * length.
     */
    public Packet method441(int offset, byte[] src, int length) {
        for (int i = offset + length - 1; i >= offset; i--) {
            writeByte((byte) (src[i] + 128));
        }
        return this;
    }

    /**
     * Stores {@code length} in the byte just before the last {@code length} written bytes.
     */
    public Packet writeBytes(int length) {
        // Back-patches a length byte: write a placeholder, write the body, then call this with the
        // body size. After a placeholder and 5 body bytes, index bufferOffset - 6 is the
        // placeholder and receives 5. Lengths above 255 keep only their low 8 bits.
        packetData[bufferOffset - (length) - 1] = (byte) (length);
        return this;
    }

    /**
     * The cursor moves once per copied byte, so an exception midway leaves it partly advanced.
     */
    public void readBytes(int length, int offset, byte[] dest) {
        for (int i = offset; i < offset + length; i++) {
            dest[i] = packetData[bufferOffset++];
        }
    }

    /**
     * Measured against the backing array's length rather than the written end, so it counts unread
     * input only when the array holds exactly the received data.
     */
    public int bytesLeft() {
        return packetData.length - bufferOffset;
    }

    public int remaining() {
        return bytesLeft();
    }

    /**
     * Replaces the written bytes with a 1-byte length followed by BigInteger's minimal
     * two's-complement form of them, so {0x00, 0x00, 0x05} becomes {0x01, 0x05}. An empty buffer
     * makes the BigInteger constructor throw NumberFormatException. Old bytes beyond the new
     * bufferOffset stay in the array.
     */
    public void doKeys() {
        int length = bufferOffset;
        bufferOffset = 0;
        byte[] bytes = new byte[length];
        readBytes(length, 0, bytes);
        BigInteger temp = new BigInteger(bytes);
        bytes = temp.toByteArray();
        // The bytes were already copied out, so rewinding again lets the new length byte overwrite
        // the start without losing input.
        bufferOffset = 0;
        writeByte(bytes.length);
        writeBytes(bytes, bytes.length, 0);
    }

    public void rewind() {
        bufferOffset = 0;
    }

    /**
     * Steps back i bytes, with no check against going below 0.
     */
    public void rewind(int i) {
        bufferOffset -= i;
    }

    public void seek(int bufOffset) {
        this.bufferOffset = bufOffset;
    }

    public String payloadStringBuf() {
        return payloadStringBuf(false);
    }

    /**
     * Lists bytes 0 to bufferOffset-1, signed by default or as 0–255 with bitmode, so the same
     * data prints as {1, -1} or {1, 255}. With nothing written the loop never runs and only "{" is
     * returned.
     */
    public String payloadStringBuf(boolean bitmode) {
        String ret = "{";
        for (int i = 0; i < bufferOffset; i++) {

            if (!bitmode)
                ret += packetData[i];
            else {
                int unsignedValue = packetData[i] & 0xff;
                ret += unsignedValue;
            }
            if (i != bufferOffset - 1) {
                ret += ", ";
            } else {
                ret += "}";
            }
        }
        return ret;
    }

    /**
     * Uses the same format over the whole backing array, spare capacity included.
     */
    public String payloadString() {
        String ret = "{";
        for (int i = 0; i < packetData.length; i++) {
            ret += packetData[i];
            if (i != packetData.length - 1) {
                ret += ", ";
            } else {
                ret += "}";
            }
        }
        return ret;
    }

    /**
     * Stores the raw IEEE 754 bit pattern as 8 big-endian bytes, so NaN payloads survive the round
     * trip through readDouble.
     */
    public void writeDouble(double d) {
        writeLong(Double.doubleToRawLongBits(d));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Stores the raw float bits as a big-endian int; readFloat reverses it through readInt.
     */
    public void writeFloat(float f) {
        writeInt(Float.floatToRawIntBits(f));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    /**
     * null writes only the string "null", with no data block after it, and readData turns that
     * back into null.
     */
    public void writeData(ByteConvertible data) {
        if (data == null) {
            writeStringAGF("null");
            return;
        }
        this.writeStringAGF(data.getClass().getName());
        writeBytesAGF(data.getBytes());
    }

    /**
     * Reads the name and then the data block before loading the class without initializing it. The
     * class must be a ByteConvertible with an accessible no-argument constructor, and the result
     * is whatever createFromBytes returns. Any failure, including a wrong type, is wrapped in a
     * RuntimeException that names the class.
     */
    public ByteConvertible readData() {
        String clazz = readStringAGF();
        // The comparison ignores case, so a stored name of "NULL" in any letter case also yields
        // null.
        if (clazz.equalsIgnoreCase("null")) return null;
        byte[] data = readBytesAGF();
        try {
            return Class.forName(clazz, false, Packet.class.getClassLoader()).asSubclass(ByteConvertible.class).newInstance().createFromBytes(data);
        } catch (Exception e) {
            throw new RuntimeException("Could not read data of class " + clazz + ".", e);
        }
    }

    /**
     * Writes a 2-byte entry count, then each entry as a length-prefixed block; counts above 65535
     * keep only their low 16 bits.
     */
    public void writeDataList(DataList d) {
        Iterator it = d.iterator();
        this.writeWord(d.size());
        while (it.hasNext()) {
            DataListEntry entry = (DataListEntry) it.next();
            this.writeBytesAGF(entry.getBytes());
        }
    }

    /**
     * Reads the count as unsigned, rebuilds each entry from its block, and adds it to the new list
     * by id and data.
     */
    public DataList readDataList() {
        DataList list = new DataList();
        int size = this.readUnsignedWord();
        for (int i = 0; i < size; i++) {
            DataListEntry entry = new DataListEntry(readBytesAGF());
            list.addData(entry.getId(), entry.getData());
        }
        return list;
    }

    /**
     * Each element keeps only 16 bits, and readWordArray reads them signed, so 40000 comes back as
     * -25536.
     */
    public void writeWordArray(int[] i) {
        this.writeDWord(i.length);
        for (int i2 = 0; i2 < i.length; i2++) {
            this.writeWord(i[i2]);
        }
    }

    /**
     * Reads an array's element count, which must fit in the bytes left at elementSize bytes each.
     */
    private int readArrayLength(int elementSize) {
        // The product is taken in long so that a huge count cannot wrap around: 0x40000000
        // elements of 8 bytes would be 0 as an int. Rejecting the count here keeps a bad length
        // from allocating a large array.
        int length = readDWord();
        if (length < 0 || (long) length * elementSize > bytesLeft())
            throw new RuntimeException("Array length " + length + " exceeds the " + bytesLeft() + " bytes left.");
        return length;
    }

    public int[] readWordArray() {
        int length = readArrayLength(2);
        int[] array = new int[length];
        for (int i = 0; i < length; i++) {
            array[i] = this.readSignedWord();
        }
        return array;
    }

    public void writeDWordArray(int[] i) {
        this.writeDWord(i.length);
        for (int i2 = 0; i2 < i.length; i2++) {
            this.writeDWord(i[i2]);
        }
    }

    public int[] readDWordArray() {
        int length = readArrayLength(4);
        int[] array = new int[length];
        for (int i = 0; i < length; i++) {
            array[i] = this.readDWord();
        }
        return array;
    }

    public void writeQWordArray(long[] i) {
        this.writeDWord(i.length);
        for (int i2 = 0; i2 < i.length; i2++) {
            this.writeQWord(i[i2]);
        }
    }

    public long[] readQWordArray() {
        int length = readArrayLength(8);
        long[] array = new long[length];
        for (int i = 0; i < length; i++) {
            array[i] = this.readQWord();
        }
        return array;
    }

    public void writeFloatArray(float[] i) {
        this.writeDWord(i.length);
        for (int i2 = 0; i2 < i.length; i2++) {
            this.writeFloat(i[i2]);
        }
    }

    public float[] readFloatArray() {
        int length = readArrayLength(4);
        float[] array = new float[length];
        for (int i = 0; i < length; i++) {
            array[i] = this.readFloat();
        }
        return array;
    }

    public void writeDoubleArray(double[] i) {
        this.writeDWord(i.length);
        for (int i2 = 0; i2 < i.length; i2++) {
            this.writeDouble(i[i2]);
        }
    }

    public double[] readDoubleArray() {
        int length = readArrayLength(8);
        double[] array = new double[length];
        for (int i = 0; i < length; i++) {
            array[i] = this.readDouble();
        }
        return array;
    }

    /**
     * Null entries go through writeStringAGF as empty strings, so they come back as "".
     */
    public void writeStringArray(String[] strs) {
        this.writeDWord(strs.length);
        for (int i = 0; i < strs.length; i++) {
            this.writeStringAGF(strs[i]);
        }
    }

    public String[] readStringArray() {
        // Uses 4 as the minimum size per element, since every AGF string carries at least its
        // 4-byte length prefix.
        int length = readArrayLength(4);
        String[] array = new String[length];
        for (int i = 0; i < length; i++) {
            array[i] = this.readStringAGF();
        }
        return array;
    }

    /**
     * Fills from bufferOffset to the end of the backing array and leaves bufferOffset equal to its
     * length, so isEmpty then returns true. The finalized check sits inside the loop, so a packet
     * already at its end does not throw.
     */
    public Packet zeroRemaining() {
        while (bufferOffset < packetData.length) {
            if (finalized) {
                throw new RuntimeException("Modification on Finalized Packets is not allowed.");
            }
            // direct store: writeByte would grow the buffer and never reach the end
            packetData[bufferOffset++] = 0;
        }
        return this;
    }

    public Packet writeBoolean(boolean b) {
        this.writeByte(b ? 1 : 0);
        return this;
    }

    /**
     * Only the byte 1 counts as true; 2 or 255 read as false.
     */
    public boolean readBoolean() {
        return readUnsignedByte() == 1;
    }

    public boolean readBooleanA() {
        return readUnsignedByteA() == 1;
    }

    public boolean readBooleanC() {
        return readUnsignedByteC() == 1;
    }

    /**
     * True only when the cursor is exactly at the array's end; a cursor pushed past it by a failed
     * read or skip reports false.
     */
    public boolean isEmpty() {
        return bufferOffset == packetData.length;
    }

    public byte readByte() {
        return readSignedByte();
    }


    /*
     * Aliases in the add/read naming style.
     */

    public Packet addByte(int b) {
        return writeByte(b);
    }

    public Packet addBytes(byte[] bytes) {
        return writeBytes(bytes);
    }

    public Packet writeLong(long l) {
        return writeQWord(l);
    }

    public Packet addLEInt(int i) {
        return writeDWordBigEndian(i);
    }

    public Packet addInt(int i) {
        return writeDWord(i);
    }

    public Packet addLEShort(int word) {
        return writeWordBigEndian(word);
    }

    public Packet addShort(int word) {
        return writeWord(word);
    }

    public Packet writeVarSizeByte(int val) {
        return writeSmartByteWord(val);
    }

    public Packet addInt2(int i) {
        return writeDWord_v2(i);
    }

    public Packet addInt1(int i) {
        return writeDWord_v1(i);
    }

    public Packet addLE3Byte(int i) {
        return write3ByteBigEndian(i);
    }

    public Packet addShortA(int word) {
        return writeWordA(word);
    }

    public Packet addLEShortA(int word) {
        return writeWordBigEndianA(word);
    }

    public Packet addSmart(int val) {
        return writeSmart(val);
    }

    public Packet addByteC(int b) {
        return writeByteC(b);
    }

    public Packet addByteS(int b) {
        return writeByteS(b);
    }

    public Packet addByteA(int b) {
        return writeByteA(b);
    }

    public int readLEInt() {
        return readDWordBigEndian();
    }

    public int readInt() {
        return readDWord();
    }

    public int readInt1() {
        return readDWord_v1();
    }

    public int readInt2() {
        return readDWord_v2();
    }

    public int readUnsignedShortBigEndian128() {
        return readUnsignedWordBigEndianA();
    }

    public int readUnsignedShortA() {
        return readUnsignedWordA();
    }

    public int readUnsignedShort() {
        return readUnsignedWord();
    }

    public int readUnsigendLEShort() {
        return readUnsignedWordBigEndian();
    }

    public int readShort() {
        return readSignedWord();
    }

    public int readLEShortA() {
        return readSignedWordBigEndianA();
    }

    public int readShortA() {
        return readSignedWordA();
    }

    public int readLEShort() {
        return readSignedWordBigEndian();
    }

    public int readByteA() {
        return readSignedByteA();
    }

    public int readByteS() {
        return readSignedByteS();
    }

    public int readUnsignedByte128() {
        return readUnsignedByteA();
    }

    public int readUnsignedReversedByte() {
        return readUnsignedByteC();
    }

    public int readUnsigned128Byte() {
        return readUnsignedByteS();
    }

    public void readBytesReverse(byte[] dst, int length, int offset) {
        readBytes_reverse(dst, length, offset);
    }

    public void readBytesReverse128(byte[] dst, int length, int offset) {
        readBytes_reverseA(dst, length, offset);
    }

    /**
     * Reads two little-endian ints, and the first becomes the high half. Only j needs masking,
     * because the << 32 shifts out the sign-extension bits of i, while a negative j would
     * otherwise subtract from the result.
     */
    public long readBigQWord() {

        long i = readDWordBigEndian();
        long j = readDWordBigEndian();

        if (j < 0L)
            j &= 0xffffffffL;
        return (i << 32) + j;
    }

    public Packet writeShort(int word) {
        return writeWord(word);
    }

    /**
     * Decodes the whole backing array with the default charset and ignores bufferOffset.
     */
    public String readAllDataString() {
        return new String(readAllData());
    }


    /**
     * Same layout as writeData but without a null case; a null fillable throws
     * NullPointerException at getClass.
     */
    public void writeFillable(ByteFillable fillable) {
        writeStringAGF(fillable.getClass().getName());
        writeBytesAGF(fillable.getBytes());
    }

    /**
     * Loads the stored class name without initializing it and needs a public no-argument
     * constructor, since getConstructor finds only public ones. The new instance fills itself from
     * the next block, and reflection errors propagate as declared.
     */
    public ByteFillable readFillable() throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, ClassNotFoundException {
        Class c = Class.forName(readStringAGF(), false, Packet.class.getClassLoader()).asSubclass(ByteFillable.class);
        Constructor constructor = c.getConstructor();
        ByteFillable fillable = (ByteFillable) constructor.newInstance();
        fillable.fillFromBytes(readBytesAGF());
        return fillable;
    }

    /**
     * Reads and discards the stored name and instantiates the given class instead, so the caller
     * decides the type even if another class was written.
     */
    public ByteFillable readFillable(Class clazz) throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        readStringAGF();
        Constructor constructor = clazz.getConstructor();
        ByteFillable fillable = (ByteFillable) constructor.newInstance();
        fillable.fillFromBytes(readBytesAGF());
        return fillable;
    }

    @Override
    public String toString() {
        return "Packet ID " + packetId + ".";
    }

}
