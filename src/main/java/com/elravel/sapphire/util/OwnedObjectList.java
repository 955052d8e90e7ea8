/*
 * Holds objects on behalf of one ObjectOwner. The owner is registered on each object when the
 * object is added and unregistered when it is removed or the list is cleared, so an object's owner
 * list matches its membership here. Lookup by id scans the list.
 */
package com.elravel.sapphire.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OwnedObjectList<T extends OwnedObject> {

    private final ObjectOwner owner;
    private final ArrayList<T> objects;

    public OwnedObjectList(ObjectOwner owner) {
        this.owner = owner;
        this.objects = new ArrayList<T>();
    }

    /**
     * Linear scan that returns the first object with a matching id, or null if none matches.
     */
    public T getById(long id) {
        for (T obj : getList()) {
            if (obj.getId() == id) {
                return obj;
            }
        }
        return null;
    }

    public void add(T object) {
        // The duplicate check uses equals and throws before addOwner, so the owner is never
        // registered twice.
        if (objects.contains(object)) {
            throw new IllegalArgumentException("Object is already in the list");
        }
        object.addOwner(owner);
        objects.add(object);
    }

    public boolean remove(T object) {
        boolean removed = objects.remove(object);
        // The owner is dropped only when the object was actually in the list.
        if (removed) {
            object.removeOwner(owner);
        }
        return removed;
    }

    public void clear() {
        // Each object drops this owner before the list is emptied.
        for (OwnedObject obj : objects) {
            obj.removeOwner(owner);
        }
        objects.clear();
    }

    public List<T> getList() {
        return Collections.unmodifiableList(objects);
    }
}
