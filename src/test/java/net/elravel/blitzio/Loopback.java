/*
 * Joins a client and a server stream over loopback with one NioLife that both listens on a free
 * port and dials it. The constructor's order matters: the port is added before the life thread
 * starts, and the server stream is taken only after the life reports a new client. await polls a
 * condition until it holds and fails the test after ten seconds, and close shuts the life down for
 * both ends.
 */
package net.elravel.blitzio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.elravel.blitzio.nio.NioLife;

/**
 * A client and a server stream joined over loopback by one started NioLife, and the waits the
 * transport tests share.
 */
public class Loopback {

    public final NioLife life = new NioLife();
    public final BlitzStream client;
    public final BlitzStream server;

    public Loopback() throws Exception {
        int port = freePort();
        life.addPort(port);
        life.startLifeThread();
        // The cast throws ClassCastException when connect returned the failure string instead of a
        // stream.
        client = (BlitzStream) connect(life, port);
        await(life::newClientsAvailable);
        server = life.getNextClientStream();
    }

    public void close() {
        life.shutDownLife();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Connects and returns what the StreamHandler received: the stream, or "host:port" on failure. */
    public static Object connect(BlitzServerLife life, int port) throws InterruptedException {
        // The handler's callbacks pass their result to this thread through the queue, and poll
        // waits on it for up to ten seconds.
        final BlockingQueue<Object> result = new LinkedBlockingQueue<Object>();
        life.connect("localhost", port, 5000, new StreamHandler() {
            @Override
            public void handle(BlitzStream stream) {
                result.add(stream);
            }

            @Override
            public void handleFailure(String message, int amountFailed) {
                result.add(message + ":" + amountFailed);
            }
        });
        Object received = result.poll(10, TimeUnit.SECONDS);
        assertNotNull(received);
        return received;
    }
}
