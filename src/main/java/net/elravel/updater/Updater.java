/*
 * Runs a repeating scheduling cycle, with the caller invoking doUpdating once per cycle. Each
 * cycle first merges Updatables queued by addUpdate, then drops expired ones. It then fires every
 * update slot whose interval has passed since that slot last fired, using one timestamp for the
 * whole cycle. Afterwards it records how long the cycle took in a ring buffer and sleeps for
 * whatever remains of sleepTime. The class has no thread of its own.
 */
package net.elravel.updater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Updater {

    private final List<UpdateEntry> updates = new ArrayList<UpdateEntry>();
    /**
     * Additions are queued here and merged only at the start of doUpdating, so an updateAction
     * that calls addUpdate does not change updates while the iterator is walking it.
     */
    private final List<UpdateEntry> pendingUpdates = new ArrayList<UpdateEntry>();
    public boolean debugEnabled = false;
    private long sleepTime;
    public boolean autoFixTime = false;
    /**
     * Marks the end of the previous cycle's sleep, so a cycle's measured time also includes any
     * work the caller does between calls; on the first call it is measured from construction.
     */
    private long lastStartTime = System.currentTimeMillis();
    /**
     * Ring buffer of per-cycle times in milliseconds; its default length of 1 keeps only the
     * latest figure.
     */
    private long[] timeSpentRecords = new long[1];
    /**
     * Slot that the next cycle's time is written into.
     */
    private int recordIndex = 0;
    private long longestTime = 0;
    private boolean disableSleep = false;

    public Updater(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    public long sleepTime() {
        return sleepTime;
    }

    public void setSleepTime(long delay) {
        this.sleepTime = delay;
    }

    public void addUpdate(Updatable theUpdate) {
        // The entry's last-fired times start at 0, so every slot fires on the first cycle after
        // the entry is merged.
        pendingUpdates.add(new UpdateEntry(theUpdate));
    }

    public void doUpdating() throws InterruptedException {
        if (!pendingUpdates.isEmpty()) {
            updates.addAll(pendingUpdates);
            pendingUpdates.clear();
        }

        long curTime = System.currentTimeMillis();

        Iterator<UpdateEntry> iter = updates.iterator();

        while (iter.hasNext()) {
            UpdateEntry entry = iter.next();
            Updatable updateItem = entry.theUpdate;

            if (updateItem instanceof ExpiringUpdatable) {
                if (((ExpiringUpdatable) updateItem).isExpired()) {
                    iter.remove();
                    continue;
                }
            }

            // updateTimes() is read again on each check, and its length must not exceed
            // lastUpdateTimes, which was sized when the item was added.
            for (int i = 0; i < updateItem.updateTimes().length; i++) {
                long toUpdate = updateItem.updateTimes()[i];
                if (toUpdate == -1) {
                    // An interval of -1 means the slot follows the current sleepTime.
                    toUpdate = sleepTime;
                }
                long lastUpdate = entry.lastUpdateTimes[i];
                if (toUpdate < sleepTime && autoFixTime) {
                    // With autoFixTime set, sleepTime only ever falls, down to the shortest
                    // interval seen.
                    sleepTime = toUpdate;
                }
                // With an interval of 500 and a last firing at 1000, a cycle at 1400 skips the
                // slot and a cycle at 1500 fires it and stores 1500.
                if (curTime - lastUpdate >= toUpdate) {
                    updateItem.updateAction(i);
                    entry.lastUpdateTimes[i] = curTime;
                }
            }
        }

        timeSpentRecords[recordIndex] = System.currentTimeMillis() - lastStartTime;

        recordIndex++;
        if (recordIndex >= timeSpentRecords.length) {
            recordIndex = 0;
        }

        long timeSpent = timeSpent();

        if (debugEnabled) {
            System.out.println("[Updater]Time spent: " + Arrays.toString(timeSpentRecords));
        }

        if (timeSpent > longestTime) {
            longestTime = timeSpent;
        }

        // The cycle sleeps out the remainder so that a full cycle takes about sleepTime; with
        // sleepTime 50 and 20 spent it sleeps 30, and when the work ran longer it does not sleep
        // at all.
        if (sleepTime - timeSpent > 0 && !disableSleep) {
            Thread.sleep(sleepTime - timeSpent);
            if (debugEnabled) {
                System.out.println("[Updater]Slept for " + (sleepTime - timeSpent) + " MS");
            }
        }

        // The timestamp is reset after sleeping, so the sleep is not counted in the next cycle's
        // time.
        lastStartTime = System.currentTimeMillis();
    }

    public long timeSpent() {
        // The latest figure sits just before the next slot to write.
        return timeSpentRecords[(recordIndex + timeSpentRecords.length - 1) % timeSpentRecords.length];
    }

    public long[] getAllTimeSpent() {
        // The live buffer is returned, so the caller sees later writes.
        return timeSpentRecords;
    }

    /**
     * Keeps the first min(old, new) records, and the latest figure when it is among them.
     */
    public void setTimeSpentRecordAmount(int amount) {
        long[] oldTimeSpentRecords = timeSpentRecords;
        // Example: with an old length of 4 and recordIndex 2, latest is 1; for a new amount of 2,
        // slots 0 and 1 are copied and recordIndex becomes (1 + 1) % 2 = 0.
        int latest = (recordIndex + oldTimeSpentRecords.length - 1) % oldTimeSpentRecords.length;
        // amount must be at least 1, because doUpdating writes to recordIndex and timeSpent takes
        // a modulo by the length.
        this.timeSpentRecords = new long[amount];
        System.arraycopy(oldTimeSpentRecords, 0, timeSpentRecords, 0, Math.min(oldTimeSpentRecords.length, amount));
        recordIndex = latest < amount ? (latest + 1) % amount : 0;
    }

    public long longestUpdateTime() {
        return longestTime;
    }

    public void setDisableSleep(boolean disableSleep) {
        this.disableSleep = disableSleep;
    }
}
