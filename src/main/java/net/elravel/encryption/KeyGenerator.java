package net.elravel.encryption;

/**
 * KeyGenerator interface for generating the next key in a stream.
 */
public interface KeyGenerator {

    /**
     * Returns the next key.
     * @return the next key
     */
    int getNextKey();
}
