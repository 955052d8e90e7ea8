package net.elravel.util.bytes;

import net.elravel.blitzio.nio.NotEnoughBytesException;

/**
 * Queued bytes occupy byteBuffer[readOffset, writeOffset).
 */
public class ByteQueue extends AbstractByteQueue {

    protected byte[] byteBuffer;

    public ByteQueue() {
        this(DEFAULT_BUFFER_SIZE);
    }

    /** Gets a new buffer of the specified size */
    public ByteQueue(int startSize) {
        byteBuffer = new byte[startSize];
    }

    /**  Add data to the buffer */
    public void add(int b) {
        synchronized (this){
            insureHoldCapacity(1);
            // insureHoldCapacity runs first so that the slot at writeOffset exists.
            byteBuffer[writeOffset++] = (byte) b;
        }
    }

    /** Adds bytes to the buffer */
    public void addBytes(byte[] b, int offset, int len) {
        synchronized (this){
            insureHoldCapacity(len);
            // After insureHoldCapacity, at least len bytes are free after writeOffset.
            System.arraycopy(b, offset, byteBuffer, writeOffset, len);
            writeOffset += len;
        }
    }

    public void addBytes(byte[] b) {
        addBytes(b, 0, b.length);
    }

    /** Shifts everything back into the start position due to the size growing larger */
    @Override
    protected void moveDataToBeginning(int newSize)  {
        // A new array is always allocated, even when newSize equals the current length. Example:
        // readOffset 900, writeOffset 1000 and newSize 1024 put the 100 bytes at 0..99, with
        // writeOffset 100.
        byte[] copy = new byte[newSize];
        /** Copy to the beginning of the new buffer */
        System.arraycopy(byteBuffer, readOffset, copy, 0, writeOffset - readOffset);
        byteBuffer = copy;          
        writeOffset -= readOffset;
        readOffset = 0;
    }    

    public int amountInQueue() {
        synchronized (this){
            return writeOffset - readOffset;
        }
    }

    public int currentBufferSize() {
        return byteBuffer.length;
    }


    /** Reads only a single byte from the front of the buffer*/
    public synchronized byte poll() throws NotEnoughBytesException {

        if ( amountInQueue() < 1 ) { throw new NotEnoughBytesException(); }
        synchronized (this){

            // Only readOffset advances. The byte stays in the array until a shift overwrites it.
            return byteBuffer[readOffset++];
        }
        
    }

    public byte peek() throws NotEnoughBytesException {
        synchronized (this){
            return peek(0);
        }

    }

    /** Returns the byte at the specified offset */
    public synchronized byte peek(int offset) throws NotEnoughBytesException {
        if ( amountInQueue() < offset + 1 ) {
            throw new NotEnoughBytesException();
        }
        synchronized (this){

            // offset is counted from readOffset, so peek(0) is the byte that poll would return
            // next.
            return byteBuffer[readOffset + offset];
        }
    }

    public void poll(byte[] array) throws NotEnoughBytesException {
        poll(array, 0 , array.length);
    }


    public synchronized void poll(byte[] array, int offset, int len) throws NotEnoughBytesException {
        // The check comes before any copy, so on failure nothing is consumed.
        if ( amountInQueue() < len ) {
            throw new NotEnoughBytesException();
        }
        synchronized (this){
            System.arraycopy(byteBuffer, readOffset, array, offset, len);
            readOffset += len;
        }

    }

    /** Peeks at the data without changing the location of where the data is read from */
    public void peek(byte[] array) throws NotEnoughBytesException {
        peek(array, 0, array.length);
    }


    public synchronized void peek(byte[] array, int offset, int len) throws NotEnoughBytesException {
        if ( amountInQueue() < len ) {
            throw new NotEnoughBytesException();
        }
        synchronized (this){
            // Same copy as poll, but readOffset is left unchanged.
            System.arraycopy(byteBuffer, readOffset, array, offset, len);
        }
    }

    /**
     * A length of 0 returns an empty array.
     */
    public byte[] quickPeek(int length)  throws NotEnoughBytesException {
        byte[] array = new byte[length];
        peek(array);
        return array;
    }

    public byte[] quickPoll(int length)  throws NotEnoughBytesException {
        byte[] array = new byte[length];
        poll(array);
        return array;
    }

}
