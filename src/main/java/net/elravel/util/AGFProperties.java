/*
 * A string key/value table paired with a separate table of named byte arrays, with typed getters
 * and setters that store numbers and booleans as text. The binary form, built on RawPacket, writes
 * a count followed by the key/value pairs, then a count followed by the raw entries. The text form
 * alternates key and value tokens joined by a separator. Files are read and written in the binary
 * form with AGF strings. The empty propertyUpdated and tableUpdated hooks let subclasses observe
 * changes.
 */
package net.elravel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

import net.elravel.blitzio.RawPacket;

import org.elravel.rs2blitz.util.IOUtilities;

public class AGFProperties implements ByteConvertible {

    /**
     * A HashMap, so the order used by getBytes, toTextFile and getAllWithPrefix is unspecified.
     */
    private final Map<String, String> properties = new HashMap<String, String>();
    /**
     * A separate namespace, so the same name can exist here and in properties; size and isEmpty
     * count only properties.
     */
    private final Map<String, byte[]> rawData = new HashMap<String, byte[]>();

    public AGFProperties() {
    }
    

    /**
     * Keys and values are decoded in the non-AGF string form; raw data always uses the AGF form.
     */
    public AGFProperties(byte[] sourceData) {
        this(sourceData, false);
    }
    
    public AGFProperties(byte[] sourceData, boolean useAgfStrings) {
        this();
        
        loadFromBytes(sourceData, useAgfStrings);
    }

    public int size() {
        return properties.size();
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * A missing key and an empty value both give "", so use getProperty to tell them apart.
     */
    public String getStringProperty(String key) {
        String prop = properties.get(key);
        if (prop == null) {
            return "";
        }
        return prop;
    }

    public void setProperty(String key, String value) {
        if (value == null) {
            // Null values are rejected, so a null from getProperty means the key is absent.
            throw new RuntimeException("A property cannot be null!");
        }
        if (properties.get(key) != null) {
            // Overwriting a key calls propertyUpdated twice: once through removeProperty and once
            // after the put.
            removeProperty(key);
        }
        properties.put(key, value);
        propertyUpdated(key, false);
    }

    public void removeProperty(String property) {
        properties.remove(property);
        // The hook fires even when the key was not present.
        propertyUpdated(property, false);
    }

    public void removeAllWithPrefix(String prefix) {
        Iterator<Map.Entry<String, String>> iter = properties.entrySet().iterator();

        while (iter.hasNext()) {
            Entry<String, String> ent = iter.next();

            if (ent.getKey().startsWith(prefix)) {
                // Entries are removed through the iterator to avoid a
                // ConcurrentModificationException, and the hook fires after each removal.
                iter.remove();
                propertyUpdated(ent.getKey(), false);
            }
        }
    }

    public void clear() {
        // Neither hook fires here.
        properties.clear();
        rawData.clear();
    }

    public List<String> getAllWithPrefix(String prefix) {
        List<String> returnVal = new ArrayList<String>();

        for (Entry<String, String> ent : properties.entrySet()) {
            if (ent.getKey().startsWith(prefix)) {
                // Collects keys, not values.
                returnVal.add(ent.getKey());
            }
        }

        return returnVal;
    }

    public void setIntegerProperty(String property, int value) {
        setProperty(property, String.valueOf(value));
    }

    public int getIntegerProperty(String property) {
        Integer result = getIntegerObjectProperty(property);
        if (result == null) {
            return 0;
        }
        return result;
    }

    public Integer getIntegerObjectProperty(String property) {
        String p = getProperty(property);
        // An empty value counts as missing, so getIntegerProperty returns 0 for it; non-numeric
        // text such as "abc" throws NumberFormatException.
        if (p == null || p.equalsIgnoreCase("")) {
            return null;
        }
        return Integer.parseInt(p);
    }

    public void setLongProperty(String property, long value) {
        setProperty(property, String.valueOf(value));
    }

    public long getLongProperty(String property) {
        Long result = getLongObjectProperty(property);
        if (result == null) {
            return 0L;
        }
        return result;
    }

    public Long getLongObjectProperty(String property) {
        String p = getProperty(property);
        if (p == null || p.equalsIgnoreCase("")) {
            return null;
        }
        return Long.parseLong(p);
    }

    public void setDoubleProperty(String property, double value) {
        setProperty(property, String.valueOf(value));
    }

    public double getDoubleProperty(String property) {
        Double result = getDoubleObjectProperty(property);
        if (result == null) {
            return 0.0;
        }
        return result;
    }

    public Double getDoubleObjectProperty(String property) {
        String p = getProperty(property);
        // Unlike the integer and long getters, an empty value reaches the parser, and
        // Double.parseDouble throws NumberFormatException for it.
        if (p == null) {
            return null;
        }
        return Double.parseDouble(p);
    }

    public void setFloatProperty(String property, float value) {
        setProperty(property, String.valueOf(value));
    }

    public float getFloatProperty(String property) {
        Float result = getFloatObjectProperty(property);
        if (result == null) {
            return 0.0f;
        }
        return result;
    }

    public Float getFloatObjectProperty(String property) {
        String p = getProperty(property);
        if (p == null) {
            return null;
        }
        return Float.parseFloat(p);
    }

    public void setBooleanProperty(String property, boolean value) {
        setProperty(property, String.valueOf(value));
    }

    public boolean getBooleanProperty(String property) {
        Boolean result = getBooleanObjectProperty(property);
        if (result == null) {
            return false;
        }
        return result;
    }

    public Boolean getBooleanObjectProperty(String property) {
        String p = getProperty(property);
        if (p == null) {
            return null;
        }
        // Only "true", in any case, gives true; any other text gives false.
        return Boolean.parseBoolean(p);
    }
    
    // Raw Data methods:
    public void setRawData(String name, byte[] data) {
        // The array is stored as given, so later changes by the caller show through; the hook
        // receives isRaw true.
        rawData.put(name, data);
        propertyUpdated(name, true);
    }
    
    public byte[] getRawData(String name) {
        byte[] data = rawData.get(name);
        
        if (data == null) {
            // A missing name gives a new empty array; getRawDataObject gives null instead.
            return new byte[0];
        }
        return data;
    }
    
    public byte[] getRawDataObject(String name) {
        return rawData.get(name);
    }
    
    // Utility methods

    public byte[] getBytes() {
        return getBytes(false);
    }
    
    public byte[] getBytes(boolean useAgfStrings) {
        // The flag changes only how string properties are encoded, so the same flag must be passed
        // when loading; raw entries are always written as an AGF string plus AGF bytes.
        RawPacket packet = new RawPacket();

        Set<Entry<String, String>> entries = properties.entrySet();

        packet.writeWord(entries.size());

        for (Entry<String, String> ent : entries) {
            if (useAgfStrings) {
                packet.writeStringAGF(ent.getKey());
                packet.writeStringAGF(ent.getValue());
            } else {
                packet.writeString(ent.getKey());
                packet.writeString(ent.getValue());
            }
        }
        
        packet.writeWord(rawData.size());
        
        for (Entry <String, byte[]> ent : rawData.entrySet()) {
            packet.writeStringAGF(ent.getKey());
            packet.writeBytesAGF(ent.getValue());
        }

        packet.finalizePacket();

        return packet.packetData;
    }

    /**
     * Builds a separate object and leaves this one unchanged.
     */
    public AGFProperties createFromBytes(byte[] sourceData) {
        return createFromBytes(sourceData, false);
    }
    
    public AGFProperties createFromBytes(byte[] sourceData, boolean useAgfStrings) {
        AGFProperties properties = new AGFProperties();

        properties.loadFromBytes(sourceData, useAgfStrings);

        return properties;
    }

    private void loadFromBytes(byte[] sourceData, boolean useAgfStrings) {
        // Zero-length input, such as an empty file, loads as empty tables.
        if (sourceData.length == 0) {
            return;
        }

        RawPacket packet = new RawPacket(sourceData);

        int size = packet.readUnsignedWord();

        for (int i = 0; i < size; i++) {
            if (useAgfStrings) {
                // Java evaluates arguments left to right, so the key is read before the value.
                setProperty(packet.readStringAGF(), packet.readStringAGF());
            } else {
                setProperty(packet.readString(), packet.readString());
            }
        }
        
        size = packet.readUnsignedWord();
        for (int i = 0; i < size; i++) {
            // Loading goes through setProperty and setRawData, so the hooks fire for each entry;
            // when this runs from a constructor, an overriding hook runs before the subclass's
            // constructor body.
            setRawData(packet.readStringAGF(), packet.readBytesAGF());
        }
    }
    
    public String toTextFile() {
        return toTextFile("\n");
    }
    
    /**
     * Each key and value is followed by the separator, so {a=1} with "|" gives "a|1|".
     */
    public String toTextFile(String separater) {
        String output = "";
        
        for (Entry<String, String> e : properties.entrySet()) {
            output += e.getKey() + separater;
            output += e.getValue() + separater;
        }
        
        return output;
    }

    public static AGFProperties fromTextFile(byte[] source) {
        // The bytes are decoded with the platform default charset.
        return fromTextFile(new String(source));
    }
    
    public static AGFProperties fromTextFile(String source) {
        return fromTextFile(source, "\n");
    }
    
    public static AGFProperties fromTextFile(String source, String seperator) {
        AGFProperties returnVal = new AGFProperties();
        // StringTokenizer treats each character of seperator as a delimiter and skips empty
        // tokens, so {a="", b="2"} written as "a\n\nb\n2\n" reads back as a=b, and the lone "2" is
        // dropped.
        StringTokenizer tok = new StringTokenizer(source, seperator);
        
        while (tok.hasMoreTokens()) {
            try {
                String key = tok.nextToken();
                String value = tok.nextToken();
                
                returnVal.setProperty(key, value);
            } catch (NoSuchElementException e) {}
        }
        
        return returnVal;
    }
    
    /**
     * Merges into the existing table without clearing it; matching keys are overwritten.
     */
    public void fillFromTextFile(String source, String seperator) {
        StringTokenizer tok = new StringTokenizer(source, seperator);
        
        while (tok.hasMoreTokens()) {
            try {
                String key = tok.nextToken();
                String value = tok.nextToken();
                
                setProperty(key, value);
            } catch (NoSuchElementException e) {}
        }
    }
    
    public Collection<Entry<String, String>> getEntries() {
        // A read-only view that reflects later changes to the table.
        return Collections.unmodifiableSet(properties.entrySet());
    }
    
    public void ensureProperty(String name) {
        if (getProperty(name) == null) {
            // A value of "" reads as 0 through getIntegerProperty and getLongProperty.
            setProperty(name, "");
        }
    }

    public AGFProperties cloneProperties() {
        // Only string properties are copied; raw data is left out.
        AGFProperties clone = new AGFProperties();

        for (Entry<String, String> ent : properties.entrySet()) {
            clone.setProperty(ent.getKey(), ent.getValue());
        }

        return clone;
    }

    /**
     * Checks only this object's keys against toCheck, so extra keys in toCheck and all raw data
     * are ignored, and a.contentsEqual(b) can differ from b.contentsEqual(a).
     */
    public boolean contentsEqual(AGFProperties toCheck) {
        for (Entry<String, String> ent : properties.entrySet()) {
            String otherValue = toCheck.getProperty(ent.getKey());

            if (ent.getValue() == null && otherValue == null) {
                continue;
            }

            if (otherValue == null || !otherValue.equals(ent.getValue())) {
                return false;
            }
        }

        return true;
    }

    public void saveToFile(File location) throws IOException {
        saveToFile(this, location);
    }

    public void addAllFrom(AGFProperties addFrom) {
        for (Entry<String, String> ent : addFrom.properties.entrySet()) {
            // Writes straight to the map, bypassing setProperty, so no per-key hook fires and
            // tableUpdated runs once at the end.
            properties.put(ent.getKey(), ent.getValue());
        }
        
        // Raw data is replaced rather than merged, and the byte arrays are shared with addFrom.
        rawData.clear();
        for (Entry<String, byte[]> ent : addFrom.rawData.entrySet()) {
            rawData.put(ent.getKey(), ent.getValue());
        }
        tableUpdated();
    }

    public void copyFrom(AGFProperties copyFrom) {
        // Clearing first makes the string properties match copyFrom exactly; addAllFrom already
        // replaces the raw data.
        properties.clear();
        addAllFrom(copyFrom);
    }

    public static AGFProperties loadFromFile(File location) throws IOException {
        long fileSize = location.length();

        if (fileSize > Integer.MAX_VALUE) {
            throw new IOException("File is too large.");
        }

        byte[] fileBuf = new byte[(int) fileSize];

        InputStream input = new FileInputStream(location);
        try {
            int readBufIndex = 0;
            while (readBufIndex < fileBuf.length) {
                // read may return fewer bytes than asked for, so the loop continues until the
                // buffer is full or the end of the stream.
                int bytesRead = input.read(fileBuf, readBufIndex, fileBuf.length - readBufIndex);

                if (bytesRead < 0) {
                    break;
                }

                readBufIndex += bytesRead;
            }

            // The file held fewer bytes than its reported length.
            if (readBufIndex < fileBuf.length) {
                throw new IOException("Could not completely read file " + location.getName());
            }
        } finally {
            // Closing in finally releases the stream on failure too.
            input.close();
        }

        // The AGF string form matches what saveToFile writes through getBytes(true).
        return new AGFProperties(fileBuf, true);
    }
    
    public static void saveToFile(AGFProperties data, File location) throws IOException {
        IOUtilities.saveBytesToFile(location, data.getBytes(true));
    }

    @Override
    public String toString() {
        return toTextFile("|");
    }
    
    protected void propertyUpdated(String property, boolean isRaw) {}
    
    protected void tableUpdated() {}

    public static AGFProperties listToProperties(List<String> list) {
        return listToProperties(list, "");
    }
    
    public static AGFProperties listToProperties(List<String> list, String name) {
        AGFProperties props = new AGFProperties();

        // The count goes under name + "size" and the items under name + index; name "x" with [p,
        // q] gives xsize=2, x0=p and x1=q. A null element makes setProperty throw.
        props.setIntegerProperty(name + "size", list.size());

        for (int i = 0; i < list.size(); i++) {
            props.setProperty(name + i, list.get(i));
        }

        return props;
    }

    public static ArrayList<String> propertiesToList(AGFProperties props) {
        return propertiesToList(props, "");
    }
    
    public static ArrayList<String> propertiesToList(AGFProperties props, String name) {
        ArrayList<String> list = new ArrayList<String>();

        // A missing count reads as 0 and gives an empty list, while a missing item adds null.
        int size = props.getIntegerProperty(name + "size");

        for (int i = 0; i < size; i++) {
            list.add(props.getProperty(name + i));
        }

        return list;
    }
}
