/*
 * Writes the args into an OutgoingPacket for the packet id it reports.
 */
package net.elravel.blitzio;

public interface PacketCreator {

    void write(OutgoingPacket packet, Object... args);

    int getId();
}
