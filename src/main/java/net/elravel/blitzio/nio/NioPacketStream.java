package net.elravel.blitzio.nio;

import net.elravel.blitzio.AbstractPacketStream;

/**
 * Holds generic packet stream construct data for NIO packet streams.
 */
public abstract class NioPacketStream extends AbstractPacketStream {

    /**
     * Configuration kept for NIO stream subclasses; this class never assigns it.
     */
    protected NioBlitzStreamConfig streamData;

}
