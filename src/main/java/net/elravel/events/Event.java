package net.elravel.events;

/**
 * A basic event interface that implements an event with no trigger method.
 */
public interface Event {

    /**
     * Called externally.
     */
    void doEvent();

}
