/*
 * Adds the delay counter that handleEvent advances and shouldActivate compares with the event's
 * delay, preferring the millisecond delay over the loop delay.
 */
package net.elravel.events;

/**
 * A timed event wrapper containing a timed event.
 */
public class TimedEventWrapper extends EventWrapper {

    protected long currentDelayTime;

    public TimedEventWrapper(TimedEvent event) {
        super(event);
        // An InstantEvent starts with its full delay already counted, so it runs on its first
        // pass.
        if(event instanceof InstantEvent){
            if(event.getMilliDelayTime() != -1){
                currentDelayTime = event.getMilliDelayTime();
            }else if(event.getLoopDelayTime() != -1){
                currentDelayTime = event.getLoopDelayTime();
            }
        }
    }

    @Override
    public boolean isTerminated() {
        // A looping event can also end by reporting itself expired, without being terminated.
        if(super.isTerminated)return true;
        if(getEvent() instanceof LoopingTimedEvent){
            return ((LoopingTimedEvent)getEvent()).isExpired();
        }
        return super.isTerminated;
    }

    public boolean shouldActivate() {
        TimedEvent timedEvent = (TimedEvent)getEvent();
        if(timedEvent.getMilliDelayTime() != -1){
            if(currentDelayTime >= timedEvent.getMilliDelayTime()){
                return true;
            }
        }else if(timedEvent.getLoopDelayTime() != -1){
            if(currentDelayTime >= timedEvent.getLoopDelayTime()){
                return true;
            }
        }
        // Also reached when both delays are -1.
        return false;
    }
}
