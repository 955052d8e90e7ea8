package net.elravel.blitzio.engine;

import java.net.InetAddress;

import net.elravel.blitzio.BlitzStream;
import net.elravel.util.Expirable;

/**
 * Encapsulates the information required to be a client.
 */
public class AbstractClient implements Expirable {

    private final BlitzStream stream;
    private final InetAddress address;
    private final String ipAddress;
    private boolean expired;

    public AbstractClient(BlitzStream stream) {
        this.stream = stream;
        // Attaches itself so the stream can lead back to its client.
        stream.attach(this);
        this.address = stream.getInetAddress();
        // Cached at construction, so the address stays available after the connection closes.
        this.ipAddress = address.getHostAddress();
    }

    public BlitzStream getStream() {
        return stream;
    }

    /**
     * Returns the IP address of the stream as a String.
     *
     * @return The IP address.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * Returns the IP address of the stream as an InetAddress.
     *
     * @return The address.
     */
    public InetAddress getInetAddress() {
        return address;
    }

    /**
     * Marks the client as expired. Only open to this class and its sub-classes.
     */
    protected void setExpired() {
        // Once set, never cleared.
        expired = true;
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    /**
     * A closed connection only marks the client expired; the manager removes it on its next pass.
     * Expired clients do no I/O.
     */
    protected void update() {
        if (stream.isConnectionClosed()) {
            setExpired();
            return;
        }
        
        if (isExpired()) {
            return;
        }

        // Reads incoming packets, then flushes queued outgoing ones, once per update.
        stream.readPackets(); 
        stream.getOutStream().writePackets();
    }

    /**
     * Specifies a method for quick client-oriented debugging.
     * Does nothing by default.
     *
     * @param message The message to print.
     */
    public void debug(String message) {
    }
}
