package net.elravel.events;

/**
 * A generic wrapper for the standard Runnable, now considered an Event.
 */
public class RunnableEvent implements Event {

    private final Runnable runnable;

    public RunnableEvent(Runnable runnable){
        this.runnable = runnable;
    }


    @Override
    public void doEvent() {
        // Exceptions from run propagate; handleEvent rethrows them wrapped.
        runnable.run();
    }
}
