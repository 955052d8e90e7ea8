/*
 * Runs the blitz server and client lifecycle on Netty NIO bootstraps. Ports are collected first.
 * startLifeThread then builds the server bootstrap and binds each port, and NettyHandler queues
 * every accepted stream through offerStream for getNextClientStream to poll. Outgoing connections
 * share one client bootstrap built in the constructor. The connect listener and
 * NettyHandler.channelConnected hand the stream over through the channel attachment, under the
 * channel's lock. shutDownLife closes the bound channels and releases both bootstraps' thread
 * pools.
 */
package net.elravel.blitzio.netty;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import net.elravel.blitzio.BlitzServerLife;
import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.BlitzStreamMaker;
import net.elravel.blitzio.StreamHandler;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

public class NettyLife implements Runnable, BlitzServerLife, BlitzStreamMaker {

    /**
     * A concurrent queue, because Netty I/O threads add to it while the polling thread reads from
     * it.
     */
    protected final Queue<NettyBlitzStream> newClientQueue;
    /**
     * Only ports added before startLifeThread are bound.
     */
    private final ArrayList<Integer> ports;

    /**
     * Holds the listening channels returned by bind, so shutDownLife can close them.
     */
    private final ArrayList<Channel> channels;
    private final ClientBootstrap clientBootstrap;
    private ServerBootstrap serverBootstrap;

    public NettyLife() {
        this.newClientQueue = new ConcurrentLinkedQueue<NettyBlitzStream>();
        this.ports = new ArrayList<Integer>();
        this.channels = new ArrayList<Channel>();

        NioClientSocketChannelFactory factory = new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool());
        this.clientBootstrap = new ClientBootstrap(factory);
        // The true flag marks pipelines from this bootstrap as client side, so their handlers
        // deliver streams to a StreamHandler instead of queuing them.
        this.clientBootstrap.setPipelineFactory(new NettyLifePipelineFactory(this, true));
    }

    @Override
    public void run() {

    }

    @Override
    public boolean newClientsAvailable() {
        // Peeking leaves the stream in place for getNextClientStream.
        return newClientQueue.peek() != null;
    }

    @Override
    public BlitzStream getNextClientStream() {
        // Returns null when no accepted stream is waiting.
        return newClientQueue.poll();
    }

    @Override
    public void addPort(int port) {
        ports.add(port);
    }

    @Override
    public List<Integer> getPorts() {
        // A read-only view; changes to ports still show through it.
        return Collections.unmodifiableList(ports);
    }

    @Override
    public void startLifeThread() {
        startLifeThread(true);
    }

    @Override
    public void startLifeThread(boolean daemon) {
        serverBootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        serverBootstrap.setPipelineFactory(new NettyLifePipelineFactory(this, false));
        // Each bind returns the listening channel, and a port that cannot be bound throws from
        // bind, so later ports in the list are not bound.
        for (int port : ports)
            channels.add(serverBootstrap.bind(new InetSocketAddress(port)));
    }

    @Override
    public void connect(final String host, final int port, long timeoutMillis, final StreamHandler handler) {
        // The timeout is set on the shared bootstrap, so it also applies to any later connect that
        // does not set its own.
        clientBootstrap.setOption("connectTimeoutMillis", timeoutMillis);
        ChannelFuture future = clientBootstrap.connect(new InetSocketAddress(host, port));
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture channelFuture) throws Exception {
                Channel channel = channelFuture.getChannel();
                // On success the StreamHandler rides on the channel attachment so
                // NettyHandler.channelConnected can deliver the stream; if that already ran, the
                // attachment is the stream and it is delivered here. On failure only host and
                // port are reported.
                if(channel.isConnected()) {
                    synchronized (channel) {
                        if(channel.getAttachment() instanceof NettyBlitzStream)
                            handler.handle((NettyBlitzStream) channel.getAttachment());
                        else
                            channel.setAttachment(handler);
                    }
                } else
                    handler.handleFailure(host, port);
            }
        });
    }

    @Override
    public void shutDownLife() {
         // Closes the bound server channels, then every accepted and connected channel with the
         // thread pools that serve them.
         for (Channel channel : channels)
             channel.close();
         // Null when startLifeThread never ran.
         if (serverBootstrap != null)
             serverBootstrap.releaseExternalResources();
         clientBootstrap.releaseExternalResources();
    }

    @Override
    public void parseArguments(String[] arguments) {
    }

    /**
     * Called only for server-side channels, from NettyHandler.channelConnected.
     */
    protected void offerStream(NettyBlitzStream stream) {
        newClientQueue.add(stream);
    }
}
