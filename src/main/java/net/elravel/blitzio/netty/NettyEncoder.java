/*
 * Wraps each outbound byte array in a new dynamic ChannelBuffer so Netty can write it; a message
 * that is not a byte array fails the cast and throws.
 */
package net.elravel.blitzio.netty;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class NettyEncoder extends OneToOneEncoder {

    @Override
    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) throws Exception {
        // A dynamic buffer grows as needed, so any array length fits without presizing.
        ChannelBuffer buf = ChannelBuffers.dynamicBuffer();
        buf.writeBytes((byte[]) msg);
        return buf;
    }

}
