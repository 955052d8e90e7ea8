package net.elravel.events;

/**
 * Implements a simple, long time for waiting between event calls.
 */
public abstract class MilliTimedEvent implements TimedEvent {

    /**
     * -1 so that timing relies on the millisecond delay alone.
     */
    @Override
    public int getLoopDelayTime() {
        return -1;
    }

}
