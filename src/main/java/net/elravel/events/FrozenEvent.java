package net.elravel.events;

/**
 * A basic event. This event does nothing, and requires inheritance to change the time.
 */
public class FrozenEvent implements LoopingTimedEvent {

    public boolean isExpired(){
        return false;
    }

    /**
     * Both delays are -1, so it never fires and, never expiring, stays queued.
     */
    @Override
    public long getMilliDelayTime() {
        return -1;
    }

    @Override
    public int getLoopDelayTime() {
        return -1;
    }


    @Override
    public void doEvent() {

    }
}
