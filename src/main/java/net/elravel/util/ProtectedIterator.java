package net.elravel.util;

import java.util.Iterator;

/**
 * Iterates another iterator without allowing removal, so the list behind it cannot be changed.
 */
public class ProtectedIterator<T> implements Iterator<T> {

    private final Iterator<T> iterator;

    public ProtectedIterator(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public T next() {
        return iterator.next();
    }

    public void remove() {
        throw new UnsupportedOperationException("This iterator cannot remove.");
    }
}
