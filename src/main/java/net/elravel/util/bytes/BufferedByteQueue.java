/*
 * Keeps a first-in, first-out byte queue in an NIO ByteBuffer, heap or direct, tracking its ends
 * with the inherited readOffset and writeOffset rather than the buffer's own position and limit.
 * Each write first ensures capacity, then prepareWrite puts position at writeOffset and the new
 * position is saved back; each read puts position at readOffset and advances it. Position and
 * limit are set again before each use, so their values between calls carry no meaning. Public
 * methods lock on the queue itself, so writes, reads and channel transfers from different threads
 * run one at a time.
 */
package net.elravel.util.bytes;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import net.elravel.blitzio.nio.NotEnoughBytesException;

public class BufferedByteQueue extends AbstractByteQueue {

    public final boolean useDirectBuffer;
    /**
     * When set, moving data to the front copies the unread bytes out through a temporary array
     * instead of calling ByteBuffer.compact.
     */
    public boolean disableCompact;

    protected ByteBuffer theBuffer;

    public BufferedByteQueue() {
        this(DEFAULT_BUFFER_SIZE, false);
    }

    public BufferedByteQueue(boolean useDirectBuffer) {
        this(DEFAULT_BUFFER_SIZE, useDirectBuffer);
    }

    public BufferedByteQueue(int startSize) {
        this(startSize, false);
    }

    public BufferedByteQueue(int startSize, boolean useDirectBuffer) {

        this.useDirectBuffer = useDirectBuffer;

        if (useDirectBuffer) {
            theBuffer = ByteBuffer.allocateDirect(startSize);
        } else {
            theBuffer = ByteBuffer.allocate(startSize);
        }
    }


    /**  Add data to the buffer */
    public void add(int b) {
        synchronized (this){
            // insureHoldCapacity may slide the data or swap in a larger buffer, so it must run
            // before prepareWrite sets the position.
            insureHoldCapacity(1);
            prepareWrite();
            theBuffer.put((byte) b);
            writeOffset = theBuffer.position();
        }
    }

    /** Adds bytes to the buffer */
    public void addBytes(byte[] b, int offset, int len) {
        synchronized (this){
            insureHoldCapacity(len);
            prepareWrite();
            theBuffer.put(b, offset, len);
            writeOffset = theBuffer.position();
        }
    }

    public void addBytes(byte[] b) {
        synchronized (this){
            insureHoldCapacity(b.length);
            prepareWrite();
            theBuffer.put(b);
            writeOffset = theBuffer.position();
        }
    }

    /** Shifts everything back into the start position due to the size growing larger */
    @Override
    protected void moveDataToBeginning(int newSize) {

        // An unchanged size means there is enough room once already-read bytes are dropped, so the
        // data slides to index 0 inside this same buffer.
        if (newSize == theBuffer.capacity()) {

           // Position and limit now bound exactly the unread bytes, so compact moves just those to
           // the front and leaves position right after them.
           theBuffer.position(readOffset);
           theBuffer.limit(writeOffset);

            if (!disableCompact) {
                theBuffer.compact();
            } else {
                theBuffer.position(readOffset);

                byte[] rem = new byte[writeOffset - readOffset];
                theBuffer.get(rem);

                theBuffer.clear();
                theBuffer.put(rem);
            }

            readOffset = 0;
            // After either path position equals the unread count, so offsets 300 and 400 become 0
            // and 100.
            writeOffset = theBuffer.position();

        } else {

            // Otherwise the unread bytes are copied into a new buffer of newSize, and bytes before
            // readOffset are dropped.
            theBuffer.position(readOffset);
            byte[] rem = new byte[writeOffset - readOffset];
            theBuffer.get(rem);

            if (useDirectBuffer) {
                theBuffer = ByteBuffer.allocateDirect(newSize);
            } else {
                theBuffer = ByteBuffer.allocate(newSize);
            }

            theBuffer.put(rem);

            readOffset = 0;
            writeOffset = theBuffer.position();
        }
    }    

    public int amountInQueue() {
        synchronized (this){
            return writeOffset - readOffset;
        }
    }

    protected void prepareWrite() {
        // Limit is widened back to capacity because writeToChannel narrows it to writeOffset.
        theBuffer.limit(theBuffer.capacity());
        theBuffer.position(writeOffset);
    }

    protected void prepareRead() {
        
        theBuffer.position(readOffset);
        
    }

    public int currentBufferSize() {
        return theBuffer.capacity();
    }



    public synchronized byte poll() throws NotEnoughBytesException {
        if ( amountInQueue() < 1 ) { throw new NotEnoughBytesException();  }
        synchronized (this){

            prepareRead();

            // position already equals readOffset here, so this advances readOffset by one before
            // get returns that byte.
            readOffset = theBuffer.position() + 1;
            return theBuffer.get();
        }
    }

    public byte peek() throws NotEnoughBytesException {
        synchronized (this){
            return peek(0);
        }
    }

    public synchronized byte peek(int offset) throws NotEnoughBytesException {
        if ( amountInQueue() < offset + 1 ) {
            throw new NotEnoughBytesException();
        }

        synchronized (this){
            // The original position is restored so peeking moves nothing; offset 0 is the byte
            // poll would return next.
            int ogPosition = theBuffer.position();
            theBuffer.position(readOffset + offset);
            byte retVal = theBuffer.get();
            theBuffer.position(ogPosition);

            return retVal;
        }
    }


    public synchronized void poll(byte[] array, int offset, int len) throws NotEnoughBytesException {
        if ( amountInQueue() < len ) { throw new NotEnoughBytesException();  }
        synchronized (this){
            prepareRead();
            theBuffer.get(array, offset, len);
            readOffset += len;
        }
    }


    public int readFromChannel(ReadableByteChannel readableByteChannel) throws IOException {
        synchronized (this){
            prepareWrite();
            // Grows or slides the data only when nothing is free after writeOffset, asking for
            // DEFAULT_BUFFER_WAIT_SIZE bytes; the channel then fills at most the space between
            // position and capacity.
            if ( writeOffset == theBuffer.capacity()) {
                insureHoldCapacity(DEFAULT_BUFFER_WAIT_SIZE);
            }
            int read = readableByteChannel.read(theBuffer);
            // read is -1 at end of stream
            if (read > 0) {
                // Only a positive count moves writeOffset; 0 and -1 go back to the caller
                // unchanged.
                writeOffset += read;
            }
            return read;
        }
    }

    public int writeToChannel(WritableByteChannel writableByteChannel) throws IOException {
        synchronized (this){
            prepareRead();
            // Limit at writeOffset keeps the channel from sending past the queued data; a partial
            // write advances readOffset only by the count written.
            theBuffer.limit(writeOffset);

            int written = writableByteChannel.write(theBuffer);

            readOffset += written;
            return written;
        }
    }

}
