/*
 * Dispatcher with a single slot: setEvent replaces the held wrapper, and each updateAction(0)
 * passes it to handleEvent and empties the slot once it is finished.
 */
package net.elravel.events;

/**
 * Manages a single event, and handles active, old, and pending events.
 */
public class SingleEventDispatcher extends BasicEventDispatcher {

    private EventWrapper wrapper = null;

    public SingleEventDispatcher(long time){
        this();
        setUpdateTime(time);
    }

    public SingleEventDispatcher(){
        super();
    }

    /**
     * A refused event leaves the current wrapper untouched. Otherwise the old wrapper is
     * terminated, and null simply empties the slot; null always passes canAdd.
     */
    public synchronized EventWrapper setEvent(Event e){
        if(!canAdd(e)){
            return null;
        }
        if(wrapper != null)wrapper.terminateEvent();
        if(e == null){
            wrapper = null;
            return null;
        }else{
            wrapper = newWrapper(e);
            return wrapper;
        }
    }


    @Override
    public synchronized boolean containsEvent(Event e){
        if(wrapper == null)return false;
        return wrapper.getEvent().equals(e);
    }

    @Override
    public synchronized boolean containsAny(Class clazz){
        if(wrapper == null)return false;
        return wrapper.getEvent().getClass().equals(clazz);
    }

    @Override
    public synchronized void updateAction(int flags){
        switch(flags){
            case 0:{
                long timePassed = System.currentTimeMillis() - lastUpdateTime;
                if(wrapper != null){
                    // Exceptions from the event propagate without clearing the slot or advancing
                    // lastUpdateTime, so the next pass counts the time since the last completed
                    // pass.
                    if(handleEvent(wrapper, timePassed)){
                        //Kill it.
                        wrapper.terminateEvent();
                        wrapper = null;
                    }
                }
            }
            default:
                break;
        }
        // Any other flag only resets the clock.
        lastUpdateTime = System.currentTimeMillis();
    }

    public synchronized EventWrapper currentEventWrapper(){
        return wrapper;
    }

    public synchronized Event currentEvent(){
        if(wrapper == null){
            return null;
        }else{
            return wrapper.getEvent();
        }
    }
}
