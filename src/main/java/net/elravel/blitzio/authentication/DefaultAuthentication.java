/*
 * Concrete authentication with a fixed timeout in milliseconds given at construction; a timeout of
 * zero disables the base class's timeout check.
 */
package net.elravel.blitzio.authentication;

import net.elravel.blitzio.BlitzStream;

/**
 * An implementation of AbstractAuthentication.
 */
public class DefaultAuthentication extends AbstractAuthentication {
    
    private final long timeoutMillis;

    public DefaultAuthentication(BlitzStream stream, AuthChain chain, long timeout) {
        super(stream, chain);
        
        timeoutMillis = timeout;
    }

    @Override
    protected long getTimeoutMillis() {
        return timeoutMillis;
    }

}
