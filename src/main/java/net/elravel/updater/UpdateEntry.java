/*
 * Pairs an Updatable with the time each of its update slots last fired, with one slot per
 * updateTimes() entry.
 */
package net.elravel.updater;

public class UpdateEntry {

    public final Updatable theUpdate;
    public final long[] lastUpdateTimes;

    public UpdateEntry(Updatable theUpdate) {
        this.theUpdate = theUpdate;
        this.lastUpdateTimes = new long[theUpdate.updateTimes().length];
    }
}
