/*
 * Builds a pipeline for each channel with a decoder, then an encoder, then a NettyHandler tied to
 * the owning life and its isClient flag.
 */
package net.elravel.blitzio.netty;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

/**
 * Gives every channel a decoder, an encoder and a NettyHandler of its own.
 */
public class NettyLifePipelineFactory implements ChannelPipelineFactory {

    private final NettyLife life;
    private final boolean isClient;

    public NettyLifePipelineFactory(NettyLife life, boolean isClient) {
        this.life = life;
        this.isClient = isClient;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        // New instances on every call, so no two channels share a decoder, encoder or handler
        // object.
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("decoder", new NettyDecoder());
        pipeline.addLast("encoder", new NettyEncoder());
        pipeline.addLast("handler", new NettyHandler(life, isClient));
        return pipeline;
    }
}
