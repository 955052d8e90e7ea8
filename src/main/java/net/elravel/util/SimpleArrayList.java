package net.elravel.util;

/**
 * Meant to be an ultralight replacement for heavier weight list methods, such as ArrayList.
 * It accesses its internal array directly. Removed entries leave empty (null) slots in the array.
 */
public class SimpleArrayList<T> implements Iterable {

    /** amount that the arrayList will grow by when it fills up */
    public static final int DEFAULT_LIST_SIZE = 16;
    /**
     * Slots below startIndex are never touched by clear, isEmpty, getNextFreeIndex, indexOf or
     * size, but set and get can still reach them. A null slot counts as empty, so a stored null is
     * the same as a free slot.
     */
    private Object[] elements;
    private boolean growable = false;


    /** Start index of the array */
    private int startIndex;

    /**
     * Starts with a zero-length, growable array, so the first add grows it to DEFAULT_LIST_SIZE
     * slots.
     */
    public SimpleArrayList() {
        growable = true;
        elements = new Object[0];
    }

    /**
     * Creates a new SimpleArray list with a start index of 0
     */
    public SimpleArrayList(int size) {
        this(size, 0);
    }

    /** Create an arrayList of the specified size and startIndex */
    public SimpleArrayList(int size, int startIndex) {
        this(size, startIndex, false);
    }

    /**
     * The array length is size + startIndex. For example, size 10 and startIndex 2 give 12 slots,
     * with 2..11 used by the scanning methods.
     */
    public SimpleArrayList(int size, int startIndex, boolean growable) {
        this.growable = growable;
        int totalSize = size + startIndex;
        this.startIndex = startIndex;
        elements = new Object[totalSize];
        clear();
    }

    /**
     * This only moves where scans begin. The array keeps its length and its contents.
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public final void clear() {
        for (int i = startIndex; i < elements.length; ++i)
            elements[i] = null;
    }

    /** returns true if this array is full */
    public boolean listFull() {
        return (getNextFreeIndex() == -1);
    }

    /** Returns true if the list is empty */
    public boolean isEmpty() {
        for (int i = startIndex; i < elements.length; ++i)
            if (elements[i] != null)
                return false;
        return true;
    }

    /** returns the next free index in the list, or -1 if the list is full */
    public int getNextFreeIndex() {

        for (int i = startIndex; i < elements.length; ++i)
            if (elements[i] == null)
                return i;
        
        if (!growable)
            return -1;

        // The array grows by DEFAULT_LIST_SIZE slots, for example from 16 to 32. The recursive
        // call then returns the old length, the first new slot.
        Object[] temp = new Object[elements.length + DEFAULT_LIST_SIZE];
        /** copy over elements */
        System.arraycopy(elements, 0, temp, 0, elements.length);
        elements = temp;
        return getNextFreeIndex();
    }

    /** Adds an element the the next free slot */
    public int add(T o) {
        int nextFree = getNextFreeIndex();
        // Nothing is stored when the list is full and not growable. The caller gets -1.
        if (nextFree != -1)
            elements[nextFree] = o;
        return nextFree;
    }

    /** Sets the object to be at the specified location */
    public boolean set(int index, T o) {

        // Growth here is to exactly index + 1 slots, not by DEFAULT_LIST_SIZE. An occupied slot is
        // never overwritten: set returns false instead.
        if (index > elements.length - 1)
        {
            if (!growable)
                    return false;
            Object[] temp = new Object[index + 1];
            /** copy over elements */
            System.arraycopy(elements, 0, temp, 0, elements.length);
            elements = temp;
        }
        
        if (elements[index] != null) {
            return false;
        }
        elements[index] = o;
        return true;
    }
    
    /** returns the index of the element, or -1 if not in the list */
    public int indexOf(T o) {
        for (int i = startIndex; i < elements.length; ++i)
            if (elements[i] != null && elements[i].equals(o))
                return i;
        return -1;
    }

    /** Returns the number of items stored in the list */
    public int size() {
        int amount = 0;
        for (int i = startIndex; i < elements.length; ++i)
            if (elements[i] != null)
                ++amount;
        return amount;
    }

    /**
     * Returns the maximum index in the list that an object could be stored in
     */
    public int maxIndex() {
        return elements.length - 1;
    }

    /** Gets the object at the specified location, or null if the index is out of range */
    public T get(int index) {
        // An index out of range returns null, the same as an empty slot.
        try {
            return (T) elements[index];
        } catch (Exception e) {
        }
        return null;
    }

    /** Returns true if this list contains the object */
    public boolean contains(T o) {
        return (indexOf(o) != -1);
    }

    /** Sets the specified index to be NULL */
    public void remove(int i) {
        // This leaves a hole and does not shift later entries. The next add fills the lowest hole
        // at or after startIndex.
        elements[i] = null;
    }

    /** Removes the object from the list  */
    public boolean remove(T o) {
        int index = indexOf(o);
        if (index == -1) {
            return false;
        }
        remove(index);
        return true;
    }

    /**
     * The iterator keeps the array reference it sees now, so growth after this call is not visible
     * to it.
     */
    public SimpleArrayListIterator<T> iterator() {
        return new SimpleArrayListIterator<T>(this);
    }

    protected int getStartIndex() {
        return startIndex;
    }

    protected Object[] getArray() {
        return elements;
    }
}
