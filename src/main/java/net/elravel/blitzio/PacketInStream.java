/*
 * Reading side of a packet stream. It pulls whole packets or raw blocks of bytes, checks for or
 * waits on available bytes, and accepts a special read request.
 */
package net.elravel.blitzio;

public interface PacketInStream extends PacketStream {

    IncomingPacket getRawData(int size);

    IncomingPacket getNextPacket();

    int amountOfBytesAvailable();

    boolean bytesAvailable();

    void waitForBytes(int bytes);

    void requestSpecialRead(SpecialReadRequest readRequest);

}
