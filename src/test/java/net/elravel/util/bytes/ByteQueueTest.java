/*
 * Tests the byte queue implementations through the shared ByteQueueInterface. One helper checks
 * first-in-first-out order after partial polls, offset-based adds and a failed oversized poll. A
 * second helper races two threads for a single queued byte. A third test moves 600 bytes through a
 * pipe using buffered queues built with small size arguments. Each helper runs against several
 * queue variants.
 */
package net.elravel.util.bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.channels.Pipe;
import java.util.concurrent.atomic.AtomicInteger;

import net.elravel.blitzio.nio.NotEnoughBytesException;

import org.junit.Test;

public class ByteQueueTest {

    private static void keepsOrderAcrossShiftsAndGrowth(ByteQueueInterface queue) throws Exception {
        queue.addBytes(new byte[]{1, 2, 3});
        assertEquals(1, queue.poll());
        assertEquals(2, queue.poll());
        // Offset 1 and length 3 add only 4, 5 and 6. The queue then holds 3, 4, 5, 6, and adding 7
        // makes five bytes.
        queue.addBytes(new byte[]{9, 4, 5, 6, 9}, 1, 3);
        queue.add(7);
        // Index 2 from the head of 3, 4, 5 is 5. Peeking does not remove it.
        assertEquals(5, queue.peek(2));
        try {
            // Asking for six bytes when five are held must throw.
            queue.poll(new byte[6], 0, 6);
            fail();
        } catch (NotEnoughBytesException expected) {
        }
        // The failed poll must leave all five bytes in place.
        assertEquals(5, queue.amountInQueue());
        byte[] rest = new byte[5];
        queue.poll(rest, 0, 5);
        assertArrayEquals(new byte[]{3, 4, 5, 6, 7}, rest);
        assertEquals(true, queue.isEmpty());
    }

    @Test
    public void everyQueueKeepsOrderAcrossShiftsAndGrowth() throws Exception {
        keepsOrderAcrossShiftsAndGrowth(new ByteQueue(4));
        keepsOrderAcrossShiftsAndGrowth(new BufferedByteQueue(4));
        keepsOrderAcrossShiftsAndGrowth(new BufferedByteQueue(4, true));
        BufferedByteQueue noCompact = new BufferedByteQueue(4);
        // Runs the same sequence again with the disableCompact field set directly.
        noCompact.disableCompact = true;
        keepsOrderAcrossShiftsAndGrowth(noCompact);

        ByteQueue peeked = new ByteQueue();
        peeked.addBytes(new byte[]{8, 9});
        // Both calls return the same two bytes, so quickPeek does not consume them.
        assertArrayEquals(new byte[]{8, 9}, peeked.quickPeek(2));
        assertArrayEquals(new byte[]{8, 9}, peeked.quickPoll(2));
    }

    /**
     * Sleeps 5 ms and then returns the amount unchanged. An interrupt is rethrown as an unchecked
     * exception.
     */
    private static int pausedAfter(int amount) {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return amount;
    }

    private static void takesTheOneQueuedByteOnceWhenTwoThreadsPoll(final ByteQueueInterface queue) throws Exception {
        final AtomicInteger polled = new AtomicInteger();
        Runnable poller = () -> {
            try {
                queue.poll();
                polled.incrementAndGet();
            } catch (NotEnoughBytesException empty) {
            }
        };
        for (int round = 1; round <= 10; round++) {
            queue.add(round);
            Thread first = new Thread(poller);
            Thread second = new Thread(poller);
            first.start();
            second.start();
            first.join();
            second.join();
            // Each round adds exactly one successful poll, so the counter equals the round number.
            assertEquals(round, polled.get());
        }
        assertEquals(0, queue.amountInQueue());
    }

    @Test
    public void twoThreadsPollingTheOneQueuedByteTakeItOnce() throws Exception {
        // A pause after each size check lets the other thread check before the first one reads.
        takesTheOneQueuedByteOnceWhenTwoThreadsPoll(new ByteQueue() {
            @Override
            public int amountInQueue() {
                return pausedAfter(super.amountInQueue());
            }
        });
        takesTheOneQueuedByteOnceWhenTwoThreadsPoll(new BufferedByteQueue() {
            @Override
            public int amountInQueue() {
                return pausedAfter(super.amountInQueue());
            }
        });
    }

    @Test
    public void bufferedQueuesWriteToAndReadFromChannels() throws Exception {
        Pipe pipe = Pipe.open();
        // With a non-blocking source, a read returns instead of waiting when the pipe is empty.
        pipe.source().configureBlocking(false);
        byte[] data = new byte[600];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        BufferedByteQueue out = new BufferedByteQueue(8);
        out.addBytes(data);
        assertEquals(600, out.writeToChannel(pipe.sink()));
        assertEquals(0, out.amountInQueue());

        BufferedByteQueue in = new BufferedByteQueue(16);
        // A single read may deliver fewer bytes, so the loop repeats until all 600 bytes have
        // arrived.
        while (in.amountInQueue() < data.length) {
            in.readFromChannel(pipe.source());
        }
        byte[] read = new byte[data.length];
        in.poll(read, 0, read.length);
        assertArrayEquals(data, read);
        pipe.sink().close();
        // Once the sink is closed and all data is drained, the read reports end of stream as -1.
        assertEquals(-1, in.readFromChannel(pipe.source()));
    }
}
