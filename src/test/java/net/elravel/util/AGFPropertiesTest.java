package net.elravel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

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
        Files.write(file.toPath(), new byte[4096]);

        props.saveToFile(file);
        AGFProperties loaded = AGFProperties.loadFromFile(file);

        assertEquals(2, loaded.size());
        assertTrue(loaded.contentsEqual(props) && props.contentsEqual(loaded));
        assertEquals(43594, loaded.getIntegerProperty("port"));
        assertArrayEquals(new byte[]{1, 2, 3}, loaded.getRawData("blob"));
    }
}
