package net.elravel.blitzio.authentication;

/**
 * An Authentication that verifies user identities.
 */
public interface Authentication {
    /**
     * An unique ID created for an Authentication. This can be used to look up 
     * Authentications with indeterminite lifespans.
     * 
     * @return the unique identifier.
     */
    int authenticationIdentifier();

    /**
     * For implementation specific use. Indicates the current step in the procedure.
     * 
     * @return the current step. -1 if not specified.
     */
    int currentStep();
    
    /**
     * Checks if this login has been authorised yet.
     * Note that a fail call and a success call are the same.
     * A fail will automatically be followed up with a disconnect.
     * 
     * @return true if we can stop checking
     */
    public boolean handleLogin();

}
