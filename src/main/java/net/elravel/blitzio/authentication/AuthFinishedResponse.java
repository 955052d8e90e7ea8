package net.elravel.blitzio.authentication;

/**
 * Indicates that the full AuthChain has been traversed and the Authentication is finished.
 * Use as an output to indicate success of the AuthChain through the AuthStep.execute method.
 */
public class AuthFinishedResponse extends AuthStepResponse {
    /**
     * Use the shared AuthStepResponse.AUTH_FINISHED instance.
     */
    protected AuthFinishedResponse() {}
}
