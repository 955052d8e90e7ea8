/*
 * Source of new client streams: check availability, then take the next stream.
 */
package net.elravel.blitzio;

public interface BlitzStreamMaker {

    boolean newClientsAvailable();

    BlitzStream getNextClientStream();

}
