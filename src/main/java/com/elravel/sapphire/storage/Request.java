/*
 * Empty marker interface for requests passed to StorageManager.handleRequest.
 */
package com.elravel.sapphire.storage;

public interface Request {

}
