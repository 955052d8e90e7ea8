package net.elravel.events;

/**
 * Implements an event that can control how many events of the same type can go off in a period of time.
 */
public interface ControlledEvent {

    /**
     * Returns the time to wait between events. (Per class.)
     * @return the time to wait between events
     */
    long getControlTime();
}
