/*
 * Base type for step results, exposing shared single instances of the responses that carry no
 * data.
 */
package net.elravel.blitzio.authentication;

public abstract class AuthStepResponse {
    public static final ContinueAuthResponse CONTINUE_AUTH = new ContinueAuthResponse();
    public static final AuthFinishedResponse AUTH_FINISHED = new AuthFinishedResponse();
    public static final ProcessingAuthReponse PROCESSING_AUTH = new ProcessingAuthReponse();
}
