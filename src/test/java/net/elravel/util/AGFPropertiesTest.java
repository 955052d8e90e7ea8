/*
 * Tests AGFProperties, a table of string properties that holds raw byte entries apart from them.
 * The tests cover saving and loading files, typed setters and getters with their defaults, the
 * propertyUpdated hook, the byte and text forms, and the copy, merge and list helpers. Each test
 * builds its own tables, and TemporaryFolder supplies files that JUnit deletes afterwards.
 */
package net.elravel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AGFPropertiesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveToFileThenLoadFromFileGivesTheSameTable() throws Exception {
        AGFProperties props = new AGFProperties();
        props.setProperty("name", "sapphire");
        props.setIntegerProperty("port", 43594);
        props.setRawData("blob", new byte[]{1, 2, 3});
        File file = folder.newFile();
        // Fills the file with 4096 zero bytes first, so loading must not be misled by longer
        // earlier content.
        Files.write(file.toPath(), new byte[4096]);

        props.saveToFile(file);
        AGFProperties loaded = AGFProperties.loadFromFile(file);

        // size counts only the two string properties; the raw blob is held apart.
        assertEquals(2, loaded.size());
        assertTrue(loaded.contentsEqual(props) && props.contentsEqual(loaded));
        assertEquals(43594, loaded.getIntegerProperty("port"));
        assertArrayEquals(new byte[]{1, 2, 3}, loaded.getRawData("blob"));
    }

    @Test
    public void typedValuesReadBackAndAbsentOnesGiveDefaults() {
        final List<String> updates = new ArrayList<String>();
        AGFProperties props = new AGFProperties() {
            @Override
            protected void propertyUpdated(String property, boolean isRaw) {
                updates.add(property);
            }
        };
        props.setLongProperty("long", 1L << 40);
        props.setBooleanProperty("flag", true);
        props.setDoubleProperty("double", 3.5);
        props.setFloatProperty("float", 2.5f);
        props.setProperty("empty", "");
        props.setIntegerProperty("int", 1);
        props.setIntegerProperty("int", 2);

        assertEquals(1L << 40, props.getLongProperty("long"));
        assertTrue(props.getBooleanProperty("flag"));
        assertEquals(3.5, props.getDoubleProperty("double"), 0);
        assertEquals(2.5f, props.getFloatProperty("float"), 0);
        assertEquals(2, props.getIntegerProperty("int"));
        // An empty value reads as null through the Object getter instead of failing to parse.
        assertNull(props.getIntegerObjectProperty("empty"));
        assertNull(props.getBooleanObjectProperty("missing"));
        // Absent keys give defaults: 0 for numbers, "" for strings, an empty array for raw data,
        // and null for the Object forms.
        assertEquals(0, props.getLongProperty("missing"));
        assertEquals("", props.getStringProperty("missing"));
        assertEquals(0, props.getRawData("missing").length);
        assertNull(props.getRawDataObject("missing"));
        assertEquals(Arrays.asList("long", "flag", "double", "float", "empty", "int", "int", "int"), updates);
        try {
            // A null value is refused with an exception.
            props.setProperty("null", null);
            fail();
        } catch (RuntimeException expected) {
        }

        props.ensureProperty("ensured");
        assertEquals("", props.getProperty("ensured"));
        // Removes "flag" and "float"; "long" survives and is found by the prefix "lo".
        props.removeAllWithPrefix("f");
        assertEquals(Arrays.asList(), props.getAllWithPrefix("f"));
        assertEquals(Arrays.asList("long"), props.getAllWithPrefix("lo"));
    }

    /**
     * getBytes() and getBytes(true) are two encodings, each read back by its matching constructor
     * or by createFromBytes, and both keep raw data. toString joins the name and value, each
     * followed by "|". The text form drops a line without a value, such as "dangling".
     * fillFromTextFile reads alternating names and values split by the given separator.
     */
    @Test
    public void bytesRoundTripInBothStringFormsAndTextFormKeepsPairs() {
        AGFProperties props = new AGFProperties();
        props.setProperty("name", "two words");
        props.setRawData("blob", new byte[]{7});

        AGFProperties plain = new AGFProperties(props.getBytes());
        AGFProperties agf = new AGFProperties().createFromBytes(props.getBytes(true), true);
        assertTrue(plain.contentsEqual(props) && agf.contentsEqual(props));
        assertArrayEquals(new byte[]{7}, plain.getRawData("blob"));
        assertArrayEquals(new byte[]{7}, agf.getRawData("blob"));
        assertTrue(new AGFProperties(new byte[0]).isEmpty());

        assertEquals("name|two words|", props.toString());
        AGFProperties text = AGFProperties.fromTextFile((props.toTextFile() + "dangling\n").getBytes());
        assertEquals(1, text.size());
        assertEquals("two words", text.getProperty("name"));
        text.fillFromTextFile("a;1;b;2", ";");
        assertEquals("2", text.getProperty("b"));
    }

    /**
     * cloneProperties copies only strings, so raw data reads as empty. addAllFrom brings in the
     * source's strings and keeps "b", but target loses its raw "old". contentsEqual is one-sided:
     * every entry of source is in target, but not the reverse, until copyFrom. listToProperties
     * stores the count under prefix + "size", and reading without the prefix finds nothing.
     */
    @Test
    public void copiesMergesAndListsFollowTheirRules() {
        AGFProperties source = new AGFProperties();
        source.setProperty("a", "1");
        source.setRawData("raw", new byte[]{1});
        AGFProperties target = new AGFProperties();
        target.setProperty("b", "2");
        target.setRawData("old", new byte[]{2});

        assertEquals(0, source.cloneProperties().getRawData("raw").length);
        target.addAllFrom(source);
        assertEquals("2", target.getProperty("b"));
        assertNull(target.getRawDataObject("old"));
        assertTrue(source.contentsEqual(target));
        assertFalse(target.contentsEqual(source));
        target.copyFrom(source);
        assertTrue(target.contentsEqual(source));

        AGFProperties list = AGFProperties.listToProperties(Arrays.asList("x", "y"), "items");
        assertEquals(2, list.getIntegerProperty("itemssize"));
        assertEquals(Arrays.asList("x", "y"), AGFProperties.propertiesToList(list, "items"));
        assertEquals(0, AGFProperties.propertiesToList(list).size());
    }
}
