/*
 * Builds a DefaultAuthentication for each stream from the subclass's chain and one shared timeout,
 * overriding its abort handling so that after the stream is closed the failure is logged as a
 * warning.
 */
package net.elravel.blitzio.engine;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.authentication.AuthChain;
import net.elravel.blitzio.authentication.Authentication;
import net.elravel.blitzio.authentication.AuthenticationMaker;
import net.elravel.blitzio.authentication.DefaultAuthentication;

public abstract class AbstractAuthFactory implements AuthenticationMaker {

    private final long timeoutMillis;

    public AbstractAuthFactory(long timeout) {
        timeoutMillis = timeout;
    }

    /**
     * Called once for every new authentication; the step position is kept in the authentication,
     * so one chain instance can serve several streams.
     */
    protected abstract AuthChain getChain();
    
    @Override
    public Authentication getAuthentication(BlitzStream stream) {
        return new DefaultAuthentication(stream, getChain(), timeoutMillis) {
            
            @Override
            protected void aborted(Exception e) {
                // The base call closes the stream first; the log line then records the exception's
                // simple class name and message.
                super.aborted(e);
                Logger.getLogger(AbstractAuthFactory.class.getSimpleName())
                        .log(Level.WARNING, "Auth aborted, {0}: {1}", 
                                new Object[]{e.getClass().getSimpleName(), e.getMessage()});
            }
            
        };
    }

}
