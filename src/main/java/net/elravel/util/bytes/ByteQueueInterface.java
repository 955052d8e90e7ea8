package net.elravel.util.bytes;

import net.elravel.blitzio.nio.NotEnoughBytesException;

public interface ByteQueueInterface {

    /**
     * This is the start capacity used by the no-argument constructors.
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024;
    /**
     * BufferedByteQueue makes at least this many bytes free before a channel read when its write
     * offset is at capacity.
     */
    public static final int DEFAULT_BUFFER_WAIT_SIZE = 256;

    /**  Add data to the buffer */
    void add(int b);

    /** Adds bytes to the buffer */
    void addBytes(byte[] b, int offset, int len);
    void addBytes(byte[] b);
    int amountInQueue();

    boolean isEmpty();

    int currentBufferSize();

    /** Reads a single byte from the front of the buffer*/
    byte poll() throws NotEnoughBytesException;
    byte peek() throws NotEnoughBytesException;

    byte peek(int offset) throws NotEnoughBytesException;


    /**
     * The shown implementations throw NotEnoughBytesException when fewer than len bytes are
     * queued, before consuming any.
     */
    void poll(byte[] array, int offset, int len) throws NotEnoughBytesException;

}
