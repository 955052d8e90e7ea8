/*
 * Gives a packet length and processes a packet for a stream. AbstractPacketStream holds one such
 * request at a time.
 */
package net.elravel.blitzio;

public interface SpecialReadRequest {

    int getPacketLength();

    void processData(Packet packet, BlitzStream stream);

}
