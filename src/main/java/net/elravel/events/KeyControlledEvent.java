package net.elravel.events;

/**
 * Similarly to a ControlledEvent, implements an event that can control how many events of the same class can go off
 * in a period of time. This keyed variant allows for events to be shared. Meaning, they can be keyed to certain
 * distinguishable objects.
 */
public interface KeyControlledEvent extends ControlledEvent {

    /**
     * Returns the key associated with this event.
     * @return the event's key
     */
    Object getKey();

}
