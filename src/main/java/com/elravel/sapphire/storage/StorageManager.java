/*
 * Handles a Request for a parent storage manager and reports SUCCESSFUL or FAILED. It also returns
 * an array of datatype classes.
 */
package com.elravel.sapphire.storage;

public interface StorageManager {

    RequestResult handleRequest(final Request request, final AbstractMasterStorageManager parent);

    Class[] getDatatypes();

    public enum RequestResult {
        SUCCESSFUL,
        FAILED
    }

}
