package net.elravel.blitzio;

import java.util.HashMap;
import java.util.Map;

import net.elravel.util.PackageSearcher;

public class PacketWriter {

    private final Map<Integer, PacketCreator> creators;

    public PacketWriter() {
        this.creators = new HashMap<Integer, PacketCreator>();
    }

    /**
     * Write a packet to a stream.
     *
     * @param out - The stream to write the packet to.
     * @param packetId - The id of the packet to be written.
     * @param args - Arguments to be passed to the PacketCreator's write
     * function.
     * @throws IllegalArgumentException - If no creator was specified for the
     * packet.
     */
    public void write(PacketOutStream out, int packetId, Object... args) {
        // The check runs before a packet is created, so a missing creator leaves the stream
        // untouched.
        PacketCreator creator = creators.get(packetId);
        if (creator == null) {
            throw new IllegalArgumentException("No creator specified for packet " + packetId + ".");
        }
        // The order is create, fill, then finalize; finalizing is left to this method rather than
        // to the creator.
        OutgoingPacket packet = out.createNewPacket(packetId);
        creator.write(packet, args);
        packet.finalizePacket();
    }

    /**
     * Add a PacketCreator.
     *
     * @param creator - The PacketCreator to be added.
     * @throws IllegalArgumentException - If a PacketCreator is already specified
     * for that packet id.
     */
    public void add(PacketCreator creator) {
        // The first creator for an id stays; a duplicate is rejected rather than replacing it.
        if (creators.get(creator.getId()) != null) {
            throw new IllegalArgumentException("Multiple creators specified for packet " + creator.getId() + ".");
        }
        creators.put(creator.getId(), creator);
    }

    /**
     * Add all classes from package.
     *
     * @param packageName - The package to poll.
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public void addAllFromPackage(String packageName) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // A duplicate id throws partway through the loop, and creators added before it stay
        // registered.
        for (Object n : PackageSearcher.getAndCreateClassesOfInterface(packageName, PacketCreator.class)) {
            if (n instanceof PacketCreator) {
                add((PacketCreator) n);
            }
        }
    }

}
