/*
 * Decides, on each update pass, whether a wrapped event runs and whether its wrapper is finished.
 * Subclasses store wrappers made by newWrapper and filter new events with canAdd. They then call
 * handleEvent with the milliseconds since lastUpdateTime, and a true result means the wrapper
 * should be dropped. handleEvent also records when a live controlled event was last handled, and
 * canAdd reads that record to refuse new events of the same class or key until their control time
 * has passed.
 */
package net.elravel.events;

import java.util.HashMap;
import java.util.Map;

import net.elravel.updater.Updatable;

/**
 * A basic dispatcher that wraps events and runs them as they become due.
 */
public abstract class BasicEventDispatcher implements Updatable {

    /**
     * Wall-clock time of the last update pass, starting at construction; subclasses subtract it
     * from the current time to get the elapsed milliseconds passed to handleEvent.
     */
    protected long lastUpdateTime;

    protected long[] updateTimes;

    /**
     * Last time, in milliseconds, a live controlled event of each class was handled; keyed events
     * are tracked in controlKeyTimeMap instead.
     */
    protected final Map<Class, Long> controlTimeMap;

    protected final Map<Object, Long> controlKeyTimeMap;

    private boolean debugEnabled = false;

    public BasicEventDispatcher(){
        this.lastUpdateTime = System.currentTimeMillis();
        this.controlTimeMap = new HashMap<Class, Long>();
        this.controlKeyTimeMap = new HashMap<Object, Long>();
    }

    protected void debug(String message){
        if(isDebugEnabled())System.out.println("["+getClass().getSimpleName()+"]" + message);
    }

    public void setUpdateTime(long time){
        this.updateTimes = new long[]{time};
    }

    public abstract boolean containsEvent(Event e);

    public abstract boolean containsAny(Class clazz);

    public long[] updateTimes() {
        return updateTimes;
    }

    /**
     * Timed events get a TimedEventWrapper, and handleEvent casts to that type, so wrappers for
     * timed events must come from here.
     */
    protected synchronized EventWrapper newWrapper(Event event){
        EventWrapper wrapper;
        if(event instanceof TimedEvent){
            wrapper = new TimedEventWrapper((TimedEvent)event);
        }else{
            wrapper = new EventWrapper(event);
        }
        return wrapper;
    }

    /**
     * Returns true when the wrapper is finished: either it was terminated, or its event ran and
     * does not loop. Any exception from doEvent is rethrown wrapped in a RuntimeException.
     */
    protected synchronized boolean handleEvent(EventWrapper wrapper, long timePassed){
        Event event = wrapper.getEvent();
        debug("Time Passed: " + timePassed);
        if(wrapper.isTerminated()){
            debug(event.getClass().getName() + " has been terminated.");
            return true;
        }
        // The timestamp is taken on every pass for a live controlled event, whether or not the
        // event runs on this pass.
        if(event instanceof ControlledEvent){
            if(event instanceof KeyControlledEvent){
                controlKeyTimeMap.put(((KeyControlledEvent)event).getKey(), System.currentTimeMillis());
            }else{
                controlTimeMap.put(event.getClass(), System.currentTimeMillis());
            }
        }
        if(event instanceof TimedEvent){
            TimedEvent te = (TimedEvent)event;
            TimedEventWrapper tew = (TimedEventWrapper)wrapper;
            // The millisecond delay takes precedence, and with a loop delay each pass counts as
            // one. Example: with a delay of 100 and passes of 40 ms, the counter reads 40, 80,
            // 120, so the event runs on the third pass. If both delays are -1, nothing accumulates
            // and the event never runs.
            if(te.getMilliDelayTime() != -1){
                tew.currentDelayTime += timePassed;
            }else if(te.getLoopDelayTime() != -1){
                //The tick time is different than the milli time.
                //So, each tick is 1.
                tew.currentDelayTime += 1;
            }
            if(tew.shouldActivate()){
                try {
                    te.doEvent();
                } catch (Exception e) {
                    debug("Event exception!");
                    throw new RuntimeException(e);
                }
                debug(event.getClass().getName() + " has been called.");
                if(!(te instanceof LoopingTimedEvent)) {
                    debug(event.getClass().getName() + " has been terminated.");
                    return true;
                }
                // Looping events restart from zero, so in that example the 20 ms overshoot is
                // dropped.
                tew.currentDelayTime = 0;
                debug(event.getClass().getName() + ": Timer has been reset.");
            }
        }else if(event instanceof ConditionEvent){
            if(((ConditionEvent) event).shouldActivate()){
                try {
                    event.doEvent();
                } catch (Exception e) {
                    debug("Event exception!");
                    throw new RuntimeException(e);
                }
                debug(event.getClass().getName() + " has been terminated.");
                return true;
            }
        }else if(event instanceof Event){
            try{
                event.doEvent();
            } catch (Exception e) {
                debug("Event exception!");
                throw new RuntimeException(e);
            }
            return true;
        }else{
            throw new RuntimeException("Unknown event type: " + event.getClass().getName());
        }
        return false;
    }

    protected boolean canAdd(Event event){
        if(event instanceof ControlledEvent){
            Long currentTime;
            if(event instanceof KeyControlledEvent){
                KeyControlledEvent cte = (KeyControlledEvent)event;
                currentTime = controlKeyTimeMap.get(cte.getKey());
            }else{
                currentTime = controlTimeMap.get(event.getClass());
            }
            // Example: with a control time of 500, a last timestamp of 1000 and a current time of
            // 1300, 300 < 500, so the event is refused. With no timestamp the event is always
            // accepted.
            if(currentTime != null && System.currentTimeMillis() - currentTime < ((ControlledEvent)event).getControlTime()){
                return false;
            }
        }
        return true;
    }

    public static Event wrapRunnable(Runnable e){
        return new RunnableEvent(e);
    }

    public void forceUpdate() {
        updateAction(0);
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }
}
