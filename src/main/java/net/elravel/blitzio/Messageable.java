/*
 * Receiver of text messages with optional arguments, as sent by PacketStream.message.
 */
package net.elravel.blitzio;

public interface Messageable {

    void message(String data, Object... vars);

}
