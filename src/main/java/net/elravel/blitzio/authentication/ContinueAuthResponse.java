package net.elravel.blitzio.authentication;

/**
 * Indicates that we can continue in the outAuth chain to the next step.
 * Use as an output to indicate continuation of the AuthChain at the AuthStep.execute method.
 */
public class ContinueAuthResponse extends AuthStepResponse {
    /**
     * Use AuthStepResponse.CONTINUE_AUTH. The next step runs on the following handleLogin call.
     */
    protected ContinueAuthResponse() {}
}
