/*
 * Runs every socket on one selector thread. startLifeThread opens the selector, binds the ports
 * added so far and starts run, which loops until shutDownLife clears running: each round waits up
 * to 100 ms, runs tasks other threads queued through runOnSelector, dispatches ready keys to
 * accept, finishConnect, read and write, and fails connects past their deadline. A key carries a
 * PendingConnect while connecting and the NioBlitzStream afterwards. connect, writeNeeded and
 * updateNeeded reach the selector only through runOnSelector and need startLifeThread to have run
 * first, since selector is null until then.
 */
package net.elravel.blitzio.nio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.elravel.blitzio.BlitzServerLife;
import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.StreamHandler;
import net.elravel.util.bytes.BufferedByteQueue;

/**
 * Plain NIO counterpart of NettyLife: one selector thread accepts, connects, reads and writes every
 * channel. Work asked for from other threads is queued and run on that thread.
 */
public class NioLife implements Runnable, BlitzServerLife, NioBlitzStreamHelper {

    private static final Logger LOGGER = Logger.getLogger(NioLife.class.getName());

    /**
     * Filled on the selector thread by accept and drained by other threads, hence the concurrent
     * queue.
     */
    protected final Queue<NioBlitzStream> newClientQueue;
    private final ArrayList<Integer> ports;
    private final ArrayList<ServerSocketChannel> channels;
    /**
     * Any thread may add; only the selector loop polls and runs them.
     */
    private final Queue<Runnable> tasks;

    private Selector selector;
    /**
     * Written by shutDownLife on another thread and read by the loop, so volatile.
     */
    private volatile boolean running;

    public NioLife() {
        this.newClientQueue = new ConcurrentLinkedQueue<NioBlitzStream>();
        this.ports = new ArrayList<Integer>();
        this.channels = new ArrayList<ServerSocketChannel>();
        this.tasks = new ConcurrentLinkedQueue<Runnable>();
    }

    /**
     * A connect still waiting for its channel; it rides on the selection key until then.
     */
    private static class PendingConnect {
        final NioBlitzStream stream;
        final String host;
        final int port;
        /**
         * Milliseconds on the System.currentTimeMillis clock, or Long.MAX_VALUE when no timeout
         * was given.
         */
        final long deadline;
        final StreamHandler handler;

        PendingConnect(NioBlitzStream stream, String host, int port, long deadline, StreamHandler handler) {
            this.stream = stream;
            this.host = host;
            this.port = port;
            this.deadline = deadline;
            this.handler = handler;
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                // The 100 ms limit keeps the deadline scan running when no events come, so a 5000
                // ms connect timeout is noticed between 5000 and about 5100 ms after registration.
                selector.select(100);
                Runnable task;
                while ((task = tasks.poll()) != null)
                    task.run();

                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    // The selector never clears its selected set itself; without this remove the
                    // key would be handled again next round.
                    keys.remove();
                    // A task run just above, such as updateNeeded, may have cancelled the key
                    // after select picked it.
                    if (!key.isValid())
                        continue;
                    if (key.isAcceptable())
                        accept((ServerSocketChannel) key.channel());
                    else if (key.isConnectable())
                        finishConnect(key);
                    else {
                        if (key.isReadable())
                            read(key);
                        // Checked again because read closes the channel at end of stream.
                        if (key.isValid() && key.isWritable())
                            write(key);
                    }
                }

                // Only keys still carrying a PendingConnect are checked; finishConnect swaps the
                // attachment for the stream once connected.
                for (SelectionKey key : selector.keys()) {
                    if (key.attachment() instanceof PendingConnect && System.currentTimeMillis() > ((PendingConnect) key.attachment()).deadline)
                        connectFailed(key);
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Selector loop failed.", e);
            }
        }
        // Every registered channel, server channels included, is closed here, which is how
        // shutDownLife ends the connections.
        for (SelectionKey key : selector.keys())
            closeChannel(key);
        try {
            selector.close();
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "Selector did not close.", e);
        }
    }

    /**
     * read casts byteInQueue to BufferedByteQueue, so every stream this life reads from must be
     * built here.
     */
    private NioBlitzStream newStream(SocketChannel channel) {
        NioBlitzStream stream = new NioBlitzStream(channel, this);
        stream.getInStream().byteInQueue = new BufferedByteQueue();
        return stream;
    }

    private void accept(ServerSocketChannel server) throws IOException {
        SocketChannel channel = server.accept();
        // A non-blocking accept returns null when no connection is waiting.
        if (channel == null)
            return;
        channel.configureBlocking(false);
        NioBlitzStream stream = newStream(channel);
        // The local port of the accepted socket, the port the peer connected to; LifeTestBase
        // checks it against the bound port.
        stream.setServerPort(channel.socket().getLocalPort());
        // Read interest only at first; writeNeeded adds write interest when there is output.
        channel.register(selector, SelectionKey.OP_READ, stream);
        newClientQueue.add(stream);
    }

    private void finishConnect(SelectionKey key) {
        PendingConnect pending = (PendingConnect) key.attachment();
        try {
            pending.stream.getSocketChannel().finishConnect();
        } catch (IOException e) {
            connectFailed(key);
            return;
        }
        // On success the attachment becomes the stream, so read and write can cast it and the
        // deadline scan skips it; the handler is then called on this thread.
        pending.stream.isConnecting = false;
        pending.stream.socketInetAddress = pending.stream.getSocketChannel().socket().getInetAddress();
        key.attach(pending.stream);
        key.interestOps(SelectionKey.OP_READ);
        pending.handler.handle(pending.stream);
    }

    private void connectFailed(SelectionKey key) {
        PendingConnect pending = (PendingConnect) key.attachment();
        pending.stream.isConnecting = false;
        closeChannel(key);
        // Host and port go in as the failure's two arguments; LoginEcho prints them as host:port.
        pending.handler.handleFailure(pending.host, pending.port);
    }

    /**
     * End of stream marks the stream closed and closes its channel.
     */
    private void read(SelectionKey key) {
        NioBlitzStream stream = (NioBlitzStream) key.attachment();
        int read;
        try {
            // Only moves bytes into the in stream's queue; callers such as talk and the tests
            // drive readPackets or getNextPacket themselves.
            read = ((BufferedByteQueue) stream.getInStream().byteInQueue).readFromChannel(stream.getSocketChannel());
        } catch (IOException e) {
            // An I/O error counts as end of stream.
            read = -1;
        }
        if (read == -1) {
            stream.setClosed();
            closeChannel(key);
        }
    }

    /**
     * Writes what the channel takes of the out stream's buffer; the rest stays as the buffer. Once
     * all of it is written the buffer is reset, and a close asked for meanwhile is carried out.
     */
    private void write(SelectionKey key) {
        NioBlitzStream stream = (NioBlitzStream) key.attachment();
        NioPacketOutStream out = stream.getOutStream();
        if (out.bufferWriteNeeded()) {
            // writeToChannel may take only part of the copy: from an 8,388,608-byte buffer of
            // which the channel takes 200,000 bytes, rest holds 8,188,608 bytes, becomes the new
            // buffer, and write interest stays on so the next writable round carries on.
            BufferedByteQueue pending = new BufferedByteQueue(out.getBufferData().length);
            pending.addBytes(out.getBufferData());
            try {
                pending.writeToChannel(stream.getSocketChannel());
                if (!pending.isEmpty()) {
                    byte[] rest = new byte[pending.amountInQueue()];
                    pending.poll(rest, 0, rest.length);
                    out.setBuffer(rest);
                    return;
                }
            } catch (Exception e) {
                stream.setClosed();
                closeChannel(key);
                return;
            }
            out.resetBuffer();
        }
        // Dropping write interest once nothing is left stops the selector reporting the idle
        // channel as writable every round.
        key.interestOps(SelectionKey.OP_READ);
        if (stream.manuallyClosed())
            closeChannel(key);
    }

    private void closeChannel(SelectionKey key) {
        // The key is cancelled either way, so a failed close is only logged at FINE.
        key.cancel();
        try {
            key.channel().close();
        } catch (IOException e) {
            LOGGER.log(Level.FINE, "Channel did not close.", e);
        }
    }

    private void runOnSelector(Runnable task) {
        tasks.add(task);
        // Wakes a blocking select so the task runs now rather than after up to 100 ms; selector
        // must already be open.
        selector.wakeup();
    }

    @Override
    public void writeNeeded(final NioBlitzStream stream) {
        runOnSelector(new Runnable() {
            @Override
            public void run() {
                SelectionKey key = stream.getSocketChannel().keyFor(selector);
                // With no valid key the request is dropped and the buffer stays unsent.
                if (key != null && key.isValid())
                    key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
            }
        });
    }

    /**
     * Called by close(): the channel is closed at once unless a buffer is still being written, in
     * which case write closes it afterwards.
     */
    @Override
    public void updateNeeded(final NioBlitzStream stream) {
        runOnSelector(new Runnable() {
            @Override
            public void run() {
                SelectionKey key = stream.getSocketChannel().keyFor(selector);
                if (stream.manuallyClosed() && !stream.getOutStream().bufferWriteNeeded() && key != null)
                    closeChannel(key);
            }
        });
    }

    @Override
    public boolean newClientsAvailable() {
        // peek leaves the stream queued for getNextClientStream.
        return newClientQueue.peek() != null;
    }

    @Override
    public BlitzStream getNextClientStream() {
        return newClientQueue.poll();
    }

    @Override
    public void addPort(int port) {
        ports.add(port);
    }

    @Override
    public List<Integer> getPorts() {
        // A read-only view, so later addPort calls show through it.
        return Collections.unmodifiableList(ports);
    }

    @Override
    public void startLifeThread() {
        startLifeThread(true);
    }

    /**
     * Only ports added before this call are bound.
     */
    @Override
    public void startLifeThread(boolean daemon) {
        try {
            // Any IOException, such as a port already in use, is rethrown before running is set,
            // so no thread is started.
            selector = Selector.open();
            for (int port : ports) {
                ServerSocketChannel channel = ServerSocketChannel.open();
                channel.configureBlocking(false);
                channel.socket().bind(new InetSocketAddress(port));
                channel.register(selector, SelectionKey.OP_ACCEPT);
                channels.add(channel);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        running = true;
        Thread thread = new Thread(this, "NioLife");
        thread.setDaemon(daemon);
        thread.start();
    }

    /**
     * A timeout of 0 or less waits for the connect without limit.
     */
    @Override
    public void connect(final String host, final int port, final long timeoutMillis, final StreamHandler handler) {
        runOnSelector(new Runnable() {
            @Override
            public void run() {
                SelectionKey key = null;
                try {
                    SocketChannel channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    NioBlitzStream stream = newStream(channel);
                    stream.isConnecting = true;
                    // A timeout of 5000 at time t gives the deadline t + 5000.
                    long deadline = timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : Long.MAX_VALUE;
                    key = channel.register(selector, SelectionKey.OP_CONNECT, new PendingConnect(stream, host, port, deadline, handler));
                    // A non-blocking connect can finish at once; then the key is completed here
                    // instead of waiting for OP_CONNECT.
                    if (channel.connect(new InetSocketAddress(host, port)))
                        finishConnect(key);
                } catch (Exception e) {
                    // A registered channel goes through connectFailed, which closes it and
                    // reports; otherwise the handler is told directly.
                    if (key != null)
                        connectFailed(key);
                    else
                        handler.handleFailure(host, port);
                }
            }
        });
    }

    @Override
    public void shutDownLife() {
        // Closes the bound server channels and ends the selector loop, which closes every other
        // channel.
        for (ServerSocketChannel channel : channels) {
            try {
                channel.close();
            } catch (IOException e) {
                LOGGER.log(Level.FINE, "Server channel did not close.", e);
            }
        }
        // Cleared after the server channels close; the wakeup lets the loop see it without waiting
        // out select's 100 ms.
        running = false;
        selector.wakeup();
    }

    @Override
    public void parseArguments(String[] arguments) {
    }
}
