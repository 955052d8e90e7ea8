/*
 * Callbacks from a stream: writeNeeded once a send buffer is ready, updateNeeded on close.
 */
package net.elravel.blitzio.nio;

public interface NioBlitzStreamHelper {

 	public abstract void writeNeeded(NioBlitzStream stream);
    public abstract void updateNeeded(NioBlitzStream stream);
}
