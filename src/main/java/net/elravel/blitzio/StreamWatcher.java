/*
 * Told about the latest outgoing packet and about each packet that is sent.
 */
package net.elravel.blitzio;

public interface StreamWatcher {

    void setLastPacket(OutgoingPacket packet);

    void packetSent(OutgoingPacket os);

}
