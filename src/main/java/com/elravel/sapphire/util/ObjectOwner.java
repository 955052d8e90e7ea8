package com.elravel.sapphire.util;

/**
 * Can own certain objects.
 */
public interface ObjectOwner {

}
