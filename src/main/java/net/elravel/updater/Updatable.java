package net.elravel.updater;

/**
 * A task that Updater polls repeatedly; each slot in updateTimes keeps its own timer, and -1 uses
 * the updater's sleep time.
 */
public interface Updatable {

    /**
     * Returns the time interval (per item) at which the update should be performed -- the Updatable MUST keep the amount of items
     * in the array constant!
     * @return The array of times, in milliseconds.
     */
    public abstract long[] updateTimes();

    /**
     * Action that should be performed on update.
     * @param updateTime The index of the time for which this update is called -- Corrosponds to the #updateTimes array.
     */
    public abstract void updateAction(int updateTime);
}
