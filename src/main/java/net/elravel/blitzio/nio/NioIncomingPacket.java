/*
 * IncomingPacket that carries the stream's key generator, set on each packet NioPacketInStream
 * builds.
 */
package net.elravel.blitzio.nio;

import net.elravel.blitzio.IncomingPacket;
import net.elravel.encryption.KeyGenerator;

public class NioIncomingPacket extends IncomingPacket {

    public NioIncomingPacket(KeyGenerator packetCryption) {
        this.packetCryption = packetCryption;
    }
}
