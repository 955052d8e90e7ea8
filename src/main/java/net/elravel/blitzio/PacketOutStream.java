package net.elravel.blitzio;

public interface PacketOutStream extends PacketStream {

    /**
     * The one-argument form is the one PacketWriter.write uses.
     */
    OutgoingPacket createNewPacket(int packetId, Packet.PacketSizeType packetSize);

    OutgoingPacket createNewPacket(int packetId);

    OutgoingPacket createRawData(int size);

    OutgoingPacket createRawData();

    OutgoingPacket getLastCreatedPacket();

    /**
     * Reports the outcome of flushing queued packets.
     */
    OutgoingPacket.PacketWriteResponses writePackets();

    void setMaximumPacketsWritten(int amount);

    void addStreamWatcher(StreamWatcher watcher);

    /**
     * The bytes built by writePackets wait in a buffer until the transport writes them and calls
     * resetBuffer.
     */
    boolean bufferWriteNeeded();

    byte[] getBufferData();

    void resetBuffer();

    void setBuffer(byte[] buffer);
}
