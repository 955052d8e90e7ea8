/*
 * Holds an ordered list of authentication steps plus named positions into it, where each bookmark
 * maps a name to a step index.
 */
package net.elravel.blitzio.authentication;

import java.util.ArrayList;
import java.util.HashMap;

public class AuthChain {
    private final ArrayList<AuthStep> steps;
    private final HashMap<String, Integer> bookmarks;
    
    public AuthChain() {
        steps = new ArrayList<>();
        bookmarks = new HashMap<>();
    }
    
    /**
     * An out-of-range index yields null rather than throwing.
     */
    public AuthStep get(int index) {
        if (index >= 0 && index < steps.size()) {
            return steps.get(index);
        } else {
            return null;
        }
    }
    
    public int getIndex(String bookmark) {
        Integer index = bookmarks.get(bookmark);
        if (index == null) {
            return -1;
        } else {
            return index;
        }
    }
    
    public void add(AuthStep step) {
        steps.add(step);
    }
    
    /**
     * Marks the most recently added step, so call it right after add; on an empty chain it stores
     * -1, and reusing a key overwrites the earlier index.
     */
    public void bookmark(String key) {
        bookmarks.put(key, steps.size() - 1);
    }
}
