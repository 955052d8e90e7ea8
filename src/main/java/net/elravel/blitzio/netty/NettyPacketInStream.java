/*
 * Packet in-stream fed by Netty instead of a SocketChannel: it has no stream config, owns its own
 * ByteQueue, and NettyHandler appends each decoded byte array through addBytes.
 */
package net.elravel.blitzio.netty;

import net.elravel.blitzio.nio.NioPacketInStream;
import net.elravel.encryption.KeyGenerator;
import net.elravel.util.bytes.ByteQueue;

public class NettyPacketInStream extends NioPacketInStream {
    
    public NettyPacketInStream(KeyGenerator repeatKeys) {
        super(repeatKeys, null);
        byteInQueue = new ByteQueue();
    }

    protected void addBytes(byte[] data) {
        byteInQueue.addBytes(data);
    }
}
