package net.elravel.blitzio.authentication;

/**
 * Any exception thrown as a result of an incorrect or malicious online authentication.
 */
public class AuthenticationException extends Exception {
    
    /**
     * Constructs an AuthenticationException with no information.
     */
    public AuthenticationException() { }
    
    /**
     * Constructs an AuthenticationException with server information.
     * 
     * @param msg The message to log.
     */
    public AuthenticationException(String msg) {
        // The message is what AbstractAuthFactory logs when the authentication is aborted.
        super(msg);
    }
    
}
