/*
 * Packet type for received data, with nothing added to Packet.
 */
package net.elravel.blitzio;

public class IncomingPacket extends Packet {

}
