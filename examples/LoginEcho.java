/*
 * Runs a login-and-echo exchange in one process over loopback. main starts the chosen life on a
 * port, runs an EchoEngine on a daemon thread, then connects a client through the same life and
 * drives it with talk. The engine's Authenticator chain waits for 4 bytes, compares them as a
 * DWord with PIN, answers with one raw byte, 1 or 0, and adds only accepted streams to the client
 * manager, whose handler answers each TEXT packet with a REPLY packet. A blocking queue hands the
 * connect result to main, which afterwards stops the engine, shuts the life down and exits.
 */
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.elravel.blitzio.BlitzServerLife;
import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.IncomingPacket;
import net.elravel.blitzio.OutgoingPacket;
import net.elravel.blitzio.Packet;
import net.elravel.blitzio.PacketCreator;
import net.elravel.blitzio.PacketHandler;
import net.elravel.blitzio.PacketInStream;
import net.elravel.blitzio.PacketOutStream;
import net.elravel.blitzio.PacketReader;
import net.elravel.blitzio.PacketWriter;
import net.elravel.blitzio.StreamHandler;
import net.elravel.blitzio.authentication.AuthChain;
import net.elravel.blitzio.authentication.AuthContext;
import net.elravel.blitzio.authentication.AuthStep;
import net.elravel.blitzio.authentication.AuthStepResponse;
import net.elravel.blitzio.authentication.AuthenticationException;
import net.elravel.blitzio.authentication.Authenticator;
import net.elravel.blitzio.authentication.WaitForDataResponse;
import net.elravel.blitzio.engine.AbstractAuthFactory;
import net.elravel.blitzio.engine.AbstractClient;
import net.elravel.blitzio.engine.AbstractClientManager;
import net.elravel.blitzio.engine.AbstractEngine;
import net.elravel.blitzio.netty.NettyLife;
import net.elravel.blitzio.nio.NioLife;

/**
 * Plays the host server's part once: a server whose engine logs clients in with a 4-byte pin and
 * answers their text packets, and a client of the same life that logs in, sends a text and prints
 * the reply.
 * <p>
 * Usage: LoginEcho netty|nio PORT PIN TEXT... (the server takes the pin 1234).
 */
public class LoginEcho {

    /**
     * The only pin the second login step accepts; talk sends args[2], so 1234 gets byte 1 back and
     * any other number gets 0 and Login refused.
     */
    static final int PIN = 1234;
    /**
     * Packet ids shared by both sides: the client writes TEXT and the server's handler is bound to
     * it, while the server writes REPLY and talk's reader is bound to that.
     */
    static final int TEXT = 1;
    static final int REPLY = 2;

    static class EchoEngine extends AbstractEngine {

        /**
         * The echo handler and REPLY creator sit on this manager's reader and writer, and streams
         * are added to it only by the second auth step.
         */
        final AbstractClientManager<AbstractClient> clients = new AbstractClientManager<AbstractClient>(this, 20);

        EchoEngine(BlitzServerLife life) {
            super(20);
            clients.getPacketReader().addHandler(new PacketHandler() {
                @Override
                public void handlePacket(IncomingPacket packet, BlitzStream stream) {
                    // TEXT "hello" comes back as REPLY "Echo: hello" on the same stream, encoded
                    // by the REPLY creator added below.
                    clients.getPacketWriter().write(stream.getOutStream(), REPLY, "Echo: " + packet.readStringAGF());
                }

                @Override
                public int[] getBinds() {
                    return new int[]{TEXT};
                }
            });
            clients.getPacketWriter().add(new TextCreator(REPLY));
            getUpdater().addUpdate(new Authenticator(20, life, new AbstractAuthFactory(5000) {
                @Override
                protected AuthChain getChain() {
                    AuthChain chain = new AuthChain();
                    chain.add(new AuthStep() {
                        @Override
                        public AuthStepResponse execute(BlitzStream src, Packet packet, PacketOutStream out, AuthContext context) {
                            // Four bytes, the size of the DWord pin that talk sends and the next
                            // step reads.
                            return new WaitForDataResponse(4);
                        }
                    });
                    chain.add(new AuthStep() {
                        @Override
                        public AuthStepResponse execute(BlitzStream src, Packet packet, PacketOutStream out, AuthContext context) throws AuthenticationException {
                            boolean accepted = packet.readDWord() == PIN;
                            // The verdict byte is sent before the exception is thrown, so a
                            // refused client still gets its 0 and talk's one-byte wait ends.
                            out.createRawData(1).writeByte(accepted ? 1 : 0);
                            out.writePackets();
                            if (!accepted) {
                                throw new AuthenticationException("Wrong pin.");
                            }
                            clients.add(new AbstractClient(src));
                            return AuthStepResponse.AUTH_FINISHED;
                        }
                    });
                    return chain;
                }
            }));
            getUpdater().addUpdate(clients);
        }
    }

    static class TextCreator implements PacketCreator {

        private final int id;

        TextCreator(int id) {
            this.id = id;
        }

        @Override
        public void write(OutgoingPacket packet, Object... args) {
            // args[0] must be a String, and a call with no args fails on the index.
            packet.writeStringAGF((String) args[0]);
        }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * args[0] equal to "nio" gives NioLife and anything else gives NettyLife; args[1] is the port,
     * args[2] the pin, and the rest are joined with spaces, so "nio 5555 1234 hi there" sends "hi
     * there" and three arguments send an empty text.
     */
    public static void main(String[] args) throws Exception {
        BlitzServerLife life = args[0].equals("nio") ? new NioLife() : new NettyLife();
        int port = Integer.parseInt(args[1]);
        // Added before the life thread starts, since NioLife binds only ports added before that.
        life.addPort(port);
        life.startLifeThread();
        final EchoEngine engine = new EchoEngine(life);
        // The engine runs off the main thread so main can act as the client; setRunning(false) and
        // join end it later.
        Thread engineThread = new Thread(engine::start);
        engineThread.setDaemon(true);
        engineThread.start();

        // Carries the connected stream or a failure message from the life's callback to main; take
        // blocks until one arrives.
        final BlockingQueue<Object> connected = new LinkedBlockingQueue<Object>();
        life.connect("localhost", port, 5000, new StreamHandler() {
            @Override
            public void handle(BlitzStream stream) {
                connected.add(stream);
            }

            @Override
            public void handleFailure(String message, int amountFailed) {
                // With NioLife, message is the host and amountFailed the port, so this prints
                // Could not connect to localhost:5555.
                connected.add("Could not connect to " + message + ":" + amountFailed + ".");
            }
        });
        Object result = connected.take();
        if (result instanceof BlitzStream) {
            talk((BlitzStream) result, Integer.parseInt(args[2]), String.join(" ", java.util.Arrays.copyOfRange(args, 3, args.length)));
        } else {
            System.out.println(result);
        }
        engine.setRunning(false);
        engineThread.join();
        life.shutDownLife();
        System.exit(0);
    }

    static void talk(BlitzStream stream, int pin, String text) throws InterruptedException {
        // Sent as 4 raw bytes, not as a packet, to match the 4 bytes the server's first step waits
        // for.
        stream.getOutStream().createRawData(4).writeDWord(pin);
        stream.getOutStream().writePackets();
        PacketInStream in = stream.getInStream();
        // Polls every 10 ms with no time limit; the verdict is read raw so it is consumed before
        // the packet loop below starts.
        while (in.amountOfBytesAvailable() < 1) {
            Thread.sleep(10);
        }
        if (in.getRawData(1).readUnsignedByte() != 1) {
            System.out.println("Login refused.");
            return;
        }

        final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        PacketReader reader = new PacketReader();
        reader.addHandler(new PacketHandler() {
            @Override
            public void handlePacket(IncomingPacket packet, BlitzStream from) {
                replies.add(packet.readStringAGF());
            }

            @Override
            public int[] getBinds() {
                return new int[]{REPLY};
            }
        });
        // Set before the first readPackets call so the REPLY handler is in place when the reply is
        // handled.
        stream.setPacketReader(reader);
        PacketWriter writer = new PacketWriter();
        writer.add(new TextCreator(TEXT));
        writer.write(stream.getOutStream(), TEXT, text);
        stream.getOutStream().writePackets();
        // Each pass calls readPackets on what has arrived; the loop ends, with no time limit, once
        // the handler has queued a reply.
        while (replies.isEmpty()) {
            Thread.sleep(10);
            stream.readPackets();
        }
        System.out.println("Server replied: " + replies.poll());
        stream.close();
    }
}
