package net.elravel.blitzio;

/**
 * PacketHandlers of this class will only be used for unknown packets.
 * There may only be one UnhandledPacketHandler.
 */
public interface UnhandledPacketHandler extends PacketHandler {

}
