/*
 * Tests Updater, which runs its Updatable items on each doUpdating call and sleeps out the rest of
 * the cycle unless sleep is disabled. Recorder logs its name plus the slot index it was called
 * with, and expires after lifetime runs, a count taken from runs. working sleeps for a set time to
 * simulate load. The tests cover per-slot periods, items added during a pass, expiry, cycle
 * sleeping and recorded timings.
 */
package net.elravel.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UpdaterTest {

    private final List<String> runs = new ArrayList<String>();

    private class Recorder implements ExpiringUpdatable {
        final String name;
        final long[] times;
        final int lifetime;

        Recorder(String name, int lifetime, long... times) {
            this.name = name;
            this.lifetime = lifetime;
            this.times = times;
        }

        @Override
        public long[] updateTimes() {
            return times;
        }

        @Override
        public void updateAction(int updateTime) {
            runs.add(name + updateTime);
        }

        @Override
        public boolean isExpired() {
            int count = 0;
            for (String run : runs) {
                // Matches on the prefix name, so "a" counts every run that begins with "a".
                count += run.startsWith(name) ? 1 : 0;
            }
            return count >= lifetime;
        }
    }

    private static Updatable working(final long period, final long millis) {
        return new Updatable() {
            @Override
            public long[] updateTimes() {
                return new long[]{period};
            }

            @Override
            public void updateAction(int updateTime) {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Pass 1 runs a at both slots, then b, then the anonymous item, which adds c; c first runs on
     * pass 2. Slot -1 runs only on the first pass, slot 0 on every pass, and the 100000 period
     * fires once here. b expires after two runs, so pass 3 holds only a0 and c0.
     */
    @Test
    public void eachSlotRunsAtItsPeriodAddsWaitForTheNextPassAndExpiredItemsAreDropped() throws Exception {
        final Updater updater = new Updater(100000);
        // With sleep off the three passes run back to back; otherwise each would wait out the
        // 100000 ms cycle.
        updater.setDisableSleep(true);
        updater.addUpdate(new Recorder("a", 100, 0, -1));
        updater.addUpdate(new Recorder("b", 2, 0));
        updater.addUpdate(new Updatable() {
            @Override
            public long[] updateTimes() {
                return new long[]{100000};
            }

            @Override
            public void updateAction(int updateTime) {
                updater.addUpdate(new Recorder("c", 100, 0));
            }
        });

        for (int i = 0; i < 3; i++) {
            updater.doUpdating();
            runs.add("|");
        }

        assertEquals(Arrays.asList("a0", "a1", "b0", "|", "a0", "b0", "c0", "|", "a0", "c0", "|"), runs);
    }

    /**
     * A 200 ms cycle with 20 ms of work still lasts at least about 200 ms, while timeSpent records
     * only the work. After setTimeSpentRecordAmount(3), the latest time is the first of three
     * records. With autoFixTime on and sleep off, the next pass returns at once, and sleepTime
     * becomes 5, the period of the added Recorder.
     */
    @Test
    public void aCycleIsSleptOutToTheSleepTimeAndTimingsAreRecorded() throws Exception {
        long start = System.currentTimeMillis();
        Updater updater = new Updater(200);
        updater.addUpdate(working(-1, 20));
        updater.doUpdating();
        long cycle = System.currentTimeMillis() - start;

        // 195 rather than 200 allows for the granularity of the clock.
        assertTrue("cycle " + cycle, cycle >= 195);
        assertTrue(updater.timeSpent() >= 20 && updater.timeSpent() < 195);
        assertEquals(updater.timeSpent(), updater.longestUpdateTime());
        updater.setTimeSpentRecordAmount(3);
        assertEquals(updater.timeSpent(), updater.getAllTimeSpent()[0]);
        assertEquals(3, updater.getAllTimeSpent().length);

        updater.autoFixTime = true;
        updater.setDisableSleep(true);
        updater.addUpdate(new Recorder("fast", 100, 5));
        start = System.currentTimeMillis();
        updater.doUpdating();
        assertTrue(System.currentTimeMillis() - start < 195);
        assertEquals(5, updater.sleepTime());
    }

    /**
     * With three records, the 250 ms just spent is taken off the 400 ms sleep, so the cycle lasts
     * about 400 ms rather than 650; the 600 bound fails if the full sleep follows the work.
     */
    @Test
    public void withSeveralRecordsTheTimeJustSpentShortensTheSleep() throws Exception {
        Updater updater = new Updater(400);
        updater.setTimeSpentRecordAmount(3);
        updater.addUpdate(working(100000, 250));
        long start = System.currentTimeMillis();
        updater.doUpdating();
        long cycle = System.currentTimeMillis() - start;

        assertTrue("cycle " + cycle, cycle >= 395 && cycle < 600);
    }
}
