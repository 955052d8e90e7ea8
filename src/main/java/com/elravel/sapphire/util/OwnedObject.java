package com.elravel.sapphire.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implement this class on certain objects so that we know when it is okay to free certain resources.
 */
public abstract class OwnedObject {

    /**
     * May hold the same owner more than once, since addOwner does not check for duplicates.
     */
    private final ArrayList<ObjectOwner> owners;

    public OwnedObject() {
        owners = new ArrayList<ObjectOwner>();
    }

    /**
     * OwnedObjectList.getById matches on this value.
     */
    public abstract long getId();

    public void addOwner(ObjectOwner owner) {
        owners.add(owner);
    }

    /**
     * Removes one occurrence and returns false if the owner was not present.
     */
    public boolean removeOwner(ObjectOwner owner) {
        return owners.remove(owner);
    }

    /**
     * Read-only view that reflects later owner changes.
     */
    protected List<ObjectOwner> getOwners() {
        return Collections.unmodifiableList(owners);
    }

    /**
     * Does nothing by default.
     */
    public void cleanUp() {

    }

    public void debug(String s) {
        // Can be overridden to add debug info
    }

}
