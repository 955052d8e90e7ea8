package com.elravel.sapphire.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes each Request to the StorageManager registered for the request's class.
 */
public abstract class AbstractMasterStorageManager {

    private final Map<Class, StorageManager> managers;

    public AbstractMasterStorageManager() {
        this.managers = new HashMap<Class, StorageManager>();
    }

    /**
     * Registers the manager under each of its datatypes; a later manager for the same type
     * replaces the earlier one.
     */
    public void addStorageManager(StorageManager manager) {
        for (Class type : manager.getDatatypes()) {
            managers.put(type, manager);
        }
    }

    public StorageManager.RequestResult handleRequest(Request request) {
        StorageManager manager = managers.get(request.getClass());
        if (manager == null) {
            return StorageManager.RequestResult.FAILED;
        }
        return manager.handleRequest(request, this);
    }
}
