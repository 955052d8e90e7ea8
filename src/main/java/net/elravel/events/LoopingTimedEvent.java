package net.elravel.events;

/**
 * A looping timed event that will reapply the action when it is finished.
 */
public interface LoopingTimedEvent extends TimedEvent {

    /**
     * Returns if the event is expired, or in other words whether to remove it from the list now.
     * @return whether the event is expired
     */
    boolean isExpired();

}
