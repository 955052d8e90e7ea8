package net.elravel.blitzio.nio;

/**
 * Thrown when a buffer does not have enough bytes to read from.
 */
public class NotEnoughBytesException extends Exception {

    /**
     * A checked exception, so callers must catch or declare it.
     */
    public NotEnoughBytesException(){}

    public NotEnoughBytesException(String message){
        super(message);
    }

    public NotEnoughBytesException(String message, Throwable cause) {
        super(message, cause);
    }
}
