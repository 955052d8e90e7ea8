/*
 * Turns each inbound Netty buffer into one byte array holding every readable byte, with no
 * framing; packet boundaries are found later by NioPacketInStream.
 */
package net.elravel.blitzio.netty;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class NettyDecoder extends FrameDecoder {

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buf) throws Exception {
        // All readable bytes are taken, so one array can hold part of a packet or several packets.
        byte[] data = new byte[buf.readableBytes()];
        buf.readBytes(data);
        return data;
    }
}
