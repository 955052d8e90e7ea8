package net.elravel.blitzio.authentication;

/**
 * Indicates that we are currently processing the AuthChain and will be back for the next step in a bit. 
 * Keeps the AbstractAuthentication.handleLogin method from going on to the next step methods. 
 * Use as an output to indicate processing of the AuthChain through the AuthStep.execute method.
 */
public class ProcessingAuthReponse extends AuthStepResponse {
    /**
     * The step index is unchanged, so the same step is run again with a null packet on every poll
     * until it returns another response.
     */
    protected ProcessingAuthReponse() {}
}
