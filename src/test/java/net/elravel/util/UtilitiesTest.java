/*
 * Tests the util helpers. ArrayUtilities converts between strings, arrays and collections and
 * turns arguments into AGFProperties. TextUtils handles wording and formatting, and
 * CompressionUtils must round-trip. SimpleArrayList fills slots and grows, and the attachment
 * holders keep typed values. Each assertion pins an exact output, so a change in format fails at
 * once.
 */
package net.elravel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void arraysAndStringsConvertBothWays() {
        // Lists are comma-separated without spaces; parsing accepts a trailing comma, and an empty
        // string gives an empty array.
        assertEquals("1,-2,3", ArrayUtilities.byteArrayToString(new byte[]{1, -2, 3}));
        assertArrayEquals(new byte[]{1, -2, 3}, ArrayUtilities.stringToByteArray("1,-2,3,"));
        assertEquals(0, ArrayUtilities.stringToByteArray("").length);
        assertEquals("300,-4", ArrayUtilities.shortCollectionToString(ArrayUtilities.stringToShortCollection("300,-4")));
        assertEquals("5,6", ArrayUtilities.integerCollectionToString(Arrays.asList(5, 6)));
        assertEquals("9000000000", ArrayUtilities.longCollectionToString(ArrayUtilities.stringToLongCollection("9000000000")));
        // Floats print with a decimal, so "2" comes back as "2.0"; a space after the comma is
        // accepted.
        assertEquals("1.5,2.0", ArrayUtilities.floatCollectionToString(ArrayUtilities.stringToFloatCollection("1.5, 2")));
        assertEquals("0.25", ArrayUtilities.doubleCollectionToString(ArrayUtilities.stringToDoubleCollection("0.25")));
        // The separator is chosen per call: here the text is split on a space and joined with "-".
        assertEquals("a-b", ArrayUtilities.stringCollectionToString(ArrayUtilities.stringToStringCollection("a b", " "), "-"));
        assertArrayEquals(new String[]{"x"}, ArrayUtilities.stringCollectionToArray(Arrays.asList("x")));
        assertArrayEquals(new byte[]{7}, ArrayUtilities.stringToByteArray(ArrayUtilities.byteCollectionToString(Arrays.asList((byte) 7))));
    }

    @Test
    public void intListsAndRangesParse() {
        assertArrayEquals(new int[]{1, 2, 3}, ArrayUtilities.stringToIntArray("1, 2,3"));
        // a~b is an inclusive range that counts down when a is above b. With the separator "-",
        // hex bounds parse, so 0x10 to 0x12 gives 16, 17 and 18.
        assertArrayEquals(new int[]{3, 4, 5, 6}, ArrayUtilities.stringToIntArray("3~6"));
        assertArrayEquals(new int[]{3, 2, 1}, ArrayUtilities.stringToIntArray("3~1"));
        assertArrayEquals(new int[]{16, 17, 18}, ArrayUtilities.stringToIntArray("0x10-0x12", "-"));
        // A range with equal ends yields a single value.
        assertArrayEquals(new int[]{4}, ArrayUtilities.integerCollectionToArray(ArrayUtilities.stringToIntegerCollection("4~4")));
        assertEquals("1,2", ArrayUtilities.intArrayToString(ArrayUtilities.stringToIntArray("1~2")));
    }

    @Test
    public void argumentsBecomePropertiesOfTheirType() {
        // Only tokens that start with "-" begin a property, so "stray", before any flag, is
        // skipped. A flag followed by another flag or by nothing becomes true; otherwise the next
        // token is its value. "--last" keeps one dash in its name, which gives four entries.
        AGFProperties args = ArrayUtilities.arugmentsToProperties(new String[]{"stray", "-port", "80", "-v", "-name", "x", "--last"});
        assertEquals(80, args.getIntegerProperty("port"));
        assertTrue(args.getBooleanProperty("v"));
        assertEquals("x", args.getProperty("name"));
        assertTrue(args.getBooleanProperty("-last"));
        assertEquals(4, args.size());
    }

    @Test
    public void textHelpersFollowTheirRules() {
        // "apples" starts with a vowel yet gives "some", so the plural ending is checked before
        // the vowel, which is matched in any case.
        assertEquals("an", TextUtils.aAnOrSome("Apple"));
        assertEquals("some", TextUtils.aAnOrSome("apples"));
        assertEquals("a", TextUtils.aAnOrSome("pear"));
        // Zero counts as plural: s(0) is "s" and isOrAre(0) is "are".
        assertEquals("", TextUtils.s(1));
        assertEquals("s", TextUtils.s(0));
        assertEquals("are", TextUtils.isOrAre(0));
        assertEquals("Foo Bar Baz", TextUtils.capitalizeFirstLetterOfEverWord("foo bar baz"));
        assertEquals("", TextUtils.capitalizeFirstLetterOfEverWord(""));
        // Capitalises after a hyphen as well as after a space.
        assertEquals("Foo-Bar Baz", TextUtils.capitalizeFirstLetters("foo-bar baz"));
        assertEquals("abc", TextUtils.removeDigits("a1b22c"));
        // Width 5 cuts "aa bb cc" after "aa ", keeping the space, and "bb cc" fills the second
        // line exactly; width 0 leaves the text whole.
        assertArrayEquals(new String[]{"aa ", "bb cc"}, TextUtils.wrapText("aa bb cc", 5));
        assertArrayEquals(new String[]{"short"}, TextUtils.wrapText("short", 0));
        // Binary units divide by 1024, so 1536 is 1.5 KiB; SI units divide by 1000, so 1500 is 1.5
        // kB. Below one unit the raw count is shown in B.
        assertEquals("1.5 KiB", TextUtils.getHumanReadableByteCount(1536, false));
        assertEquals("1.5 kB", TextUtils.getHumanReadableByteCount(1500, true));
        assertEquals("999 B", TextUtils.getHumanReadableByteCount(999, true));
    }

    @Test
    public void compressionRoundTripsAndDamagedInputReturnsWhatInflated() {
        byte[] data = new byte[5000];
        Arrays.fill(data, (byte) 'z');
        byte[] compressed = CompressionUtils.compress(data);
        // 5000 equal bytes compress to under 100.
        assertTrue(compressed.length < 100);
        assertArrayEquals(data, CompressionUtils.decompress(compressed));
        // Half of the stream inflates to a partial result instead of an error, and bytes that are
        // not a valid stream give an empty array.
        assertTrue(CompressionUtils.decompress(Arrays.copyOf(compressed, compressed.length / 2)).length < data.length);
        assertEquals(0, CompressionUtils.decompress(new byte[]{1, 2, 3}).length);
    }

    @Test
    public void simpleArrayListFillsTheLowestHoleAndGrowsOnlyWhenAllowed() {
        SimpleArrayList<String> fixed = new SimpleArrayList<String>(2, 1);
        // add returns the slot it used: 1, then 2, then -1 once the list is full. Removing "a"
        // frees slot 1, and the next add reuses it.
        assertEquals(1, fixed.add("a"));
        assertEquals(2, fixed.add("b"));
        assertEquals(-1, fixed.add("c"));
        assertTrue(fixed.listFull());
        fixed.remove("a");
        assertEquals(1, fixed.add("d"));
        // set refuses an occupied slot, since 2 holds "b", and a slot past the fixed size; get out
        // of range gives null.
        assertFalse(fixed.set(2, "e"));
        assertFalse(fixed.set(5, "e"));
        assertNull(fixed.get(9));

        SimpleArrayList<String> growable = new SimpleArrayList<String>();
        for (int i = 0; i < 20; i++) {
            growable.add("v" + i);
        }
        // Twenty adds grow the default list to a maxIndex of 31.
        assertEquals(31, growable.maxIndex());
        assertTrue(growable.set(40, "far"));
        Iterator<String> it = growable.iterator();
        List<String> seen = new ArrayList<String>();
        // The iterator visits all 21 values and supports remove, which leaves only "far" at index
        // 40.
        while (it.hasNext()) {
            String value = (String) it.next();
            seen.add(value);
            if (value.startsWith("v")) {
                it.remove();
            }
        }
        assertEquals(21, seen.size());
        assertEquals(1, growable.size());
        assertEquals(40, growable.indexOf("far"));
    }

    @Test
    public void attachmentHoldersKeepTypedValues() {
        AttachmentHolderImpl single = new AttachmentHolderImpl();
        single.attach("one");
        assertEquals("one", single.getAttachment());

        MultipleAttachmentHolderImpl holder = new MultipleAttachmentHolderImpl();
        holder.addIntegerAttachment("int", 3);
        holder.addStringAttachment("text", "t");
        holder.addBooleanAttachment("flag", true);
        holder.addLongAttachment("long", 5L);
        holder.addAttachment("double", 1.5);
        holder.addAttachment("float", 2.5f);
        assertEquals(3, holder.getIntegerAttachment("int"));
        // A getter of the wrong type returns its default: 0 for an int read from a string, "" for
        // a string read from an int.
        assertEquals(0, holder.getIntegerAttachment("text"));
        assertEquals("", holder.getStringAttachment("int"));
        assertTrue(holder.getBooleanAttachment("flag"));
        assertEquals(5L, holder.getLongAttachment("long"));
        assertEquals(1.5, holder.getDoubleAttachment("double"), 0);
        assertEquals(2.5f, holder.getFloatAttachment("float"), 0);
        assertNull(holder.getBooleanObjectAttachment("missing"));

        MultipleAttachmentHolderImpl copy = new MultipleAttachmentHolderImpl();
        // copy gets all six entries, and removing "int" from holder afterwards leaves copy
        // unchanged.
        holder.addAllTo(copy);
        holder.removeAttachment("int");
        assertEquals(6, copy.getEntries().size());
        assertEquals(3, copy.getIntegerAttachment("int"));
        assertEquals(5, holder.getAttachments().size());
    }
}
