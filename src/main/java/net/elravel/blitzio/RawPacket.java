/*
 * Packet backed by a plain byte buffer: a new buffer of a given size, an existing array, or a
 * buffer of DEFAULT_BUFFER_SIZE.
 */
package net.elravel.blitzio;

public class RawPacket extends Packet {

    public RawPacket(int fixedSize) {
        this.packetData = new byte[fixedSize];
    }

    /**
     * The array is stored directly, so later writes to it by the caller show up in the packet.
     */
    public RawPacket(byte[] packetData) {
        this.packetData = packetData;
    }

    public RawPacket() {
        this.packetData = new byte[DEFAULT_BUFFER_SIZE];
    }

}
