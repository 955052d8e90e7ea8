/*
 * Parses incoming bytes from byteInQueue into packets. The first byte is the ID, which is
 * unscrambled by a key when a key generator is set. The ID then looks up the size rule in
 * packetSizes: fixed, or a length header of one, two (in either byte order), four or eight bytes.
 * Bytes are taken from the queue only once a whole packet is present, so a partial packet returns
 * null and is retried intact on a later call. A pending SpecialReadRequest replaces the ID lookup
 * with its own length and receives the packet itself.
 */
package net.elravel.blitzio.nio;

import net.elravel.blitzio.Packet;
import net.elravel.blitzio.RawPacket;
import net.elravel.blitzio.SpecialReadRequest;
import net.elravel.encryption.KeyGenerator;
import net.elravel.util.bytes.ByteQueueInterface;

public class NioPacketInStream extends NioPacketStream implements net.elravel.blitzio.PacketInStream {

    protected ByteQueueInterface byteInQueue;

    /**
     * -1 means no key drawn yet. The same key is kept across failed attempts, so a retried ID
     * decodes the same way, and it is cleared only by drawing the next key after a packet is
     * consumed.
     */
    private int currentKey = -1;


    public NioPacketInStream(KeyGenerator repeatKeys, NioBlitzStreamConfig streamData) {
       this.streamCryption = repeatKeys;
       this.streamData = streamData;
    }

    /**
     * Returns true if there is data in the InStream... use when repeatedly attempting to read a packet.
     * Can use while(!bytesAvailable());.
     * <p/>
     * return True if there is data in the InStream.
     */
    @Override
    public boolean bytesAvailable() {
        return byteInQueue.amountInQueue() > 0;
    }

    @Override
    public int amountOfBytesAvailable() {
        return byteInQueue.amountInQueue();
    }

    /**
     * Takes exactly amountToRead bytes as raw data; when the queue holds too few, the exception
     * makes it return null.
     */
    public NioIncomingPacket getRawData(int amountToRead) {
        byte[] data = new byte[amountToRead];
        try {
            byteInQueue.poll(data, 0, amountToRead);
            NioIncomingPacket inPacket = new NioIncomingPacket(streamCryption);
            inPacket.isRawData = true;
            inPacket.packetData = data;

            return inPacket;
        } catch (NotEnoughBytesException e) {
            return null;
        }
    }

    public NioIncomingPacket getNextPacket() {
         if (this.bytesAvailable()) {
         int packetSize = 0;
         int packetID = 0;
         int dataOffset = 0;
        try {
            // With a pending special read there is no ID byte, so dataOffset stays 0 and the data
            // starts at the head of the queue.
            if (currentReadRequest != null)
                packetID = -1;
            else {
                packetID = byteInQueue.peek() & 255;
                dataOffset++;
            }

                     if (streamCryption != null) {
                        if (currentKey == -1)
                           currentKey = streamCryption.getNextKey();
                    // The subtraction binds before the mask, so for example raw ID 10 with key 20
                    // gives (10 - 20) & 0xFF = 246.
                    packetID = (((packetID - currentKey & 0xFF)));
                 }

            if(this.currentReadRequest == null)
                packetSize = this.packetSizes[packetID];
            else {
                packetSize = this.currentReadRequest.getPacketLength();
            }

            // Header bytes are only peeked here, not polled, and dataOffset counts them so they
            // can be dropped together with the ID later.
            if(packetSize == Packet.BYTE_SIZED) {
                if (byteInQueue.amountInQueue() < 1)
                   return null;
                packetSize = byteInQueue.peek(1) & 0xFF;
                    dataOffset++;
            } else if(packetSize == Packet.SHORT_SIZED) {
                if (byteInQueue.amountInQueue() < 2)
                   return null;
                byte len1 = byteInQueue.peek(1);
                byte len2 = byteInQueue.peek(2);
                dataOffset += 2;
                // Big-endian: header bytes 0x01 0x02 give 1*256 + 2 = 258, with dataOffset 3, so
                // 261 queued bytes are needed.
                packetSize = ((len1 & 0xFF) << 8) + (len2 & 0xFF);
            } else if(packetSize == -6) {
                if (byteInQueue.amountInQueue() < 2)
                   return null;
                // Little-endian short length
                byte len1 = byteInQueue.peek(1);
                byte len2 = byteInQueue.peek(2);
                dataOffset += 2;
                // The same two bytes 0x01 0x02 give 2*256 + 1 = 513 here.
                packetSize = ((len2 & 0xFF) << 8) + (len1 & 0xFF);
            } else if(packetSize == Packet.UNKNOWN) {
                // With no known size the stream cannot find the next packet boundary, so it drains
                // every queued byte, prints them with guesses about a length byte or short, and
                // advances the key.
                byteInQueue.poll();//Remove packet ID
                byte[] poll = new byte[byteInQueue.amountInQueue()];
                byteInQueue.poll(poll, 0, byteInQueue.amountInQueue());
                System.out.println("Unknown packet size for packet " + packetID + " (Read " + poll.length + " bytes)");
                System.out.println("Read all waiting bytes: ");
                System.out.print("{");
                for(int i = 0; i < poll.length; i++)
                    System.out.print(poll[i] + ",");
                System.out.println("}");
                byte len1 = poll.length > 0 ? poll[0] : 0;
                byte len2 = poll.length > 1 ? poll[1] : 0;
                int len4 = ((len1 & 0xFF) << 8) + (len2 & 0xFF);
                if(poll.length - 1 == len1)
                    System.out.println("First byte matches the read byte size - possibly length byte. Read size: " + len1);
                if(poll.length - 2 == len4)
                    System.out.println("First short matches the read byte size - possibly length short. Read size: " + len4);
                if(streamCryption != null)
                    currentKey = streamCryption.getNextKey();
                return null;
            } else if(packetSize == Packet.DWORD_SIZED) {
                if (byteInQueue.amountInQueue() < 4)
                    return null;
                byte[] poll = new byte[4]; //DWORD length
                for(int i = 0; i < poll.length; i++)
                    poll[i] = byteInQueue.peek(1 + i);
                dataOffset += 4;
                RawPacket rawPacket = new RawPacket(poll);
                // A negative length makes it return null without consuming anything, so the same
                // bytes are read again on the next call.
                packetSize = rawPacket.readDWord();
                if (packetSize < 0)
                    return null;
            } else if(packetSize == Packet.QWORD_SIZED) { //QWORD length
                if (byteInQueue.amountInQueue() < 8)
                    return null;
                byte[] poll = new byte[8];
                for(int i = 0; i < poll.length; i++)
                    poll[i] = byteInQueue.peek(1 + i);
                dataOffset += 8;
                RawPacket rawPacket = new RawPacket(poll);
                long qwordSize = rawPacket.readQWord();
                // Lengths above Integer.MAX_VALUE cannot index an array, so they are treated like
                // negative ones.
                if (qwordSize < 0 || qwordSize > Integer.MAX_VALUE)
                    return null;
                packetSize = (int) qwordSize;
            }
        } catch (NotEnoughBytesException e) {
               return null;
        } catch (ArrayIndexOutOfBoundsException e) {
               return null;
           }

            // This check keeps the all-or-nothing rule: nothing has been polled yet, so a short
            // queue leaves everything in place for the next call.
            if(packetSize < 0 || packetSize > byteInQueue.amountInQueue() - dataOffset)
               return null;

        try {
                for (int i = 0; i < dataOffset; i++)
                       byteInQueue.poll();
                    byte[] data = new byte[packetSize];
                    // This poll cannot fall short after the check above, which is why a failure
                    // here is turned into a RuntimeException.
                    byteInQueue.poll(data, 0, packetSize);
                NioIncomingPacket inPacket = new NioIncomingPacket(streamCryption);
                inPacket.packetId = packetID;
                inPacket.packetLength = packetSize;
                inPacket.packetData = data;

                if(streamCryption != null)
                    currentKey = streamCryption.getNextKey();
               if(this.currentReadRequest == null){
                    return inPacket;

               }

                   inPacket.packetId = -1;

                // The special read consumes the packet, so this call returns null and the request
                // is cleared for normal parsing to resume.
                this.currentReadRequest.processData(inPacket, this.parentStream);

                this.currentReadRequest = null;
                return null;
            } catch (NotEnoughBytesException e) {
               throw new RuntimeException("Packet bytes vanished from holder!");
           }
        }
        return null;
   }

     /**
      * Blocks with no timeout, polling once a second until amount bytes are buffered, the
      * connection closes or the thread is interrupted (the interrupt stays set).
      */
     public void waitForBytes(final int amount) {
        while(this.amountOfBytesAvailable() < amount && (parentStream == null || !parentStream.isConnectionClosed())) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void requestSpecialRead(SpecialReadRequest request) {
        //Attempt to process data
        int amountToRead = request.getPacketLength();
        // When enough bytes are queued, the request is served at once as a packet with ID -1;
        // otherwise the parent class takes it, and getNextPacket serves it later through
        // currentReadRequest.
        if(this.amountOfBytesAvailable() >= amountToRead) {
            try {
                final byte[] byteData = new byte[amountToRead];
                this.byteInQueue.poll(byteData, 0, amountToRead);
               final NioIncomingPacket inPacket = new NioIncomingPacket(streamCryption);
               inPacket.packetId = -1;
               inPacket.packetLength = amountToRead;
               inPacket.packetData = byteData;
                request.processData(inPacket, this.parentStream);
            } catch (NotEnoughBytesException e) {
                throw new RuntimeException(e);
           }
        } else {
            super.requestSpecialRead(request);
        }
    }
}
