/*
 * Receives a connected BlitzStream through handle, or a message and a failure count through
 * handleFailure.
 */
package net.elravel.blitzio;

public interface StreamHandler {

    void handle(BlitzStream socket);

    void handleFailure(String message, int amountFailed);
}
