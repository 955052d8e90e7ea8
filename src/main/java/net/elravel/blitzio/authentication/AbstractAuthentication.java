package net.elravel.blitzio.authentication;

import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.IncomingPacket;
import net.elravel.blitzio.PacketInStream;
import net.elravel.blitzio.PacketOutStream;

/**
 * Handles incoming authentication requests.
 */
public abstract class AbstractAuthentication implements Authentication {

    /**
     * Shared by all instances, so ids are unique across every authentication until the counter
     * wraps.
     */
    private static int nextId = 0;

    private final BlitzStream stream;
    private final PacketInStream inStream;
    private final PacketOutStream outStream;
    private final AuthChain chain;
    private final AuthContext context;
    private final int id;
    private final long startTime;
    /**
     * Bytes the current step needs before it may run; 0 means the step runs at once with a null
     * packet.
     */
    private int pendingBytes;
    private int stepIndex = 0;


    /**
     * Constructs a new authentication instance with the given BlitzStream and the given procedure.
     * 
     * @param stream The client's stream
     * @param chain The steps to run
     */
    public AbstractAuthentication(BlitzStream stream, AuthChain chain) {
        this.stream = stream;
        this.inStream = stream.getInStream();
        this.outStream = stream.getOutStream();
        this.chain = chain;
        this.context = new AuthContext();
        // Wraps before handing out MAX_VALUE - 1, so ids run 0 to MAX_VALUE - 2 and then repeat.
        if (nextId == Integer.MAX_VALUE - 1)
            nextId = 0;
        this.id = nextId++;
        this.startTime = System.currentTimeMillis();
    }

    @Override
    public int authenticationIdentifier() {
        return id;
    }
    
    @Override
    public int currentStep() {
        // Always -1 ("not specified"); stepIndex is not exposed here.
        return -1;
    }
    
    /*
     * Runs the current step of the chain.
     * -Important: This can never block. Steps wait for their data through a WaitForDataResponse,
     * and the requested bytes are only handed to the next step once they are fully available.
     */
    @Override
    public boolean handleLogin() {
        try {
            // Check for timeouts.
            if (isTimedOut()) {
                throw new AuthenticationTimeoutException();
            }
            
            // Check for drops.
            if (stream.isConnectionClosed()) {
                throw new AuthenticationException("Connection closed.");
            }

            // Get input data.
            IncomingPacket packet = null;
            // The step is not run until every requested byte is buffered, so it never receives a
            // partial read and this call never blocks.
            if (pendingBytes != 0) {
                if (inStream.amountOfBytesAvailable() < pendingBytes) {
                    return false;
                }
                packet = inStream.getRawData(pendingBytes);
                // Cleared so the following call does not wait again unless the step asks for more.
                pendingBytes = 0;
            }
            
            // Get current step.
            AuthStep step = chain.get(stepIndex);
            // Running past the last step without an AuthFinishedResponse counts as a failure.
            if (step == null) {
                throw new AuthenticationException("End of chain reached!");
            }

            // Execute step.
            AuthStepResponse response = step.execute(stream, packet, outStream, context);

            //If the step is over.
            if (response instanceof ContinueAuthResponse) {
                // Go to the next step.
                stepIndex++;

                // False keeps this authentication queued; the next step runs on the next poll, not
                // in this call.
                return false;
            } // If the auth has been finished.
            else if (response instanceof AuthFinishedResponse) {
                // Successful.
                return true;
            } // If we are waiting for more data.
            else if (response instanceof WaitForDataResponse) {

                WaitForDataResponse waitResponse = (WaitForDataResponse) response;

                // Get the bookmark index if there is one.
                // Otherwise, just continue.
                String bookmark = waitResponse.getBookmark();
                // The bookmarked step itself runs next, not the one after it.
                if (bookmark != null) {
                    // Look for the index.
                    // If we find one, use it. Otherwise, die.
                    stepIndex = chain.getIndex(bookmark);
                    if (stepIndex == -1) {
                        throw new AuthenticationException("Bookmark does not exist: " + bookmark);
                    }

                } else {
                    // No bookmark.
                    stepIndex++;
                }

                // Set the input size.
                pendingBytes = waitResponse.getSize();

                return false;
            } // Waiting for another thread to process our data so we can continue.
            else if (response instanceof ProcessingAuthReponse) {
                // Do nothing.
                return false;
            } // Unknown response type.
            else {
                // A null response also ends up here.
                throw new AuthenticationException("Unknown response type: " + response);
            }
        } catch (Exception e) {
            // Whatever the reason, we failed authentication.
            aborted(e);
        }
        
        // Reached only after an abort; returning true tells the Authenticator to drop this entry,
        // so failure and success look the same to it.
        return true;
    }
    
    /**
     * Receives any exception from the checks or a step. Overrides should call super so the stream
     * is still closed.
     */
    protected void aborted(Exception e) {
        stream.close();
    }
    
    /**
     * A timeout of 0 disables the check. Example: startTime 1000 with timeout 30000 times out once
     * the clock passes 31000.
     */
    private boolean isTimedOut() {
        long timeout = getTimeoutMillis();
        if (timeout != 0) {
            return System.currentTimeMillis() > startTime + timeout;
        } else {
            return false;
        }
    }
    
    protected abstract long getTimeoutMillis();

    public int getId() {
        return id;
    }
    
    public BlitzStream getStream() {
        return stream;
    }
    
    public AuthContext getContext() {
        return context;
    }
    
}
