/*
 * Handles incoming packets for the ids returned by getBinds. PacketReader treats an id of -1 as a
 * global binding.
 */
package net.elravel.blitzio;

public interface PacketHandler {

    void handlePacket(IncomingPacket packet, BlitzStream stream);

    int[] getBinds();
}
