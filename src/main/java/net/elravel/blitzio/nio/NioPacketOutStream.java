/*
 * Queues outgoing packets and turns them into one send buffer. createNewPacket finalizes the
 * previous open packet, queues the new one and tells the watchers. writePackets then drains up to
 * maxPacketsBuffered finalized packets into bufferData and signals the helper. The buffer stays
 * pending, blocking further writePackets calls, until resetBuffer clears it after the caller has
 * sent it. setBuffer can also inject bytes directly.
 */
package net.elravel.blitzio.nio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import net.elravel.blitzio.OutgoingPacket;
import net.elravel.blitzio.Packet;
import net.elravel.blitzio.PacketOutStream;
import net.elravel.blitzio.StreamWatcher;
import net.elravel.encryption.KeyGenerator;
import net.elravel.util.bytes.ByteQueue;

public class NioPacketOutStream extends NioPacketStream implements PacketOutStream {

    private final ArrayList<StreamWatcher> streamWatchers = new ArrayList<StreamWatcher>();

    private final LinkedList<OutgoingPacket> packets;

    private OutgoingPacket lastCreatedPacket = null;
    /**
     * While true, writePackets refuses to build a new buffer, so unsent bytes are never
     * overwritten.
     */
    private boolean bufferNeedsWrite = false;
    private byte[] bufferData = null;
    /**
     * 0 means no limit per writePackets call.
     */
    private int maxPacketsBuffered = 0;

     public NioPacketOutStream(KeyGenerator repeatKeys) {
         this(repeatKeys, null);
    }

     public NioPacketOutStream(KeyGenerator repeatKeys, NioBlitzStreamConfig streamData) {
           packets = new LinkedList<OutgoingPacket>();
           this.streamCryption = repeatKeys;
          this.streamData = streamData;
    }

    public OutgoingPacket createNewPacket(final int packetID, final Packet.PacketSizeType type) {
        // Only the newest packet stays open for writing; starting another one seals the previous
        // one.
        if(getCreatedLastPacket() != null && lastCreatedPacket.isFinalized() == false) {
               getCreatedLastPacket().finalizePacket();
           }
        OutgoingPacket packet = new OutgoingPacket(packetID, type, streamCryption);
        packets.add(packet);
        lastCreatedPacket = packet;
        for(StreamWatcher watcher : streamWatchers)
              watcher.setLastPacket(getCreatedLastPacket());

         return packet;
    }

    /**
     * -1, -2, -4, -5 and -6 map to variable sizes; any other value, or an ID outside the table,
     * gives Fixed.
     */
    @Override
    public OutgoingPacket createNewPacket(final int packetID) {
        Packet.PacketSizeType packetSizeType = Packet.PacketSizeType.Fixed;
        try {
            final int size = this.packetSizes[packetID];
            if(size == Packet.BYTE_SIZED)
                 packetSizeType = Packet.PacketSizeType.VariableByte;

            if(size == Packet.SHORT_SIZED)
                   packetSizeType = Packet.PacketSizeType.VariableShort;

            if(size == Packet.DWORD_SIZED)
                 packetSizeType = Packet.PacketSizeType.VariableDWord;

            if(size == Packet.QWORD_SIZED)
                 packetSizeType = Packet.PacketSizeType.VariableQWord;

            if(size == -6)
                 packetSizeType = Packet.PacketSizeType.VariableShortFlag;
           } catch (Exception e) {
           }

      return this.createNewPacket(packetID, packetSizeType);
  }

    @Override
    public OutgoingPacket createRawData(final int size) {
        // The size is passed in the packet-ID argument of OutgoingPacket, paired with the RawData
        // type.
        return this.createNewPacket(size, Packet.PacketSizeType.RawData);
    }

      @Override
       public OutgoingPacket createRawData() {
        return this.createNewPacket(OutgoingPacket.VARIABLE_SHORT_MAX_SIZE, Packet.PacketSizeType.RawData);
    }

      @Override
     public OutgoingPacket getLastCreatedPacket() {
         return getCreatedLastPacket();
     }

    @Override
       public OutgoingPacket.PacketWriteResponses writePackets() {
        if(this.packets.isEmpty())
              return OutgoingPacket.PacketWriteResponses.NotNeeded;

        if(bufferNeedsWrite)
              return OutgoingPacket.PacketWriteResponses.PreviousStillPending;

            int packetCount = 0;
           boolean reachedEnd = false;
           int newBufferSize = 0;
           Iterator<OutgoingPacket> iterator = this.packets.iterator();
           // Size the buffer for the packets that will be written
           while(iterator.hasNext() && !reachedEnd) {
              // Sums each packet's bufferOffset to presize the queue, stopping at the same limit
              // as the drain loop below.
              newBufferSize += iterator.next().bufferOffset;
                  packetCount++;
               // For example, with a limit of 2 and five queued packets, both loops stop after
               // two, and three remain for the next call.
               if(maxPacketsBuffered != 0 && packetCount >= maxPacketsBuffered)
                reachedEnd = true;
           }

           packetCount = 0;

              final ByteQueue buffer = new ByteQueue(newBufferSize);
          reachedEnd = false;
         while(!this.packets.isEmpty() && !reachedEnd) {
               final OutgoingPacket packet = packets.poll();
              if(packet.isFinalized() == false)
                 packet.finalizePacket();
               // Only packets that report finalized after finalizePacket are written and counted
               // toward the limit.
               if(packet.isFinalized()) {
                debug("Writing packet ID: " + packet.packetId);
                  buffer.addBytes(packet.toByteArray());
                   packetCount++;

                  for(StreamWatcher watcher : this.streamWatchers)
                   watcher.packetSent(packet);

                      if(maxPacketsBuffered != 0 && packetCount >= maxPacketsBuffered)
                       reachedEnd = true;
                 }
           }

          try {
            int amountInQueue = buffer.amountInQueue();
             bufferData = new byte[amountInQueue];
            buffer.poll(bufferData, 0, amountInQueue);
            bufferNeedsWrite = true;
           // Netty streams have no config, so they skip this call and write the buffer themselves.
           if(streamData != null)
                streamData.streamHelper.writeNeeded(streamData.parentStream);
        } catch (Exception e) {
            // Any failure while copying the buffer is reported as a response instead of being
            // thrown.
            return OutgoingPacket.PacketWriteResponses.Exception;
          }

           return OutgoingPacket.PacketWriteResponses.Requested;
    }

     @Override
     public void setMaximumPacketsWritten(final int amount) {
        this.maxPacketsBuffered = amount;
       }

      @Override
    public boolean bufferWriteNeeded() {
         return bufferNeedsWrite;
     }

    @Override
    public byte[] getBufferData() {
         return bufferData;
      }

    @Override
    public void resetBuffer() {
        bufferNeedsWrite = false;
          bufferData = null;
     }

    @Override
       public void setBuffer(byte[] buffer) {
        // Marks the given bytes as pending, so writePackets returns PreviousStillPending until
        // resetBuffer runs.
        this.bufferData = buffer;
           this.bufferNeedsWrite = true;
      }

    @Override
    public void addStreamWatcher(StreamWatcher streamWatcher) {
        this.streamWatchers.add(streamWatcher);
      }

    public boolean packetsInQueue() {
          return this.packets.size() > 0;
       }

    public OutgoingPacket getCreatedLastPacket() {
           return this.lastCreatedPacket;
    }
}
