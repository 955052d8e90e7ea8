/*
 * Tests AbstractEngine's run loop and the work AbstractClientManager does on each update with
 * packets and disconnects. The anonymous engine logs start, each tick of its one registered
 * update, and shutdown into the shared events list. The manager logs every client it reports as
 * disconnected into the same list, so each test checks a single ordered record.
 */
package net.elravel.blitzio.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.IncomingPacket;
import net.elravel.blitzio.Loopback;
import net.elravel.blitzio.PacketHandler;
import net.elravel.blitzio.scanned.Scanned;
import net.elravel.updater.Updatable;

import org.junit.Test;

public class AbstractEngineTest {

    private final List<Object> events = new ArrayList<Object>();

    private final AbstractEngine engine = new AbstractEngine(5) {
        {
            // The update is registered in an instance initializer so that it can use the engine's
            // own updater; events reaches three entries on the second tick after start, and that
            // tick stops the engine.
            getUpdater().addUpdate(new Updatable() {
                @Override
                public long[] updateTimes() {
                    return new long[]{-1};
                }

                @Override
                public void updateAction(int updateTime) {
                    events.add("tick");
                    if (events.size() == 3) {
                        setRunning(false);
                    }
                }
            });
        }

        @Override
        protected void prepareToStart() {
            events.add("start");
        }

        @Override
        protected void prepareToShutdown() {
            events.add("shutdown");
        }
    };

    private final AbstractClientManager<AbstractClient> manager = new AbstractClientManager<AbstractClient>(engine, 5) {
        @Override
        protected void handleClientDisconnect(AbstractClient client) {
            events.add(client);
        }
    };

    @Test
    public void startRunsUpdatesUntilSetRunningFalse() {
        // start runs on the test thread and returns only after the loop stops, so the full log can
        // be checked right after it.
        engine.start();
        assertEquals(Arrays.asList("start", "tick", "tick", "shutdown"), events);
        assertFalse(engine.isRunning());
    }

    @Test
    public void oneUpdateReadsAClientsPacketIntoItsHandlerAndFlushesTheReply() throws Exception {
        manager.getPacketReader().addHandler(new PacketHandler() {
            @Override
            public void handlePacket(IncomingPacket packet, BlitzStream stream) {
                // Replies with id 1 carrying the received byte plus one, built by the ReplyCreator
                // that is registered below.
                manager.getPacketWriter().write(stream.getOutStream(), 1, packet.readUnsignedByte() + 1);
            }

            @Override
            public int[] getBinds() {
                return new int[]{1};
            }
        });
        manager.getPacketWriter().add(new Scanned.ReplyCreator());
        final Loopback loopback = new Loopback();
        AbstractClient client = new AbstractClient(loopback.server);
        manager.add(client);
        // Adding the client to the manager attaches it to its stream.
        assertSame(client, loopback.server.getAttachment());
        loopback.client.getOutStream().createNewPacket(1).writeByte(41);
        loopback.client.getOutStream().writePackets();
        // Six bytes are the id, four length bytes and the one body byte, all sent by the client's
        // single packet.
        Loopback.await(() -> loopback.server.getInStream().amountOfBytesAvailable() == 6);

        // One update is enough to read the packet, run the handler and send the reply.
        manager.updateAction(0);

        final IncomingPacket[] reply = new IncomingPacket[1];
        // The array holds the packet taken inside the lambda, since a lambda cannot assign a local
        // variable.
        Loopback.await(() -> (reply[0] = loopback.client.getInStream().getNextPacket()) != null);
        assertEquals(1, reply[0].packetId);
        assertEquals(42, reply[0].readUnsignedByte());
        loopback.close();
    }

    @Test
    public void aClosedClientExpiresAndIsDroppedOnTheNextUpdate() throws Exception {
        Loopback loopback = new Loopback();
        AbstractClient client = new AbstractClient(loopback.server);
        manager.add(client);
        loopback.client.close();
        Loopback.await(loopback.server::isConnectionClosed);

        // The first update after the close keeps the client, and only the second drops it and
        // calls handleClientDisconnect.
        manager.updateAction(0);
        assertEquals(1, manager.getClients().size());
        manager.updateAction(0);

        assertEquals(Arrays.asList((Object) client), events);
        assertEquals(0, manager.getClients().size());
        loopback.close();
    }
}
