/*
 * A packet being built for sending. The constructor chooses the size of the backing byte array
 * from the packet's size type.
 */
package net.elravel.blitzio;

import net.elravel.encryption.KeyGenerator;

public class OutgoingPacket extends Packet {

    public static enum PacketWriteResponses {
        Requested, Complete, Exception, PreviousStillPending, NotNeeded
    }

    /**
     * Capacity for Fixed and VariableByte packets: 255 + 2 = 257 bytes. The field is not final, so
     * a change affects only packets constructed afterwards.
     */
    public static int VARIABLE_BYTE_MAX_SIZE = 255 + 2;
    /**
     * Capacity for VariableShort and VariableShortFlag packets: 10 * 1024 = 10240 bytes.
     */
    public static int VARIABLE_SHORT_MAX_SIZE = 10 * 1024;

    /**
     * Creates a 1-byte buffer and leaves id, size type and key generator at their defaults.
     */
    public OutgoingPacket() {
        this.packetData = new byte[1];
    }

    public OutgoingPacket(int packetId, PacketSizeType packetSize, KeyGenerator packetCryption) {
        this.packetId = packetId;
        this.packetSize = packetSize;
        this.packetCryption = packetCryption;

        // Fixed packets get the same 257-byte capacity as VariableByte packets.
        if (this.packetSize == PacketSizeType.Fixed) {
            this.packetData = new byte[VARIABLE_BYTE_MAX_SIZE];
        } else if (this.packetSize == PacketSizeType.VariableByte) {
            this.packetData = new byte[VARIABLE_BYTE_MAX_SIZE];
        } else if (this.packetSize == PacketSizeType.VariableShort) {
            this.packetData = new byte[VARIABLE_SHORT_MAX_SIZE];
        } else if (this.packetSize == PacketSizeType.VariableShortFlag) {
            this.packetData = new byte[VARIABLE_SHORT_MAX_SIZE];
        } else if (this.packetSize == PacketSizeType.RawData) {
            // For RawData, the id argument is used as the buffer length and the id is then reset
            // to 0. For example, (64, RawData, k) gives a 64-byte buffer with id 0.
            this.packetData = new byte[this.packetId];
            this.packetId = 0;
        } else {
            // should never happen
            this.packetData = new byte[VARIABLE_SHORT_MAX_SIZE];
        }
    }

    @Override
    public void finalizePacket() {
        super.finalizePacket();
    }
}
