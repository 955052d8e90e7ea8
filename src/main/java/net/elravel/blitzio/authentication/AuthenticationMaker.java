/*
 * Creates the Authentication to run for a given client stream.
 */
package net.elravel.blitzio.authentication;

import net.elravel.blitzio.BlitzStream;

public interface AuthenticationMaker {
    public Authentication getAuthentication(BlitzStream stream);
}
