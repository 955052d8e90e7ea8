/*
 * Keeps a list of clients, updating each live one on every tick and removing expired ones after
 * the disconnect hook has run. Every added client's stream is given the manager's single
 * PacketReader; the PacketWriter is only exposed through its getter.
 */
package net.elravel.blitzio.engine;

import java.util.Iterator;

import net.elravel.blitzio.PacketReader;
import net.elravel.blitzio.PacketWriter;
import net.elravel.util.SimpleArrayList;

/**
 * Handles a list of AbstractClients.
 * 
 */
public class AbstractClientManager<T extends AbstractClient> extends AbstractManager {
    private final SimpleArrayList<T> clients = new SimpleArrayList<>();
    private final PacketReader packetReader = new PacketReader();
    private final PacketWriter packetWriter = new PacketWriter();
    
    public AbstractClientManager(AbstractEngine engine, long sleepTime) {
        super(engine, sleepTime);
    }
    
    public SimpleArrayList<T> getClients() {
        return clients;
    }
    
    public PacketReader getPacketReader() {
        return packetReader;
    }
    
    public PacketWriter getPacketWriter() {
        return packetWriter;
    }
    
    /**
     * Registers a new T to the server.
     * 
     * @param client The new T to register.
     */
    public void add(T client) {
        clients.add(client);
        // All clients share this one reader instance, so its handling applies to every registered
        // stream.
        client.getStream().setPacketReader(getPacketReader());
        client.debug("Connected.");
    }

    @Override
    public void updateAction(int tick) {
        // Expired clients are removed through the iterator during the loop; a client whose update
        // finds its connection closed only marks itself expired and is removed on the next tick.
        for (Iterator<T> iterator = clients.iterator(); iterator.hasNext();) {
            T client = iterator.next();
            if (client.isExpired()) {
                handleClientDisconnect(client);
                iterator.remove();
                client.debug("Disconnected.");
            } else {
                client.update();
            }
        }
    }
    
    /**
     * Hook called for each expired client just before it leaves the list; does nothing here.
     */
    protected void handleClientDisconnect(T client) {
        
    }
    
}
