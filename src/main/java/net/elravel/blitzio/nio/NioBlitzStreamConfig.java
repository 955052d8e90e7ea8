/*
 * Shared mutable state for one NIO stream: its channel, helper, owning stream and the terminated
 * and manually-closed flags. The packet streams read it, and Netty streams pass null instead.
 */
package net.elravel.blitzio.nio;

import java.nio.channels.SocketChannel;

public class NioBlitzStreamConfig {
    
    public boolean connectionTerminated = false;
    public boolean manuallyClosed = false;
    public SocketChannel theSocketChannel = null;
    public NioBlitzStreamHelper streamHelper = null;
    public NioBlitzStream parentStream = null;

    public NioBlitzStreamConfig(SocketChannel theSocketChannel, NioBlitzStreamHelper streamHelper, NioBlitzStream parentStream) {
        this.theSocketChannel = theSocketChannel;
        this.streamHelper = streamHelper;
        this.parentStream = parentStream;
    }
}
