package net.elravel.events;

/**
 * Implements a simple, long time for waiting between event calls.
 */
public abstract class LoopingMilliTimedEvent implements LoopingTimedEvent {

    /**
     * Disables the tick delay; timing uses getMilliDelayTime.
     */
    @Override
    public int getLoopDelayTime() {
        return -1;
    }

}
