/*
 * Holds one event with a termination flag that dispatchers check through isTerminated before
 * running it. Terminating a wrapper also terminates, recursively, every sub-wrapper added to it.
 */
package net.elravel.events;

import java.util.ArrayList;
import java.util.List;

/**
 * A basic event wrapper containing a basic event.
 */
public class EventWrapper {

    private final Event event;

    protected final List<EventWrapper> subEvents;

    protected boolean isTerminated;

    public EventWrapper(Event event){
        this.event = event;
        this.subEvents = new ArrayList<EventWrapper>();
    }

    public boolean isTerminated() {
        return isTerminated;
    }


    public void terminateEvent() {
        isTerminated = true;
        for(EventWrapper sub: subEvents){
            sub.terminateEvent();
        }
    }

    public void addSubEvent(EventWrapper runnable){
        subEvents.add(runnable);
    }

    public Event getEvent() {
        return event;
    }

}
