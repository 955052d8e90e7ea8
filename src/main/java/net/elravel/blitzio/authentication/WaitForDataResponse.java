package net.elravel.blitzio.authentication;

/**
 * Indicates that we are waiting for more data at the current stage of the outAuth chain to continue.
 * Use as an output to indicate waiting of the AuthChain through the AuthStep.execute method.
 */
public class WaitForDataResponse extends AuthStepResponse {
    /**
     * 0 means nothing to wait for.
     */
    private final int size;
    /**
     * Null means advance by one step instead of jumping.
     */
    private final String bookmark;

    /**
     * Creates a new WaitForDataResponse with the given amount of data to wait for.
     * 
     * @param size The size in bytes of the data to wait for.
     */
    public WaitForDataResponse(int size) {
        this(size, null);
    }

    /**
     * Continue the auth chain at "bookmark".
     * 
     * @param bookmark The bookmark in the chain to continue at.
     */
    public WaitForDataResponse(String bookmark) {
        // No bytes awaited: the bookmarked step runs on the next poll with a null packet.
        this(0, bookmark);
    }

    /**
     * Continue the auth chain at "bookmark" once we get "size" bytes.
     * 
     * @param size The size in bytes of the data to wait for.
     * @param bookmark The bookmark in the chain to continue at.
     */
    public WaitForDataResponse(int size, String bookmark) {
        // Example: new WaitForDataResponse(4, "login") runs the step marked "login" once 4 bytes
        // are buffered and passes them as its packet.
        this.size = size;
        this.bookmark = bookmark;
    }

    /**
     * Returns the amount of data to wait for.
     * 
     * @return The size in bytes.
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns the bookmark to continue at after the step.
     * 
     * @return The bookmark, or null if there is none.
     */
    public String getBookmark() {
        return bookmark;
    }
}
