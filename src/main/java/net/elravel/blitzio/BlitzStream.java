/*
 * A connection stream with attachments. It gives access to its socket and address, its close
 * state, and a pair of packet in and out streams, and it reads packets through a PacketReader.
 */
package net.elravel.blitzio;

import java.net.InetAddress;
import java.net.Socket;

import net.elravel.util.AttachmentHolder;

public interface BlitzStream extends AttachmentHolder {

    Socket getSocket();

    InetAddress getInetAddress();

    boolean isConnectionClosed();

    void close();

    PacketInStream getInStream();

    PacketOutStream getOutStream();

    void setPacketReader(PacketReader reader);

    void readPackets();

    int getServerPort();

}
