/*
 * Stores the owning engine and a fixed sleep time, reporting that time as the single update
 * interval; updateTimes builds a new one-element array on every call.
 */
package net.elravel.blitzio.engine;

import net.elravel.updater.Updatable;

/**
 * Base for updatable managers run by an engine.
 */
public abstract class AbstractManager implements Updatable {
    private final AbstractEngine engine;
    private final long sleepTime;
    
    public AbstractManager(AbstractEngine engine, long sleepTime) {
        this.engine = engine;
        this.sleepTime = sleepTime;
    }
    
    public long getSleepTime() {
        return sleepTime;
    }
    
    @Override
    public long[] updateTimes() {
        return new long[]{ sleepTime };
    }
}
