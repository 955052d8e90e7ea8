/*
 * Runs a sequence of numbered steps on top of a looping timed event. delayedStep arms a countdown,
 * each doEvent call subtracts delay(), and when the countdown reaches zero the pending step
 * becomes current and doUpdate runs it.
 */
package net.elravel.events;

/**
 * A stepped and delayed event.
 */
public abstract class SteppedEvent implements LoopingTimedEvent {

    /**
     * -1 means no step is pending.
     */
    protected long theTimer = -1;
    protected boolean updateEveryCall = false;
    protected boolean useEventTime = true;

    private int currentStepId = 0;
    private int nextStepId = 0;


    public abstract boolean isExpired();

    public abstract long getMilliDelayTime();
    public abstract int getLoopDelayTime();

    private long delay(){
        if(useEventTime) {
            if (getLoopDelayTime() != -1) return getLoopDelayTime();
            return getMilliDelayTime();
        }
        return 1;
    }

    public void doEvent() {
        if(theTimer != -1){
            theTimer -= delay();
            if(theTimer <= 0){
                // State is reset before doUpdate so that a step scheduled inside doUpdate is kept.
                currentStepId = nextStepId;
                nextStepId = -1;
                theTimer = -1;
                doUpdate(currentStepId);
            }else if(updateEveryCall) {
                doUpdate(currentStepId);
            }
        }
    }

    public int currentStep(){
        return currentStepId;
    }

    public int nextStep(){
        return nextStepId;
    }

    protected void step() {
        delayedStep(delay());
    }

    protected void step(int nextStep) {
        delayedStep(delay(), nextStep);
    }

    protected void delayedStep(long time) {
        delayedStep(time, currentStepId+1);
    }

    /**
     * Example: with useEventTime and a 50 ms millisecond delay, delayedStep(200) advances on the
     * fourth call. A time of 0 advances at once.
     */
    protected void delayedStep(long time, int nextStep) {
        nextStepId = nextStep;
        theTimer = time;
        if(time == 0)doEvent();
    }

    protected abstract void doUpdate(int stepId);
}
