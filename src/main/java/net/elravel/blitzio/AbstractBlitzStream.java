/*
 * Base stream that drains its in-stream of complete packets and passes each one, together with
 * itself, to the assigned PacketReader.
 */
package net.elravel.blitzio;

import net.elravel.util.AttachmentHolderImpl;

public abstract class AbstractBlitzStream extends AttachmentHolderImpl implements BlitzStream {

    protected PacketReader packetReader;

    public void setPacketReader(PacketReader reader) {
        this.packetReader = reader;
    }

    /**
     * setPacketReader must be called first. The loop runs until getNextPacket returns null.
     */
    public void readPackets() {
        if (packetReader == null) {
            throw new UnsupportedOperationException("No PacketReader set.");
        }

        IncomingPacket packet;
        while ((packet = getInStream().getNextPacket()) != null) {
            packetReader.handlePacket(packet, this);
        }
    }
}
