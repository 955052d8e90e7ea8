package net.elravel.blitzio.authentication;

/**
 * An AuthenticationException that occurs when a user's online authentication has timed out.
 */
public class AuthenticationTimeoutException extends AuthenticationException {

    /**
     * Constructs an AuthenticationTimeoutException with no information.
     */
    public AuthenticationTimeoutException() { }
    
    /**
     * Constructs an AuthenticationTimeoutException with the given relevent information.
     * 
     * @param msg The message to log.
     */
    public AuthenticationTimeoutException(String msg) {
        // AbstractAuthentication throws the no-argument form, so a logged timeout carries a null
        // message.
        super(msg);
    }
    
}
