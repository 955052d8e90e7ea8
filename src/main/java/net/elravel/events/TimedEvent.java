package net.elravel.events;

/**
 * A timed event that is called after a delay.
 */
public interface TimedEvent extends Event {

    /**
     * Returns the (millisecond) delay time between calls to the event, if available. -1 if not available.
     * @return the delay time between calls to the event
     */
    long getMilliDelayTime();

    /**
     * Returns the (tick) delay time between calls to the event, if available. -1 if not available.
     * @return the tick delay time between calls to the event
     */
    int getLoopDelayTime();
}
