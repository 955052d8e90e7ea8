/*
 * Tests how PacketReader dispatches incoming packets and how PacketWriter picks a creator by id,
 * both when they are registered by hand and when they come from a package scan. It also checks
 * that PackageSearcher matches whole package names inside a jar. Handlers log into the static
 * Scanned.CALLS list, which each test clears first, so the expected lists show the order of the
 * calls.
 */
package net.elravel.blitzio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import net.elravel.blitzio.nio.NioPacketOutStream;
import net.elravel.blitzio.scanned.Scanned;
import net.elravel.util.PackageSearcher;

import org.junit.Before;
import org.junit.Test;

public class PacketReaderTest {

    @Before
    public void clearCalls() {
        Scanned.CALLS.clear();
    }

    /**
     * Builds a handler that logs its name and the packet id; these tests bind -1 for the handlers
     * that run for every id.
     */
    private static PacketHandler handler(final String name, final int... binds) {
        return new PacketHandler() {
            @Override
            public void handlePacket(IncomingPacket packet, BlitzStream stream) {
                Scanned.CALLS.add(name + " " + packet.packetId);
            }

            @Override
            public int[] getBinds() {
                return binds;
            }
        };
    }

    private static IncomingPacket packet(int id) {
        IncomingPacket packet = new IncomingPacket();
        packet.packetId = id;
        return packet;
    }

    @Test
    public void specificHandlerComesFirstUnhandledOnlyWithoutOneAndGlobalsAlwaysAfter() {
        PacketReader reader = new PacketReader();
        reader.addHandler(handler("global1", -1));
        reader.addHandler(handler("walk", 4, 5));
        reader.addHandler(handler("global2", -1));
        reader.setUnhandledHandler(new Scanned.Fallback());

        // Id 5 has the walk handler, so walk runs first and the two globals follow in the order
        // they were added. Id 6 has no handler of its own, so the unhandled handler takes its
        // place before the globals.
        reader.handlePacket(packet(5), null);
        reader.handlePacket(packet(6), null);

        assertEquals(Arrays.asList("walk 5", "global1 5", "global2 5", "unhandled 6", "global1 6", "global2 6"), Scanned.CALLS);
    }

    @Test
    public void aSecondCreatorForAnIdIsRefusedAndAMissingOneThrowsBeforeAnyPacketIsCreated() {
        PacketWriter writer = new PacketWriter();
        writer.add(new Scanned.ReplyCreator());
        try {
            writer.add(new Scanned.ReplyCreator());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Writing an id with no creator must fail before any packet is queued, which a null
        // getLastCreatedPacket confirms.
        NioPacketOutStream out = new NioPacketOutStream(null);
        try {
            writer.write(out, 2);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertNull(out.getLastCreatedPacket());
    }

    @Test
    public void handlersAndCreatorsAreRegisteredFromAPackageScan() throws Exception {
        PacketReader reader = new PacketReader();
        reader.addAllFromPackage("net.elravel.blitzio.scanned");
        PacketWriter writer = new PacketWriter();
        writer.addAllFromPackage("net.elravel.blitzio.scanned");

        reader.handlePacket(packet(2), null);
        reader.handlePacket(packet(3), null);
        NioPacketOutStream out = new NioPacketOutStream(null);
        // On this stream, which has no packet sizes set, each packet is its id, four length bytes
        // and the body: 1, 0, 0, 0, 1, 42 and then 5, 0, 0, 0, 1, 43.
        writer.write(out, 1, 42);
        writer.write(out, 5, 43);
        out.writePackets();

        assertEquals(Arrays.asList("login 2", "unhandled 3"), Scanned.CALLS);
        assertArrayEquals(new byte[]{1, 0, 0, 0, 1, 42, 5, 0, 0, 0, 1, 43}, out.getBufferData());
    }

    @Test
    public void aScanInAJarLeavesOutASiblingPackageThatSharesItsPrefix() throws Exception {
        File jar = File.createTempFile("scan", ".jar");
        jar.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The jar holds an empty net directory and a class under netty, so a scan that matched
            // on the path prefix would pick up NettyLife.
            out.putNextEntry(new JarEntry("net/elravel/blitzio/net/"));
            out.putNextEntry(new JarEntry("net/elravel/blitzio/netty/NettyLife.class"));
            out.write(getClass().getResourceAsStream("/net/elravel/blitzio/netty/NettyLife.class").readAllBytes());
        }
        // The context class loader is swapped so that the scan sees the jar, and it is restored in
        // finally so that later tests keep the old loader.
        ClassLoader before = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, before)) {
            Thread.currentThread().setContextClassLoader(loader);
            assertEquals(0, PackageSearcher.getClassesForPackage("net.elravel.blitzio.net").size());
        } finally {
            Thread.currentThread().setContextClassLoader(before);
        }
    }
}
