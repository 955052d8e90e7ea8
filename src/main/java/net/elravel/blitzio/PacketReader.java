package net.elravel.blitzio;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.elravel.util.PackageSearcher;

/**
 * Handles the reading of packets.
 */
public class PacketReader {

    /**
     * All normal packet handlers for specific packet types.
     */
    private final Map<Integer, PacketHandler> handlers;
    /**
     * A handler for packets that aren't currently handled.
     */
    private UnhandledPacketHandler unhandledHandler;
    /**
     * A list of handlers that will always be ran.
     */
    private final Collection<PacketHandler> globalHandlers;

    public PacketReader() {
        this.handlers = new HashMap<Integer, PacketHandler>();
        this.globalHandlers = new ArrayList<PacketHandler>();
    }

    /**
     * Adds a packet handler.
     *
     * @param handler - The packet handler.
     */
    public void addHandler(PacketHandler handler) {
        // A handler may bind several ids. A later handler bound to the same id replaces the
        // earlier one in the map.
        for (int bind : handler.getBinds()) {
            // Binding -1 adds the handler to the global list, and it is still also stored under
            // key -1.
            if (bind == -1) {
                this.globalHandlers.add(handler);
            }

            this.handlers.put(bind, handler);
        }
    }

    /**
     * Handles an incoming packet.
     *
     * @param packet - The packet to be handled.
     * @param stream - The stream that produced the packet.
     */
    public void handlePacket(IncomingPacket packet, BlitzStream stream) {
        // A specific handler takes precedence; the unhandled handler runs only when no specific
        // handler exists. If neither is present, the packet is passed only to the global handlers.
        PacketHandler handler = handlers.get(packet.packetId);
        if (handler != null) {
            handler.handlePacket(packet, stream);
        } else if (unhandledHandler != null) {
            unhandledHandler.handlePacket(packet, stream);
        }
        // Global handlers always run, after the specific or unhandled handler, in the order they
        // were added.
        for (PacketHandler glHandler : this.globalHandlers) {
            glHandler.handlePacket(packet, stream);
        }
    }

    public void setUnhandledHandler(UnhandledPacketHandler handler) {
        this.unhandledHandler = handler;
    }

    public void addAllFromPackage(String pack) throws ClassNotFoundException {
        this.addAllFromPackage(pack, false);
    }

    /**
     * All classes in a specific package will be tested to see if they are valid
     * PacketHandlers, and will be added.
     *
     * @param pack - The package path to poll.
     * @param debug - Whether or not to print out the classes being checked.
     * @throws ClassNotFoundException - The class could not be found.
     */
    public void addAllFromPackage(String pack, boolean debug) throws ClassNotFoundException {
        // Every class in the package is instantiated to test its type.
        for (Class cls : PackageSearcher.getClassesForPackage(pack)) {
            if (debug) {
                System.out.println("Checking Class: " + cls.getName());
            }
            try {
                // Classes that are abstract, are interfaces or lack an accessible no-argument
                // constructor throw here and are skipped. A handler whose constructor or getBinds
                // throws is reported.
                Object o = cls.newInstance();
                if (o instanceof PacketHandler) {
                    // Only one unhandled handler is kept, so the last such class found replaces
                    // any earlier one. It is not added to the id map.
                    if (o instanceof UnhandledPacketHandler) {
                        setUnhandledHandler((UnhandledPacketHandler) o);
                        if (debug) {
                            System.out.println("Setting Unhandled Handler: " + cls.getName());
                        }
                    } else {
                        addHandler((PacketHandler) o);
                        if (debug) {
                            System.out.println("Adding Handler: " + cls.getName());
                        }
                    }
                }
            } catch (Exception ex) {
                if (PacketHandler.class.isAssignableFrom(cls) && !(ex instanceof InstantiationException || ex instanceof IllegalAccessException))
                    throw new RuntimeException("Could not add handler " + cls.getName() + ".", ex);
                //oh well. not a PacketHandler.
            }
        }
    }

}
