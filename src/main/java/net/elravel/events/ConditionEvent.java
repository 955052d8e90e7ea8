package net.elravel.events;

/**
 * Implements a condition that must occur before the event is ran.
 */
public interface ConditionEvent extends Event{

    /**
     * Returns whether or not the event should be called/ran.
     * @return if the event should run
     */
    boolean shouldActivate();

}
