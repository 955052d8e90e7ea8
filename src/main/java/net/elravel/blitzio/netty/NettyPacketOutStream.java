/*
 * Out-stream that sends its own bytes: once the base writePackets has built a buffer, it is
 * written straight to the Netty channel, the write's future is kept for
 * NettyHandler.writeComplete, and the buffer is cleared. No stream helper is involved, because the
 * config is null.
 */
package net.elravel.blitzio.netty;

import net.elravel.blitzio.OutgoingPacket;
import net.elravel.blitzio.nio.NioPacketOutStream;
import net.elravel.encryption.KeyGenerator;

import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;

public class NettyPacketOutStream extends NioPacketOutStream {

    private Channel channel;
    /**
     * Set when a write is issued and recomputed in writeComplete from lastWrite;
     * NettyBlitzStream.close reads it.
     */
    protected boolean isWriting;
    protected ChannelFuture lastWrite;

    public NettyPacketOutStream(KeyGenerator repeatKeys) {
        super(repeatKeys);
    }

    @Override
    public OutgoingPacket.PacketWriteResponses writePackets() {
        OutgoingPacket.PacketWriteResponses responses = super.writePackets();
        // Before channelConnected sets the channel, the bytes stay buffered, and base calls return
        // PreviousStillPending. After the channel is set, the next call writes them.
        if(bufferWriteNeeded() && channel != null) {
            byte[] data = getBufferData();
            isWriting = true;
            lastWrite = channel.write(data);
            resetBuffer();
        }
        return responses;
    }

    protected void setChannel(Channel channel) {
        this.channel = channel;
    }
}
