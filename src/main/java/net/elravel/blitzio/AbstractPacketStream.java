/*
 * Shared state for packet streams: a key generator, a size table indexed by packet id, a debug
 * flag, a parent stream whose address prefixes debug output, Messageable sinks that message fans
 * out to, and one pending special read request.
 */
package net.elravel.blitzio;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;

import net.elravel.encryption.KeyGenerator;

public abstract class AbstractPacketStream implements PacketStream {

    protected KeyGenerator streamCryption = null;
    protected int[] packetSizes = null;
    protected boolean debugEnabled = false;
    protected BlitzStream parentStream;
    protected Collection<Messageable> messageable = new ArrayList<Messageable>();
    protected SpecialReadRequest currentReadRequest;

    public AbstractPacketStream() {

        // Set up packet standard size.
        packetSizes = new int[256];
        // The table has 256 entries, one for each id from 0 to 255, and each starts as
        // DWORD_SIZED.
        for (int i = 0; i < packetSizes.length; i++) {
            packetSizes[i] = Packet.DWORD_SIZED;
        }
    }

    @Override
    public void setKeyGenerator(KeyGenerator streamCryption) {
        this.streamCryption = streamCryption;
    }

    @Override
    public void setPacketSizes(int[] size) {
        // Replaces the whole table with the given array reference.
        this.packetSizes = size;
    }

    @Override
    public void setDebug(boolean enabled) {
        this.debugEnabled = enabled;
    }

    public void setParentStream(BlitzStream parent) {
        this.parentStream = parent;
    }

    /**
     * Prints only when debug is enabled.
     */
    protected void debug(String s) {
        if (!this.debugEnabled) {
            return;
        }
        String debug = this.toString();

        if (parentStream != null) {
            InetAddress ip = parentStream.getInetAddress();
            if (ip != null) {
                // This replaces the toString prefix instead of adding to it, so output reads
                // "[host] message".
                debug = '[' + ip.getHostAddress() + ']';
            }
        }

        System.out.println(debug + " " + s);
    }

    @Override
    public void addMessageable(Messageable messageable) {
        this.messageable.add(messageable);
    }

    @Override
    public void message(String data, Object... args) {
        // Forwards the data and args to every registered sink in the order they were added.
        for (Messageable messageable : this.messageable) {
            messageable.message(data, args);
        }
    }

    /**
     * Only one request is held, and a new call replaces any pending one.
     */
    public void requestSpecialRead(SpecialReadRequest request) {
        this.currentReadRequest = request;
    }
}
