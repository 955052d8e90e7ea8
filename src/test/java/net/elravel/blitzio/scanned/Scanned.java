/*
 * Fixture types for package-scanning tests: handlers that record each packet they see in the
 * shared CALLS list, and creators that write their first argument as one byte. LoginHandler binds
 * ids 1 and 2, while Fallback binds none and logs unhandled ids. NeedsArgument lacks a no-argument
 * constructor. The creators reach PacketCreator by different routes: directly, through the
 * NamedCreator sub-interface, only through a superclass, or through both.
 */
package net.elravel.blitzio.scanned;

import java.util.ArrayList;
import java.util.List;

import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.IncomingPacket;
import net.elravel.blitzio.OutgoingPacket;
import net.elravel.blitzio.PacketCreator;
import net.elravel.blitzio.PacketHandler;
import net.elravel.blitzio.UnhandledPacketHandler;

/**
 * Handlers and a creator for PacketReader and PacketWriter to find by scanning this package.
 */
public class Scanned {

    /**
     * Static and shared by every instance, so entries pile up across tests unless a caller clears
     * the list.
     */
    public static final List<String> CALLS = new ArrayList<String>();

    public static class LoginHandler implements PacketHandler {
        @Override
        public void handlePacket(IncomingPacket packet, BlitzStream stream) {
            // A packet with id 2 adds "login 2".
            CALLS.add("login " + packet.packetId);
        }

        @Override
        public int[] getBinds() {
            return new int[]{1, 2};
        }
    }

    public static class Fallback implements UnhandledPacketHandler {
        @Override
        public void handlePacket(IncomingPacket packet, BlitzStream stream) {
            CALLS.add("unhandled " + packet.packetId);
        }

        @Override
        public int[] getBinds() {
            return new int[0];
        }
    }

    /**
     * Its only constructor takes a String, so it cannot be built without an argument; it also
     * replaces the inherited binds with 3.
     */
    public static class NeedsArgument extends LoginHandler {
        public NeedsArgument(String unused) {
        }

        @Override
        public int[] getBinds() {
            return new int[]{3};
        }
    }

    public interface NamedCreator extends PacketCreator {
    }

    public static class TextCreator implements NamedCreator {
        @Override
        public void write(OutgoingPacket packet, Object... args) {
            // Casts args[0] to Integer, so a call without arguments throws
            // ArrayIndexOutOfBoundsException, and a non-Integer first argument throws
            // ClassCastException.
            packet.writeByte((Integer) args[0]);
        }

        @Override
        public int getId() {
            return 4;
        }
    }

    /**
     * Reaches PacketCreator only through its superclass's sub-interface.
     */
    public static class LaterTextCreator extends TextCreator {
        @Override
        public int getId() {
            return 5;
        }
    }

    /**
     * Reaches PacketCreator through a sub-interface and through its superclass.
     */
    public static class EchoCreator extends ReplyCreator implements NamedCreator {
        /**
         * Replaces ReplyCreator's id 1 with 6 and keeps the inherited write.
         */
        @Override
        public int getId() {
            return 6;
        }
    }

    public static class ReplyCreator implements PacketCreator {
        @Override
        public void write(OutgoingPacket packet, Object... args) {
            packet.writeByte((Integer) args[0]);
        }

        @Override
        public int getId() {
            return 1;
        }
    }
}
