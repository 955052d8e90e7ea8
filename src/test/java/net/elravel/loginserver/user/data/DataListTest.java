/*
 * Tests DataList, whose entries are keyed by a DataIdentifier built from a data class plus
 * optional AGFProperties parameters. Nested stores a string as its bytes and reports itself
 * global; Local is the same but not global, which is what copyGlobal filters on. The tests cover
 * adding, overwriting, lookup and removal by identifier, copying global entries, round trips
 * through bytes and packets, and the iterator refusing removal.
 */
package net.elravel.loginserver.user.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Iterator;

import net.elravel.blitzio.RawPacket;
import net.elravel.util.AGFProperties;
import net.elravel.util.ByteConvertible;

import org.junit.Test;

public class DataListTest {

    /**
     * createFromBytes and getBytes both use the platform default charset, so a value round-trips
     * on the same machine.
     */
    public static class Nested implements Data {
        String value;

        public Nested() {
        }

        Nested(String value) {
            this.value = value;
        }

        @Override
        public boolean isGlobal() {
            return true;
        }

        @Override
        public ByteConvertible createFromBytes(byte[] data) {
            return new Nested(new String(data));
        }

        @Override
        public byte[] getBytes() {
            // Throws NullPointerException while value is unset, as it is after the no-argument
            // constructor.
            return value.getBytes();
        }
    }

    public static class Local extends Nested {
        public Local() {
        }

        @Override
        public boolean isGlobal() {
            return false;
        }
    }

    /**
     * Builds parameters with a single "slot" entry; in these tests, equal slot values give equal
     * identifiers.
     */
    private static AGFProperties params(String value) {
        AGFProperties params = new AGFProperties();
        params.setProperty("slot", value);
        return params;
    }

    /**
     * The two adds with slot 1 leave one entry holding "b", so the size is 2, counting "c" in slot
     * 2. An identifier without parameters does not match a parameterised entry. Lookup by the Data
     * interface returns "b" before the removal and "c" after it.
     */
    @Test
    public void entriesAreAddedOverwrittenFoundAndRemovedByIdentifier() {
        DataList list = new DataList();
        list.addData(new Nested("a"), params("1"));
        list.addData(new Nested("b"), params("1"));
        list.addData(new Nested("c"), params("2"));
        try {
            // With false, adding to an identifier that is already taken throws instead of
            // overwriting.
            list.addData(new DataIdentifier(Nested.class, params("2")), new Nested("d"), false);
            fail();
        } catch (RuntimeException exists) {
        }

        assertEquals(2, list.size());
        assertEquals("b", ((Nested) list.getData(new DataIdentifier(Nested.class, params("1")))).value);
        assertEquals("b", ((Nested) list.getData(Data.class)).value);
        assertNull(list.getData(new DataIdentifier(Nested.class)));
        list.removeData(new DataIdentifier(Nested.class, params("1")));
        assertEquals("c", ((Nested) list.getData(Data.class)).value);
        assertEquals(1, list.size());
    }

    /**
     * copyGlobal keeps the Nested entry and drops Local. That entry round-trips through getBytes
     * with an equal id and value. toString gives the class name, then each parameter name and
     * value, each followed by a newline. An identifier built from the class name as a string
     * matches one built from the class.
     */
    @Test
    public void copyGlobalKeepsOnlyGlobalEntriesAndEntriesRoundTripAsBytes() {
        DataList list = new DataList();
        list.addData(new Nested("shared"), params("1"));
        list.addDataWithoutParams(new Local());
        DataList global = list.copyGlobal();
        assertEquals(1, global.size());

        DataListEntry entry = global.iterator().next();
        DataListEntry copy = new DataListEntry(entry.getBytes());
        assertTrue(copy.getId().equals(entry.getId()));
        assertEquals("shared", ((Nested) copy.getData()).value);
        assertEquals(Nested.class.getName() + "\nslot\n1\n", copy.toString());
        assertTrue(DataIdentifier.collectionContains(Arrays.asList(new DataIdentifier(Local.class), copy.getId()),
                new DataIdentifier(Nested.class.getName(), params("1"))));
    }

    @Test
    public void iteratorRefusesRemove() {
        DataList list = new DataList();
        list.addDataWithoutParams(new Nested("a"));
        Iterator<DataListEntry> it = list.iterator();
        it.next();
        try {
            it.remove();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        assertEquals(1, list.size());
    }

    @Test
    public void nestedDataRoundTripsThroughAPacket() {
        DataList list = new DataList();
        list.addDataWithoutParams(new Nested("hello"));
        RawPacket out = new RawPacket();
        // The list is written, then finalizePacket seals the packet; a fresh RawPacket over
        // getPacketData reads it back.
        out.writeDataList(list);
        out.finalizePacket();

        DataList back = new RawPacket(out.getPacketData()).readDataList();

        assertEquals(1, back.size());
        assertEquals("hello", ((Nested) back.getData(new DataIdentifier(Nested.class))).value);
    }
}
