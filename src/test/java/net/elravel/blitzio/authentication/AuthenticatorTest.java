/*
 * Drives authentication chains over a real loopback connection. The first test steps one
 * Authenticator through waiting for data, a bookmark jump and a finish that spans several updates,
 * and the second checks four ways a DefaultAuthentication aborts. Steps log their names into the
 * steps list, so the expected lists show which steps ran, in what order and with which data.
 */
package net.elravel.blitzio.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.Loopback;
import net.elravel.blitzio.Packet;
import net.elravel.blitzio.PacketOutStream;
import net.elravel.blitzio.engine.AbstractAuthFactory;

import org.junit.Test;

public class AuthenticatorTest {

    private final List<String> steps = new ArrayList<String>();

    /**
     * Each call returns the next scripted response and repeats the last one once they run out;
     * when it is passed a packet, the step also logs the packet's first DWord.
     */
    private AuthStep step(final String name, final AuthStepResponse... responses) {
        return new AuthStep() {
            int calls;

            @Override
            public AuthStepResponse execute(BlitzStream src, Packet packet, PacketOutStream out, AuthContext context) {
                steps.add(packet == null ? name : name + " " + packet.readDWord());
                return responses[Math.min(calls++, responses.length - 1)];
            }
        };
    }

    private static AuthChain chain(AuthStep... steps) {
        AuthChain chain = new AuthChain();
        for (AuthStep step : steps) {
            chain.add(step);
        }
        return chain;
    }

    @Test
    public void stepsAwaitTheirBytesFollowBookmarksAndFinish() throws Exception {
        // The wait step asks for four bytes and a jump to the check bookmark, so the step named
        // skipped never runs.
        final AuthChain chain = chain(step("wait", new WaitForDataResponse(4, "check")), step("skipped"));
        chain.add(step("check", AuthStepResponse.CONTINUE_AUTH));
        // The bookmark is set just after the check step is added, and the logged steps show that
        // the jump resumes at check itself.
        chain.bookmark("check");
        chain.add(step("process", AuthStepResponse.PROCESSING_AUTH, AuthStepResponse.AUTH_FINISHED));
        Loopback loopback = new Loopback();
        Authenticator authenticator = new Authenticator(10, null, new AbstractAuthFactory(0) {
            @Override
            protected AuthChain getChain() {
                return chain;
            }
        });
        Authentication login = authenticator.handleNewStream(loopback.server);
        int id = login.authenticationIdentifier();

        // Two updates with no data yet must run no step past the wait, and the login stays
        // registered under its id.
        authenticator.updateAction(0);
        authenticator.updateAction(0);
        assertEquals(Arrays.asList("wait"), steps);
        assertSame(login, authenticator.getAuthenticationByID(id));
        loopback.client.getOutStream().createRawData(4).writeDWord(1234);
        loopback.client.getOutStream().writePackets();
        // Updates are driven inside the wait until the finished login has been removed from the
        // authenticator.
        Loopback.await(() -> {
            authenticator.updateAction(0);
            return authenticator.getAuthenticationByID(id) == null;
        });

        // check receives the four bytes as a packet and reads 1234, and process runs twice, once
        // for PROCESSING_AUTH and once to finish; finishing leaves the server connection open.
        assertEquals(Arrays.asList("wait", "check 1234", "process", "process"), steps);
        assertFalse(loopback.server.isConnectionClosed());
        loopback.close();
    }

    /**
     * Runs one DefaultAuthentication on the server end, after the client has closed if
     * clientCloses is set, and returns the single exception passed to aborted.
     */
    private Exception abortOf(AuthChain chain, long timeout, boolean clientCloses) throws Exception {
        final List<Exception> aborts = new ArrayList<Exception>();
        Loopback loopback = new Loopback();
        if (clientCloses) {
            loopback.client.close();
            Loopback.await(loopback.server::isConnectionClosed);
        }
        Authentication login = new DefaultAuthentication(loopback.server, chain, timeout) {
            @Override
            protected void aborted(Exception e) {
                super.aborted(e);
                aborts.add(e);
            }
        };
        // Sleeping past the timeout makes a nonzero timeout due on the first handleLogin call.
        Thread.sleep(timeout + 5);
        // handleLogin returns true once the login has ended, and aborted must not have been called
        // before that.
        while (!login.handleLogin()) {
            assertTrue(aborts.isEmpty());
        }
        // An abort closes the server end, which the client then sees as a closed connection.
        Loopback.await(loopback.client::isConnectionClosed);
        loopback.close();
        assertEquals(1, aborts.size());
        return aborts.get(0);
    }

    @Test
    public void anUnknownBookmarkTheChainsEndATimeoutAndAClosedConnectionEachAbortAndClose() throws Exception {
        // With a timeout of 0 the other three cases still end for their own reason rather than a
        // timeout, and the closed connection aborts even though its step would finish.
        assertEquals("Bookmark does not exist: nowhere", abortOf(chain(step("a", new WaitForDataResponse("nowhere"))), 0, false).getMessage());
        assertEquals("End of chain reached!", abortOf(chain(step("a", AuthStepResponse.CONTINUE_AUTH)), 0, false).getMessage());
        assertTrue(abortOf(chain(step("a", AuthStepResponse.PROCESSING_AUTH)), 20, false) instanceof AuthenticationTimeoutException);
        assertEquals("Connection closed.", abortOf(chain(step("a", AuthStepResponse.AUTH_FINISHED)), 0, true).getMessage());
    }
}
