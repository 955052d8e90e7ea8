/*
 * Blitz stream over a java.nio SocketChannel. One NioBlitzStreamConfig is shared by this stream
 * and its packet in-stream and out-stream, and it carries the close flags, the channel and the
 * NioBlitzStreamHelper. close does not touch the channel itself: it sets manuallyClosed and calls
 * helper.updateNeeded, while setClosed records a termination seen elsewhere.
 */
package net.elravel.blitzio.nio;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;

import net.elravel.blitzio.AbstractBlitzStream;

public class NioBlitzStream extends AbstractBlitzStream {
   
    private NioPacketInStream inStream = null;
    private NioPacketOutStream outStream = null;
    private NioBlitzStreamConfig config = null;

    /**
     * Taken once at construction; a socket that is not yet connected gives null here.
     */
    public java.net.InetAddress socketInetAddress = null;

    public boolean isConnecting = false;

    /**
     * -1 means unset; setServerPort accepts only one assignment.
     */
    private int serverPort = -1;

    public NioBlitzStream(SocketChannel socketChannel, NioBlitzStreamHelper streamHelper) {
        this.config = new NioBlitzStreamConfig(socketChannel, streamHelper, this);
        this.socketInetAddress = this.config.theSocketChannel.socket().getInetAddress();
        inStream = new NioPacketInStream(null, this.config);
        outStream = new NioPacketOutStream(null, this.config);
        inStream.setParentStream(this);
        outStream.setParentStream(this);
    }

    @Override
    public Socket getSocket() {
        return config.theSocketChannel.socket();
    }

    @Override
    public InetAddress getInetAddress() {
        return socketInetAddress;
    }

    public void setClosed() {
        this.config.connectionTerminated = true;
    }

    @Override
    public boolean isConnectionClosed() {
        // Closed if the channel is no longer connected, or if setClosed has flagged it, whichever
        // comes first.
        if (getSocketChannel().isConnected() == false) return true;
        return config.connectionTerminated;
    }

    public boolean manuallyClosed() {
        return config.manuallyClosed;
    }

    public SocketChannel getSocketChannel() {
        return this.config.theSocketChannel;
    }

    @Override
    public void close() {
        this.config.manuallyClosed = true;
        this.config.streamHelper.updateNeeded(this);
    }

    @Override
    public NioPacketInStream getInStream() {
        return this.inStream;
    }

    @Override
    public NioPacketOutStream getOutStream() {
        return this.outStream;
    }

    @Override
    public int getServerPort() {
        return serverPort;
    }

    protected void setServerPort(int serverPort) {
        if(this.serverPort != -1)
            throw new RuntimeException("Server port is already set to " + serverPort + ".");
        this.serverPort = serverPort;
    }
}
