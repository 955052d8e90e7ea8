/*
 * Abstract JUnit tests run for each subclass, which supplies the life through newLife. Before each
 * test a server life is bound to a free loopback port and a separate client life with no ports is
 * started; afterwards both are shut down. Each test connects through the client life, takes the
 * matching stream from the server life through acceptedStream, then checks packet exchange, close
 * handling, shutdown, a failed connect or a special read.
 */
package net.elravel.blitzio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The same server and client jobs, run over each BlitzServerLife on loopback.
 */
public abstract class LifeTestBase {

    protected abstract BlitzServerLife newLife();

    private BlitzServerLife server;
    private BlitzServerLife client;
    private int port;

    @Before
    public void startLives() throws Exception {
        // Chosen and added before startLifeThread, since NioLife binds only ports added before
        // that call.
        port = Loopback.freePort();
        server = newLife();
        server.addPort(port);
        server.startLifeThread();
        // The client life binds nothing; it is only used to connect.
        client = newLife();
        client.startLifeThread();
    }

    @After
    public void stopLives() {
        server.shutDownLife();
        client.shutDownLife();
    }

    /**
     * Returns the connected stream, or on failure the message that
     * connectWhereNothingListensReportsFailure compares with localhost:PORT.
     */
    private Object connect(int toPort) throws InterruptedException {
        return Loopback.connect(client, toPort);
    }

    private BlitzStream acceptedStream() throws InterruptedException {
        Loopback.await(server::newClientsAvailable);
        BlitzStream stream = server.getNextClientStream();
        // The accepted stream must report the listening port as its server port.
        assertEquals(port, stream.getServerPort());
        return stream;
    }

    @Test
    public void serverAndClientExchangeAPacketEachWay() throws Exception {
        BlitzStream clientStream = (BlitzStream) connect(port);
        BlitzStream serverStream = acceptedStream();
        final List<String> received = new ArrayList<String>();
        // One reader serves both streams, so received collects both directions in order; its bind
        // 7 matches the creator's id.
        PacketReader reader = new PacketReader();
        reader.addHandler(new PacketHandler() {
            @Override
            public void handlePacket(IncomingPacket packet, BlitzStream stream) {
                received.add(packet.readStringAGF());
            }

            @Override
            public int[] getBinds() {
                return new int[]{7};
            }
        });
        PacketWriter writer = new PacketWriter();
        writer.add(new PacketCreator() {
            @Override
            public void write(OutgoingPacket packet, Object... args) {
                packet.writeStringAGF((String) args[0]);
            }

            @Override
            public int getId() {
                return 7;
            }
        });
        serverStream.setPacketReader(reader);
        clientStream.setPacketReader(reader);

        writer.write(clientStream.getOutStream(), 7, "ping");
        clientStream.getOutStream().writePackets();
        // The stream is read inside the wait condition, each check handling what has arrived until
        // the handler has added ping.
        Loopback.await(() -> {
            serverStream.readPackets();
            return received.size() == 1;
        });
        writer.write(serverStream.getOutStream(), 7, "pong");
        serverStream.getOutStream().writePackets();
        Loopback.await(() -> {
            clientStream.readPackets();
            return received.size() == 2;
        });

        assertEquals(Arrays.asList("ping", "pong"), received);
    }

    @Test
    public void closeRightAfterALargeWriteWaitsUntilItIsSent() throws Exception {
        BlitzStream clientStream = (BlitzStream) connect(port);
        final BlitzStream serverStream = acceptedStream();
        // 1 << 23 is 8,388,608 bytes from a fixed seed; close follows writePackets at once, so the
        // server gets the whole packet only if the life finishes sending before closing the
        // channel.
        byte[] blob = new byte[1 << 23];
        new java.util.Random(1).nextBytes(blob);
        clientStream.getOutStream().createNewPacket(3).writeBytes(blob, blob.length, 0);
        clientStream.getOutStream().writePackets();
        clientStream.close();

        // A one-element array lets the lambda store the packet it polled.
        final IncomingPacket[] packet = new IncomingPacket[1];
        Loopback.await(() -> (packet[0] = serverStream.getInStream().getNextPacket()) != null);

        assertEquals(3, packet[0].packetId);
        assertArrayEquals(blob, packet[0].getPacketData());
        Loopback.await(serverStream::isConnectionClosed);
    }

    @Test
    public void clientCloseReachesTheServerStream() throws Exception {
        BlitzStream clientStream = (BlitzStream) connect(port);
        BlitzStream serverStream = acceptedStream();
        assertTrue(!serverStream.isConnectionClosed());

        clientStream.close();

        // Both ends must come to report closed, not only the one that called close.
        Loopback.await(serverStream::isConnectionClosed);
        Loopback.await(clientStream::isConnectionClosed);
    }

    @Test
    public void shutDownClosesTheAcceptedStreams() throws Exception {
        BlitzStream clientStream = (BlitzStream) connect(port);
        acceptedStream();

        // The client stream must see the close after the server life shuts down, with no close
        // call of its own.
        server.shutDownLife();

        Loopback.await(clientStream::isConnectionClosed);
    }

    @Test
    public void connectWhereNothingListensReportsFailure() throws Exception {
        // A free port with nothing bound to it, so the connect has nothing to reach.
        int closedPort = Loopback.freePort();
        assertEquals("localhost:" + closedPort, connect(closedPort));
    }

    @Test
    public void specialReadReceivesTheStreamThatAskedForIt() throws Exception {
        BlitzStream clientStream = (BlitzStream) connect(port);
        final BlitzStream serverStream = acceptedStream();
        final List<Object> served = new ArrayList<Object>();
        // Asks the server stream to hand the next 3 bytes to processData along with the stream
        // itself.
        serverStream.getInStream().requestSpecialRead(new SpecialReadRequest() {
            @Override
            public int getPacketLength() {
                return 3;
            }

            @Override
            public void processData(Packet packet, BlitzStream stream) {
                served.add(packet.readBytes(3));
                served.add(stream);
            }
        });

        clientStream.getOutStream().createRawData(3).writeBytes(new byte[]{4, 5, 6});
        clientStream.getOutStream().writePackets();
        Loopback.await(() -> {
            // Called only to drive the read; its result is ignored.
            serverStream.getInStream().getNextPacket();
            return !served.isEmpty();
        });

        assertArrayEquals(new byte[]{4, 5, 6}, (byte[]) served.get(0));
        assertSame(serverStream, served.get(1));
    }
}
