/*
 * Checks that OwnedObjectList keeps each item's owners in step with membership: adding records the
 * list's owner, a second add of the same item is rejected, removal and clear drop the owner,
 * getById finds by getId, and getList cannot be changed.
 */
package com.elravel.sapphire.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class OwnedObjectListTest {

    static class Item extends OwnedObject {
        final long id;

        Item(long id) {
            this.id = id;
        }

        @Override
        public long getId() {
            return id;
        }
    }

    @Test
    public void ownersFollowMembershipOfTheList() {
        ObjectOwner owner = new ObjectOwner() {
        };
        OwnedObjectList<Item> list = new OwnedObjectList<Item>(owner);
        Item first = new Item(1);
        Item second = new Item(2);
        list.add(first);
        list.add(second);
        try {
            // The rejected duplicate leaves first with a single owner, as the next assertion
            // shows.
            list.add(first);
            fail();
        } catch (IllegalArgumentException duplicate) {
        }

        assertEquals(Arrays.asList(owner), first.getOwners());
        assertSame(second, list.getById(2));
        assertNull(list.getById(3));
        assertTrue(list.remove(first));
        assertEquals(Collections.emptyList(), first.getOwners());
        first.addOwner(owner);
        // first is no longer in the list, so remove returns false and leaves the hand-added owner
        // in place.
        assertFalse(list.remove(first));
        assertEquals(Arrays.asList(owner), first.getOwners());
        list.clear();
        assertEquals(Collections.emptyList(), second.getOwners());
        assertEquals(0, list.getList().size());
        try {
            list.getList().add(first);
            fail();
        } catch (UnsupportedOperationException readOnly) {
        }
    }
}
