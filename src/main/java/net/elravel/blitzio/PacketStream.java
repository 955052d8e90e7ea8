/*
 * Settings shared by packet streams (key generator, packet size table and debug flag) plus logging
 * to registered Messageable sinks.
 */
package net.elravel.blitzio;

import net.elravel.encryption.KeyGenerator;

public interface PacketStream {

    void setKeyGenerator(KeyGenerator in);

    void setPacketSizes(int[] in);

    void setDebug(boolean debug);

    /* Logging */
    void addMessageable(Messageable m);

    void message(String data, Object... vars);
}
