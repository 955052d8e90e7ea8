/*
 * Binds one NettyBlitzStream to one Netty pipeline. Received byte arrays are appended to the
 * stream's in-stream. On connect it records the channel, gives it to the out-stream and swaps the
 * channel attachment for the stream. Server-side streams are then queued in NettyLife, and
 * client-side ones go to the StreamHandler waiting in the attachment. writeComplete and
 * NettyBlitzStream.close share this handler's monitor to decide when a deferred close may run.
 */
package net.elravel.blitzio.netty;

import java.util.logging.Logger;

import net.elravel.blitzio.StreamHandler;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.WriteCompletionEvent;

public class NettyHandler extends SimpleChannelUpstreamHandler {

    private static final Logger LOGGER = Logger.getLogger(NettyHandler.class.getName());

    private final NettyLife life;
    private final boolean isClient;
    private final NettyBlitzStream stream;

    /**
     * Null until channelConnected runs; the stream's address and close methods depend on it.
     */
    private Channel channel;
    /**
     * Set by NettyBlitzStream.close under this handler's lock, and read in writeComplete.
     */
    private boolean closeOnWrite;

    public NettyHandler(NettyLife life, boolean isClient) {
        this.life = life;
        this.isClient = isClient;
        this.stream = new NettyBlitzStream(this);
    }

    @Override
    public void messageReceived(ChannelHandlerContext context, MessageEvent event) {
        stream.getInStream().addBytes(((byte[]) event.getMessage()));
    }

    @Override
    public void channelConnected(ChannelHandlerContext context, ChannelStateEvent event) throws Exception {
        super.channelConnected(context, event);
        channel = context.getChannel();
        stream.getOutStream().setChannel(channel);
        Object att;
        // This lock pairs with the one in NettyLife.connect's listener, so only one side delivers
        // the stream. If the listener ran first, the StreamHandler is in the attachment and is
        // called here; otherwise the listener finds the stream.
        synchronized (channel) {
            att = channel.getAttachment();
            channel.setAttachment(stream);
        }
        if(!isClient)
            life.offerStream(stream);
        // The instanceof test also rules out null, so a server-side channel with no attachment
        // skips this step.
        if(att != null && att instanceof StreamHandler)
            ((StreamHandler) att).handle(stream);
    }

    protected NettyLife getLife() {
        return life;
    }

    protected Channel getChannel() {
        return channel;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext context, ExceptionEvent event) {
        // Any pipeline exception just closes the channel; the stream then reports closed through
        // isOpen.
        if(event.getChannel().isOpen())
            event.getChannel().close();
    }

    @Override
    public synchronized void writeComplete(ChannelHandlerContext context, WriteCompletionEvent event) throws Exception {
        // A partly written message completes a write too, so writing is over only once the latest
        // write's future is done.
        NettyPacketOutStream out = stream.getOutStream();
        out.isWriting = out.lastWrite != null && !out.lastWrite.isDone();

        // A deferred close runs only when nothing is left: no unfinished write, no built but
        // unsent buffer and no queued packets.
        if(closeOnWrite && !out.isWriting && !out.bufferWriteNeeded() && !out.packetsInQueue() && event.getChannel().isOpen())
            event.getChannel().close();
    }

    public void setCloseOnWrite() {
        this.closeOnWrite = true;
    }
}
