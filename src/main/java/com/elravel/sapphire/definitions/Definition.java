package com.elravel.sapphire.definitions;

/**
 * All Definitions should implement this interface.
 */
public interface Definition {

}
