package net.elravel.blitzio.engine;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.elravel.updater.Updater;

/**
 * Handles a tick-based continuous time simulation.
 */
public abstract class AbstractEngine {

    private final long masterTickRate;
    private final Updater updater;
    private volatile boolean running;
    
    public AbstractEngine(long singleTick) {
        this.masterTickRate = singleTick;
        // The updater ticks at the same period as the master tick rate.
        this.updater = new Updater(singleTick);
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Starts the engine.
     * Runs while the server is set to running.
     * <p>
     * Takes care of:
     * <ul>
     * <li>Updaters and tick-based programming
     * </ul>
     */
    public void start() {
        prepareToStart();
        setRunning(true);
        // running is re-checked only after each full updating round; setRunning(false) ends the
        // loop after the current round, as does an interrupt, then prepareToShutdown runs.
        while (isRunning()) {
            try {
                getUpdater().doUpdating();
            } catch (InterruptedException e) {
                Logger.getLogger(AbstractEngine.class.getName()).log(
                        Level.SEVERE, "Uncaught exception in engine loop.", e);
                setRunning(false);
                Thread.currentThread().interrupt();
            }
        }
        prepareToShutdown();
    }

    /**
     * Returns the master tick rate.
     * Used for tick-based programming throughout the server.
     *
     * @return The master tick rate.
     */
    public long getMasterTickRate() {
        return masterTickRate;
    }
    
    protected void prepareToStart() {
    }
    
    protected void prepareToShutdown() {
    }
    
    protected final Updater getUpdater() {
        return updater;
    }
}
