package net.elravel.util.bytes;

/**
 * Queued bytes occupy [readOffset, writeOffset). Equal offsets mean the queue is empty.
 */
public abstract class AbstractByteQueue implements ByteQueueInterface {

    protected int readOffset = 0;
    protected int writeOffset = 0;        

    protected abstract void moveDataToBeginning(int newQueueSize);

    public boolean isEmpty() {
        return writeOffset == readOffset;
    }

    /** Makes sure that the buffer contains enough space for the desiredSpace */
    protected void insureHoldCapacity(int desiredSpace) {

        // Example: capacity 1024, with bytes queued at 900..1000 and 50 requested, gives
        // desiredCapacity 150. Only 24 bytes are free at the end, but 924 are free at both ends
        // together, so the data is shifted and not grown.
        int desiredCapacity = desiredSpace + amountInQueue();
        synchronized (this){

            int currentSize = currentBufferSize();

            // An empty queue is rewound without copying, so the whole buffer is free at the end.
            if (isEmpty()) {
                readOffset = 0;
                writeOffset = 0;
            }

            int availableEnd = currentSize - writeOffset;
            int availableStart = readOffset;

            /** return if the ending capacity is greater than what we want */
            if (availableEnd >= desiredCapacity) {
                return;
            }

            /** Shift everything back to the beginning */
            if (availableEnd + availableStart >= desiredCapacity) {
                moveDataToBeginning(currentSize);
                return;
            }

            /** Create a bigger buffer */
            int newSize = currentSize + (desiredCapacity - (availableEnd + availableStart));
            moveDataToBeginning(newSize);
        }
    }

    
}
