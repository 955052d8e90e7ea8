/*
 * Tests the event dispatchers by driving updateAction by hand and logging each run as
 * "name@update" in runs, where update is the tick that the updates helper has reached. Ticks, Once
 * and Instant are timed by a loop delay in ticks. Ticks expires after it has run lifetime times, a
 * count taken from runs. Throttled and ClassThrottled carry a 100000 ms control time, so within
 * one test a repeat add is refused. The tests cover when each kind fires, throttling, the event
 * limit, removal, failure, the single-event dispatcher and stepped events.
 */
package net.elravel.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EventDispatcherTest {

    /**
     * Ticks.isExpired counts its own entries here, so expiry follows what has been recorded rather
     * than a counter in the event.
     */
    private final List<String> runs = new ArrayList<String>();
    /**
     * Raised before each dispatcher update, so the first update is tick 1.
     */
    private int update;

    private class Ticks implements LoopingTimedEvent {
        final String name;
        final int delay;
        final int lifetime;

        Ticks(String name, int delay, int lifetime) {
            this.name = name;
            this.delay = delay;
            this.lifetime = lifetime;
        }

        @Override
        public void doEvent() {
            runs.add(name + "@" + update);
        }

        @Override
        public long getMilliDelayTime() {
            return -1;
        }

        @Override
        public int getLoopDelayTime() {
            return delay;
        }

        @Override
        public boolean isExpired() {
            // Matching on name + "@" keeps a name from counting runs of a longer name that begins
            // with it; with lifetime 2, the loop expires after loop@1 and loop@2.
            return runs.stream().filter(r -> r.startsWith(name + "@")).count() >= lifetime;
        }
    }

    private class Once implements TimedEvent {
        final Ticks ticks;

        Once(String name, int delay) {
            // Reuses Ticks for the name, the delay and the recording.
            ticks = new Ticks(name, delay, 100);
        }

        @Override
        public void doEvent() {
            ticks.doEvent();
        }

        @Override
        public long getMilliDelayTime() {
            return -1;
        }

        @Override
        public int getLoopDelayTime() {
            return ticks.delay;
        }
    }

    /**
     * Same as Once but marked InstantEvent; the first test expects it at tick 1 even though its
     * delay is 5.
     */
    private class Instant extends Once implements InstantEvent {
        Instant(String name, int delay) {
            super(name, delay);
        }
    }

    private class Throttled implements Event, KeyControlledEvent {
        final Object key;

        Throttled(Object key) {
            this.key = key;
        }

        @Override
        public void doEvent() {
        }

        @Override
        public long getControlTime() {
            return 100000;
        }

        @Override
        public Object getKey() {
            return key;
        }
    }

    private static class ClassThrottled implements Event, ControlledEvent {
        @Override
        public void doEvent() {
        }

        @Override
        public long getControlTime() {
            return 100000;
        }
    }

    /**
     * Raises update before each call, so every run is stamped with the tick it happened in.
     */
    private void updates(BasicEventDispatcher dispatcher, int count) {
        for (int i = 0; i < count; i++) {
            update++;
            dispatcher.updateAction(0);
        }
    }

    /**
     * At tick 1 the runnable runs, the loop runs with delay 1, and the instant event runs ignoring
     * its delay. At tick 2, once runs after its delay of 2 and the loop runs again. The condition
     * event, now true, also runs, as does the milli event, 350 ms past its 300 ms delay. Ticks 3
     * and 4 add nothing: the loop expired after two runs and every other event ran once.
     */
    @Test
    public void eachKindOfEventRunsWhenItIsDue() throws Exception {
        EventDispatcher dispatcher = new EventDispatcher(10);
        final boolean[] condition = new boolean[1];
        dispatcher.addEvent((Runnable) () -> runs.add("runnable@" + update));
        dispatcher.addEvent(new Once("once", 2));
        dispatcher.addEvent(new Ticks("loop", 1, 2));
        dispatcher.addEvent(new Instant("instant", 5));
        dispatcher.addEvent(new ConditionEvent() {
            @Override
            public void doEvent() {
                runs.add("condition@" + update);
            }

            @Override
            public boolean shouldActivate() {
                return condition[0];
            }
        });
        dispatcher.addEvent(new MilliTimedEvent() {
            @Override
            public void doEvent() {
                runs.add("milli@" + update);
            }

            @Override
            public long getMilliDelayTime() {
                return 300;
            }
        });
        assertTrue(dispatcher.containsAny(Ticks.class));

        updates(dispatcher, 1);
        // Set only after tick 1, so the condition event cannot fire before tick 2.
        condition[0] = true;
        // Sleeps past the 300 ms delay so the milli event is due at the next update.
        Thread.sleep(350);
        updates(dispatcher, 3);

        assertEquals(Arrays.asList("runnable@1", "loop@1", "instant@1", "once@2", "loop@2", "condition@2", "milli@2"), runs);
        // The loop has been dropped after expiring on its second run.
        assertFalse(dispatcher.containsAny(Ticks.class));
    }

    @Test
    public void controlTimesThrottleByClassOrKeyAndOverflowClearsEverything() {
        EventDispatcher dispatcher = new EventDispatcher(10);
        assertNotNull(dispatcher.addEvent(new ClassThrottled()));
        assertNotNull(dispatcher.addEvent(new Throttled("a")));
        updates(dispatcher, 1);
        // Refused within the 100000 ms control time: ClassThrottled by its class and Throttled by
        // its key "a". Key "b" is separate, so it is accepted.
        assertNull(dispatcher.addEvent(new ClassThrottled()));
        assertNull(dispatcher.addEvent(new Throttled("a")));
        assertNotNull(dispatcher.addEvent(new Throttled("b")));

        Ticks first = new Ticks("first", 100, 1);
        Ticks second = new Ticks("second", 100, 1);
        dispatcher.addEvent(first);
        // The limit is set below the count already held, so the next add overflows; the test
        // expects first to be gone and second to stay live.
        dispatcher.setMaxEvents(2);
        EventWrapper wrapper = dispatcher.addEvent(second);
        assertFalse(dispatcher.containsEvent(first));
        assertTrue(dispatcher.containsEvent(second));
        assertFalse(wrapper.isTerminated());

        Ticks third = new Ticks("third", 100, 1);
        // Adds third from inside a running event, checking that an add made during an update is
        // kept.
        dispatcher.addEvent((Runnable) () -> dispatcher.addEvent(third));
        updates(dispatcher, 1);
        assertTrue(dispatcher.containsEvent(third));
    }

    /**
     * Events removed by instance or by class never run. The throwing runnable surfaces as a
     * RuntimeException whose cause is the original exception. The two later updates pass without
     * throwing, which shows the failing event was dropped.
     */
    @Test
    public void removedEventsNeverRunAndAFailingEventIsDroppedAsItsErrorPropagates() {
        EventDispatcher dispatcher = new EventDispatcher(10);
        Ticks removed = new Ticks("removed", 1, 100);
        dispatcher.addEvent(removed);
        dispatcher.addEvent(new Once("any", 1));
        assertTrue(dispatcher.removeEvent(removed));
        dispatcher.removeAny(Once.class);
        dispatcher.addEvent((Runnable) () -> {
            throw new IllegalStateException("broken");
        });
        try {
            updates(dispatcher, 1);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
        updates(dispatcher, 2);

        assertEquals(0, runs.size());
        assertFalse(dispatcher.containsAny(RunnableEvent.class));
        assertFalse(dispatcher.containsEvent(removed));
    }

    /**
     * Setting a new event terminates the old wrapper. current has delay 2 and lifetime 1, so over
     * ticks 1 to 3 it runs only at tick 2, then expires and the wrapper is cleared. After a
     * ClassThrottled is set and force-updated, a second one is refused within its control time;
     * setting null returns null as well.
     */
    @Test
    public void aSingleEventDispatcherRunsOnlyItsLatestEvent() {
        SingleEventDispatcher dispatcher = new SingleEventDispatcher(10);
        EventWrapper old = dispatcher.setEvent(new Ticks("old", 1, 100));
        Ticks current = new Ticks("current", 2, 1);
        dispatcher.setEvent(current);
        assertTrue(old.isTerminated());
        assertSame(current, dispatcher.currentEvent());
        assertTrue(dispatcher.containsAny(Ticks.class));
        updates(dispatcher, 3);

        assertEquals(Arrays.asList("current@2"), runs);
        assertNull(dispatcher.currentEventWrapper());
        dispatcher.setEvent(new ClassThrottled());
        dispatcher.forceUpdate();
        assertNull(dispatcher.setEvent(new ClassThrottled()));
        assertNull(dispatcher.setEvent(null));
    }

    @Test
    public void aSteppedEventCountsDownToEachScheduledStep() {
        final List<Integer> steps = new ArrayList<Integer>();
        SteppedEvent event = new SteppedEvent() {
            {
                // Called from the instance initializer; the first assertion expects step 1 to have
                // run during construction.
                delayedStep(0);
            }

            @Override
            public boolean isExpired() {
                return false;
            }

            @Override
            public long getMilliDelayTime() {
                return 100;
            }

            @Override
            public int getLoopDelayTime() {
                return -1;
            }

            @Override
            protected void doUpdate(int stepId) {
                steps.add(stepId);
                if (stepId == 1) {
                    // 300 ms at the 100 ms delay below is three doEvent calls: after two, step 5
                    // is pending, and the third call runs it.
                    delayedStep(300, 5);
                }
            }
        };
        assertEquals(Arrays.asList(1), steps);
        event.doEvent();
        event.doEvent();
        assertEquals(5, event.nextStep());
        event.doEvent();

        assertEquals(Arrays.asList(1, 5), steps);
        assertEquals(5, event.currentStep());
        // -1 once no further step is scheduled.
        assertEquals(-1, event.nextStep());
    }
}
