/*
 * Steps through a SimpleArrayList's backing array from its start index, returning only the
 * non-null slots. hasNext and next both scan forward from cursor; next leaves cursor one past the
 * slot it returned, which remove uses to clear that slot in the list.
 */
package net.elravel.util;

import java.util.Iterator;

public class SimpleArrayListIterator<T> implements Iterator {


    private final SimpleArrayList list;

    /** Used to iterate */
    private int cursor = 0;

    private final Object[] elements;

    /** Can only create from within the list */
    protected SimpleArrayListIterator(SimpleArrayList<T> list) {
        this.list = list;
        elements = list.getArray();
        cursor = list.getStartIndex();
    }

    public void remove() {
        if (cursor - 1 < 0)
            return;

        list.remove(cursor - 1);
    }

    public T next() {
        for (int i = cursor; i < elements.length; ++i) {
            if (elements[i] != null ) {
                cursor = i + 1;
                return (T) elements[i];
            }
        }
        // Returns null rather than throwing once no filled slot remains.
        return null;
    }

    public boolean hasNext() {
        for (int i = cursor; i < elements.length; ++i) {
            if (elements[i] != null )
                return true;
        }
        return false;
    }
}
