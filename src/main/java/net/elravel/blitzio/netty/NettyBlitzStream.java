/*
 * Exposes one Netty channel as a blitz stream: the owning NettyHandler supplies the channel, and
 * this class pairs it with a packet in-stream and out-stream that have no key generator. There is
 * no java.net Socket behind it. Address, port, closed-state and close calls all go through
 * handler.getChannel(), which stays null until the handler sees the connection, so those calls
 * need a connected channel. Closing is coordinated with the handler's writeComplete through the
 * handler's monitor.
 */
package net.elravel.blitzio.netty;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import net.elravel.blitzio.AbstractBlitzStream;

import org.jboss.netty.channel.Channel;

public class NettyBlitzStream extends AbstractBlitzStream {

    private final NettyHandler handler;
    private final NettyPacketInStream inStream;
    private final NettyPacketOutStream outStream;

    /**
     * The sub-streams are built with a null key generator and then linked back to this stream, so
     * a packet read or special read can reach its parent.
     */
    public NettyBlitzStream(NettyHandler handler) {
        this.handler = handler;
        inStream = new NettyPacketInStream(null);
        outStream = new NettyPacketOutStream(null);
        inStream.setParentStream(this);
        outStream.setParentStream(this);
    }

    @Override
    public Socket getSocket() {
        // No blocking socket exists here, so callers must use getChannel or getInetAddress
        // instead.
        return null;
    }

    @Override
    public InetAddress getInetAddress() {
        return ((InetSocketAddress) handler.getChannel().getRemoteAddress()).getAddress();
    }

    public Channel getChannel() {
        return handler.getChannel();
    }

    @Override
    public boolean isConnectionClosed() {
        return !handler.getChannel().isOpen();
    }

    @Override
    public void close() {
        // Defer closing while a write is still pending; the handler's lock keeps writeComplete from
        // running between the check and the flag.
        synchronized (handler) {
            // A write counts as pending if the out-stream flag is set or the channel's interest
            // ops are write, or read plus write, as Netty sets while data is still queued for the
            // socket.
            if(outStream.isWriting || handler.getChannel().getInterestOps() == Channel.OP_WRITE || handler.getChannel().getInterestOps() == (Channel.OP_WRITE | Channel.OP_READ))
                handler.setCloseOnWrite();
            else
                handler.getChannel().close();
        }
    }

    @Override
    public NettyPacketInStream getInStream() {
        return inStream;
    }

    @Override
    public NettyPacketOutStream getOutStream() {
        return outStream;
    }

    @Override
    public int getServerPort() {
        // The port comes from the channel's local address, so on an accepted connection it is the
        // listening port.
        return ((InetSocketAddress) handler.getChannel().getLocalAddress()).getPort();
    }
}
