/*
 * Queues events and runs them in update passes. addEvent filters each event through canAdd, may
 * wipe everything when a size cap would be exceeded, and appends the wrapper to pendingEvents.
 * Each updateAction(0) first moves all pending wrappers into activeEvents in order. It then hands
 * each active wrapper to handleEvent and drops those reported finished. The removal methods only
 * terminate wrappers, which leave the lists on the next pass.
 */
package net.elravel.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manages a list of events and handles active, old, and pending events.
 */
public class EventDispatcher extends BasicEventDispatcher {

    public final static int CLEAR_LIST_ON_OVERFLOW = 0;

    private final List<EventWrapper> pendingEvents;

    private final List<EventWrapper> activeEvents;

    /**
     * Cap on the number of pending plus active wrappers; 0 disables it.
     */
    private int maxEvents = 0;

    /**
     * Overflow clearing only happens while this is 0; it is raised while an update pass walks
     * the active events.
     */
    private int overflowGuard = 0;

    public EventDispatcher(long time){
        this();
        setUpdateTime(time);
    }

    public EventDispatcher(){
        pendingEvents = new ArrayList<EventWrapper>();
        activeEvents = new ArrayList<EventWrapper>();
    }

    public synchronized void setMaxEvents(int size){
        maxEvents = size;
        clearOnOverflow(CLEAR_LIST_ON_OVERFLOW);
    }

    /**
     * Example: with a cap of 10, 6 active and 4 pending, adding one gives 11 > 10, so every
     * wrapper is terminated and removed before the new one is queued. Clearing is skipped during a
     * pass because it would change activeEvents while that list is being iterated, as when doEvent
     * adds an event on the same thread.
     */
    private void clearOnOverflow(int overflow){
        if(maxEvents == 0)return;
        if(activeEvents.size() + pendingEvents.size() + overflow > maxEvents && overflowGuard == 0){
            Iterator<EventWrapper> li = pendingEvents.iterator();
            while(li.hasNext()){
                EventWrapper ew = li.next();
                ew.terminateEvent();
                li.remove();
            }
            li = activeEvents.iterator();
            while(li.hasNext()){
                EventWrapper ew = li.next();
                ew.terminateEvent();
                li.remove();
            }
        }
    }

    @Override
    public synchronized boolean containsEvent(Event e){
        List<EventWrapper> p = new ArrayList<EventWrapper>();
        p.addAll(pendingEvents); p.addAll(activeEvents);
        for(EventWrapper ew: p){
            if(ew.getEvent().equals(e))return true;
        }
        return false;
    }

    /**
     * Only terminates the first equal wrapper. handleEvent sees the flag on the next pass and the
     * wrapper is dropped then, so containsEvent still finds it until that pass.
     */
    public synchronized boolean removeEvent(Event e){
        List<EventWrapper> p = new ArrayList<EventWrapper>();
        p.addAll(pendingEvents); p.addAll(activeEvents);
        for(EventWrapper ew: p){
            if(ew.getEvent().equals(e)){
                ew.terminateEvent();
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean containsAny(Class clazz){
        List<EventWrapper> p = new ArrayList<EventWrapper>();
        p.addAll(pendingEvents); p.addAll(activeEvents);
        for(EventWrapper ew: p){
            if(ew.getEvent().getClass().equals(clazz))return true;
        }
        return false;
    }

    /**
     * Terminates every wrapper whose class matches exactly; subclasses do not match. The list
     * entries go on the next pass.
     */
    public synchronized void removeAny(Class clazz){
        List<EventWrapper> p = new ArrayList<EventWrapper>();
        p.addAll(pendingEvents); p.addAll(activeEvents);
        Iterator<EventWrapper> li = p.iterator();
        while(li.hasNext()){
            EventWrapper ew = li.next();
            if(ew.getEvent().getClass().equals(clazz)){
                ew.terminateEvent();
                li.remove();
            }
        }
    }

    /**
     * Returns null when canAdd refuses the event. Events added from inside doEvent during a pass
     * land in pendingEvents and first run on the next pass.
     */
    public synchronized EventWrapper addEvent(Event e){
        if(!canAdd(e)){
            return null;
        }
        clearOnOverflow(1);
        EventWrapper p = newWrapper(e);
        pendingEvents.add(p);
        debug("Adding event: " + e.getClass().getCanonicalName());
        if(isDebugEnabled()){
            new Throwable().printStackTrace();
        }
        return p;
    }


    public synchronized EventWrapper addEvent(Runnable r){
        return addEvent(wrapRunnable(r));
    }

    public synchronized void updateAction(int flags){
        switch(flags){
            case 0:
                // Wrappers queued since the last pass are moved in first, so they also receive
                // this pass's elapsed time.
                long timePassed = System.currentTimeMillis() - lastUpdateTime;
                Iterator<EventWrapper> li = pendingEvents.iterator();
                while(li.hasNext()){
                    EventWrapper ew = li.next();
                    activeEvents.add(ew);
                    li.remove();
                }
                overflowGuard++;
                li = activeEvents.iterator();
                while(li.hasNext()){
                    EventWrapper ew = li.next();
                    try{
                        if(handleEvent(ew, timePassed)){
                            //Kill it.
                            ew.terminateEvent();
                            li.remove();
                        }
                    }catch (RuntimeException e){
                        ew.terminateEvent();
                        li.remove();
                        overflowGuard--;
                        lastUpdateTime = System.currentTimeMillis();
                        throw e;
                    }
                }
                overflowGuard--;
            default:
                break;
        }
        // Any flag other than 0 only resets the clock, so the time before that call is not counted
        // by the next pass.
        lastUpdateTime = System.currentTimeMillis();
    }

}
