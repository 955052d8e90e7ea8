package net.elravel.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A collection of static methods intended for array interaction.
 *
 */
public class ArrayUtilities
{
  /**
   * Returns all elements in a byte array separated by comma with ("" ").
   * @param array A byte array.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String byteArrayToString (byte[] array)
  {
    // Joins values with a bare comma and no spaces, e.g. {1, -2, 3} gives "1,-2,3". An empty array
    // gives "", which stringToByteArray reads back as an empty array.
    String parseString = "";
    // Set after the first element, so every later element is preceded by exactly one comma.
    boolean surpassed = false;
    for (int i = 0; i < array.length; i++)
    {
      if (surpassed)
        parseString += ",";
      else
        surpassed = true;
      parseString += String.valueOf(array[i]);
    }
    return parseString;
  }
  /**
   * Returns all elements in a byte collection separated by comma with ("" ").
   * @param bytes A Byte collection.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String byteCollectionToString (Collection<Byte>bytes)
  {
    // Unboxing into the primitive array throws NullPointerException if the collection holds a null
    // element.
    Byte[] boxedArray = bytes.toArray(new Byte[0]);
    byte[] realArray = new byte[boxedArray.length];
    for (int i = 0; i < boxedArray.length; i++)
    {
      realArray[i] = boxedArray[i];
    }
    return byteArrayToString(realArray);
  }
  /**
   * Converts a string into a byte array.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>byte</code>.
   * @return A byte array.
   */
  public static byte[] stringToByteArray (String stringList)
  {
    // Without this check "".split(",") yields one empty item, and parsing that would throw
    // NumberFormatException. A null argument throws NullPointerException.
    if (stringList.equalsIgnoreCase(""))
      return new byte[0];
    // Items are not trimmed, so "1, 2" fails on " 2". split drops trailing empty items, so "1,2,"
    // gives two values, while "1,,2" throws. Each value must lie in -128..127.
    String[] array = stringList.split(",");
    byte[] returnArray = new byte[array.length];
    for (int i = 0; i < array.length ; i++)
    {
      returnArray[i] = Byte.parseByte(array[i]);
    }
    return returnArray;
  }
  /**
   * Converts a string into a byte collection.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>byte</code>.
   * @return A byte collection.
   */
  public static Collection<Byte>stringToByteCollection (String stringList)
  {
    byte[] array = stringToByteArray(stringList);
    Collection<Byte>bytes = new ArrayList<Byte>();
    for (int i = 0; i < array.length ; i++)
    {
      bytes.add(array[i]);
    }
    return bytes;
  }
  /**
   * Returns all elements in a shorts array separated by comma with ("" ").
   * @param array A shorts array.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String shortArrayToString (short[] array)
  {
    String parseString = "";
    boolean surpassed = false;
    for (int i = 0; i < array.length; i++)
    {
      if (surpassed)
        parseString += ",";
      else
        surpassed = true;
      parseString += String.valueOf(array[i]);
    }
    return parseString;
  }
  /**
   * Returns all elements in a shorts collection separated by comma with ("" ").
   * @param shorts A Short collection.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String shortCollectionToString (Collection<Short>shorts)
  {
    Short[] boxedArray = shorts.toArray(new Short[0]);
    short[] realArray = new short[boxedArray.length];
    for (int i = 0; i < boxedArray.length; i++)
    {
      realArray[i] = boxedArray[i];
    }
    return shortArrayToString(realArray);
  }
  /**
   * Converts a string into a shorts array.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>short</code>.
   * @return A shorts array.
   */
  public static short[] stringToShortArray (String stringList)
  {
    if (stringList.equalsIgnoreCase(""))
      return new short[0];
    // Same format rules as stringToByteArray, but each value must lie in -32768..32767.
    String[] array = stringList.split(",");
    short[] returnArray = new short[array.length];
    for (int i = 0; i < array.length ; i++)
    {
      returnArray[i] = Short.parseShort(array[i]);
    }
    return returnArray;
  }
  /**
   * Converts a string into a shorts collection.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>short</code>.
   * @return A shorts collection.
   */
  public static Collection<Short>stringToShortCollection (String stringList)
  {
    short[] array = stringToShortArray(stringList);
    Collection<Short>shorts = new ArrayList<Short>();
    for (int i = 0; i < array.length ; i++)
    {
      shorts.add(array[i]);
    }
    return shorts;
  }
  /**
   * Returns all elements in a ints array separated by comma with ("" ").
   * @param array A ints array.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String intArrayToString (int[] array)
  {
    String parseString = "";
    boolean surpassed = false;
    for (int i = 0; i < array.length; i++)
    {
      if (surpassed)
        parseString += ",";
      else
        surpassed = true;
      parseString += String.valueOf(array[i]);
    }
    return parseString;
  }
  /**
   * Returns all elements in a ints collection separated by comma with ("" ").
   * @param ints An Integer collection.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String integerCollectionToString (Collection<Integer>ints)
  {
    Integer[] boxedArray = ints.toArray(new Integer[0]);
    int[] realArray = new int[boxedArray.length];
    for (int i = 0; i < boxedArray.length; i++)
    {
      realArray[i] = boxedArray[i];
    }
    return intArrayToString(realArray);
  }
  /**
   * Converts a string into a ints array.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>int</code>.
   * @return A ints array.
   * @see #stringToIntArray(String,String)
   */
  public static int[] stringToIntArray (String stringList)
  {
    // "~" is the default range marker, so "3~6" gives {3, 4, 5, 6}.
    return stringToIntArray(stringList,"~");
  }
  /**
   * Converts a string into a ints array.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>int</code>.
   * @param delimiter the string that marks the sign to handle the string as range if the case. Can be <code>null</code> unless.
   * @return A ints array.
   */
  public static int[] stringToIntArray (String stringList, String delimiter)
  {
    if (stringList.equalsIgnoreCase(""))
      return new int[0];
    String[] array;
    // The range branch is taken whenever the marker occurs anywhere, so ranges and comma lists
    // cannot be mixed: "1~3,5" fails on "3,5".
    if (delimiter != null && stringList.indexOf(delimiter) != -1)
    {
      // split takes a regular expression, so a delimiter containing characters such as "." or "|"
      // must be escaped by the caller.
      array = stringList.split(delimiter);
      int[] numberArray = new int[array.length];
      for (int i = 0; i < numberArray.length; i++)
      {
        // A bound is read as hexadecimal when it contains "0x", e.g. "0x10~0x12" gives {16, 17,
        // 18}. Uppercase "0X" is not recognised, and bounds are not trimmed, so "1 ~ 3" throws
        // NumberFormatException.
        if (array[i].indexOf("0x") != -1)
          numberArray[i] = Integer.parseInt(array[i].replaceAll("0x", ""), 16);
        else
          numberArray[i] = Integer.parseInt(array[i]);
      }
      // Only the first two bounds are used, and "5~" splits to a single item and throws
      // ArrayIndexOutOfBoundsException. Both ends are inclusive, so "3~1" yields 3 elements.
      int[] returnArray = new int[Math.abs(numberArray[1] - numberArray[0]) + 1];
      // Ascending range; equal bounds give a single element.
      if (numberArray[1] >= numberArray[0])
      {
        for (int i = 0, i2 = numberArray[0]; i2 <= numberArray[1]; i2++, i++)
        {
          returnArray[i] = i2;
        }
      }
      else
      {
        // Descending range, e.g. "3~1" gives {3, 2, 1}.
        for (int i = 0, i2 = numberArray[0]; i2 >= numberArray[1]; i2--, i++)
        {
          returnArray[i] = i2;
        }
      }
      return returnArray;
    }
    else
      array = stringList.replaceAll(" ", "").split(",");
    int[] returnArray = new int[array.length];
    for (int i = 0; i < array.length ; i++)
    {
      returnArray[i] = Integer.parseInt(array[i]);
    }
    return returnArray;
  }
  /**
   * Converts a string into a ints collection.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>int</code>.
   * @return A ints collection.
   */
  public static Collection<Integer>stringToIntegerCollection (String stringList)
  {
    // Goes through the "~" overload, so "1~4" gives a collection of four Integers.
    int[] array = stringToIntArray(stringList);
    Collection<Integer>ints = new ArrayList<Integer>();
    for (int i = 0; i < array.length ; i++)
    {
      ints.add(array[i]);
    }
    return ints;
  }
  /**
   * Returns all elements in a long array separated by comma with ("" ").
   * @param array A long array.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String longArrayToString (long[] array)
  {
    String parseString = "";
    boolean surpassed = false;
    for (int i = 0; i < array.length; i++)
    {
      if (surpassed)
        parseString += ",";
      else
        surpassed = true;
      parseString += String.valueOf(array[i]);
    }
    return parseString;
  }
  /**
   * Returns all elements in a Long collection separated by comma with ("" ").
   * @param longs A long collection.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String longCollectionToString (Collection<Long>longs)
  {
    Long[] boxedArray = longs.toArray(new Long[0]);
    long[] realArray = new long[boxedArray.length];
    for (int i = 0; i < boxedArray.length; i++)
    {
      realArray[i] = boxedArray[i];
    }
    return longArrayToString(realArray);
  }
  /**
   * Converts a string into a long array.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>long</code>.
   * @return A long array.
   */
  public static long[] stringToLongArray (String stringList)
  {
    if (stringList.equalsIgnoreCase(""))
      return new long[0];
    String[] array = stringList.split(",");
    long[] returnArray = new long[array.length];
    for (int i = 0; i < array.length ; i++)
    {
      returnArray[i] = Long.parseLong(array[i]);
    }
    return returnArray;
  }
  /**
   * Converts a string into a long collection.
   * @param stringList A ("" ") separated string, where the values were parsed to <code>long</code>.
   * @return A long collection.
   */
  public static Collection<Long>stringToLongCollection (String stringList)
  {
    long[] array = stringToLongArray(stringList);
    Collection<Long>longs = new ArrayList<Long>();
    
    for (int i = 0; i < array.length ; i++)
    {
      longs.add(array[i]);
    }
    return longs;
  }
  /**
   * Returns all elements in a float array separated by comma with ("" ").
   * @param array A float array.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String floatArrayToString (float[] array)
  {
    String parseString = "";
    boolean surpassed = false;
    for (int i = 0; i < array.length; i++)
    {
      if (surpassed)
        parseString += ",";
      else
        surpassed = true;
      // Uses Java's float text form, e.g. 1 becomes "1.0" and NaN becomes "NaN".
      // stringToFloatArray accepts both again.
      parseString += String.valueOf(array[i]);
    }
    return parseString;
  }
  /**
   * Returns all elements in a Float collection separated by comma with ("" ").
   * @param floats A float collection.
   * @return A string that represents the values separated with ("" ").
   */
  public static String floatCollectionToString (Collection<Float>floats)
  {
    Float[] boxedArray = floats.toArray(new Float[0]);
    float[] realArray = new float[boxedArray.length];
    for (int i = 0; i < boxedArray.length; i++)
    {
      realArray[i] = boxedArray[i];
    }
    return floatArrayToString(realArray);
  }
  /**
   * Converts a string into a float array.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>float</code>.
   * @return A float array.
   */
  public static float[] stringToFloatArray (String stringList)
  {
    if (stringList.equalsIgnoreCase(""))
      return new float[0];
    String[] array = stringList.split(",");
    float[] returnArray = new float[array.length];
    for (int i = 0; i < array.length ; i++)
    {
      // Float.parseFloat ignores surrounding whitespace, so "1.5, 2" parses here, unlike the
      // integral variants.
      returnArray[i] = Float.parseFloat(array[i]);
    }
    return returnArray;
  }
  /**
   * Converts a string into a float collection.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>float</code>.
   * @return A float collection.
   */
  public static Collection<Float>stringToFloatCollection (String stringList)
  {
    float[] array = stringToFloatArray(stringList);
    Collection<Float>floats = new ArrayList<Float>();
    
    for (int i = 0; i < array.length ; i++)
    {
      floats.add(array[i]);
    }
    return floats;
  }
  /**
   * Returns all elements in a double array separated by comma with ("" ").
   * @param array A double array.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String doubleArrayToString (double[] array)
  {
    String parseString = "";
    boolean surpassed = false;
    for (int i = 0; i < array.length; i++)
    {
      if (surpassed)
        parseString += ",";
      else
        surpassed = true;
      parseString += String.valueOf(array[i]);
    }
    return parseString;
  }
  /**
   * Returns all elements in a Double collection separated by comma with ("" ").
   * @param doubles A double collection.
   * @return A string that represents the values seperated with ("" ").
   */
  public static String doubleCollectionToString (Collection<Double>doubles)
  {
    Double[] boxedArray = doubles.toArray(new Double[0]);
    double[] realArray = new double[boxedArray.length];
    for (int i = 0; i < boxedArray.length; i++)
    {
      realArray[i] = boxedArray[i];
    }
    return doubleArrayToString(realArray);
  }
  /**
   * Converts a string into a double array.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>double</code>.
   * @return A double array.
   */
  public static double[] stringToDoubleArray (String stringList)
  {
    if (stringList.equalsIgnoreCase(""))
      return new double[0];
    String[] array = stringList.split(",");
    double[] returnArray = new double[array.length];
    for (int i = 0; i < array.length ; i++)
    {
      returnArray[i] = Double.parseDouble(array[i]);
    }
    return returnArray;
  }
  /**
   * Converts a string into a double collection.
   * @param stringList A ("" ") separated string, where the values where parsed to <code>double</code>.
   * @return A double collection.
   */
  public static Collection<Double>stringToDoubleCollection (String stringList)
  {
    double[] array = stringToDoubleArray(stringList);
    Collection<Double>doubles = new ArrayList<Double>();
    
    for (int i = 0; i < array.length ; i++)
    {
      doubles.add(array[i]);
    }
    return doubles;
  }
  /**
   * Returns all elements in a string array separated by parameter string.
   * @param stringList string array.
   * @param stringToAdd The string inserted between values.
   * @return A string that represents the values separated with stringToAdd.
   */
  public static String stringArrayToString(String[] stringList, String stringToAdd)
  {
    // The separator goes only between elements; null elements are written as "null".
    String parseString = "";
    boolean surpassed = false;
    for (int i = 0; i < stringList.length; i++)
    {
      if (surpassed)
      {
        parseString += stringToAdd;
      }
      else
      {
        surpassed = true;
      }
      parseString += String.valueOf(stringList[i]);
    }
    return parseString;
  }
  /**
   * Returns all elements in a String collection separated by parameter string.
   * @param strings A String collection.
   * @param stringToAdd The string inserted between values.
   * @return A string that represents the values separated with stringToAdd.
   */
  public static String stringCollectionToString (Collection<String> strings,String stringToAdd)
  {
    String[] array = strings.toArray(new String[0]);
    return stringArrayToString(array, stringToAdd);
  }
  /**
   * Parses a string into a string array separated by parameter string.
   * @param stringList string to look for seperated strings.
   * @param stringToSeperate The string that separates the values.
   * @return A string array.
   */
  public static String[] stringToStringArray (String stringList, String stringToSeperate)
  {
    // An empty string gives an empty array rather than one empty item.
    if (stringList.equalsIgnoreCase(""))
      return new String[0];
    // The separator is a regular expression: "." matches every character, so "a.b" gives an empty
    // array, and metacharacters must be escaped. Trailing empty items are dropped.
    String[] array = stringList.split(stringToSeperate);
    return array;
  }
  /**
   * Parses a string into a string collection separated by parameter string.
   * @param stringList string to look for seperated strings.
   * @param stringToSeperate The string that separates the values.
   * @return A string collection.
   */
  public static Collection<String> stringToStringCollection (String stringList, String stringToSeperate)
  {
    String[] array = stringToStringArray(stringList, stringToSeperate);
    Collection<String>strings = new ArrayList<String>();
    for (int i = 0; i < array.length; i++)
    {
      strings.add(array[i]);
    }
    return strings;
  }
  /**
   * Converts an integer collection into an array.
   * @param numbers to convert into int[].
   * @return integer array from collection.
   */
  public static int[] integerCollectionToArray(Collection<Integer>numbers)
  {
    // The array is sized from size() before iterating; a null element throws NullPointerException
    // on unboxing.
    int[] array = new int[numbers.size()];
    int i = 0;
    for (int number : numbers)
    {
      array[i++] = number;
    }
    return array;
  }

  /**
   * Converts an string collection into an array.
   * @param strings to convert into String[].
   * @return string array from collection.
   */
  public static String[] stringCollectionToArray(Collection<String>strings)
  {
    String[] array = new String[strings.size()];
    int i = 0;
    for (String str : strings)
    {
      array[i++] = str;
    }
    return array;
  }

  /**
   * Converts an string array into agfproperties.
   * @return properties array from string.
   */
  public static AGFProperties arugmentsToProperties(String[] array)
  {
    // Example: {"-port", "80", "-v", "-name", "x"} gives port=80 as Integer, v=true and name="x".
    // Tokens without a leading "-" that do not follow a name are ignored.
    AGFProperties properties = new AGFProperties();
    for (int i = 0; i < array.length ; i++)
    {
      String propertyname = array[i];
      if (!propertyname.startsWith("-"))
        continue;
      // Only one dash is removed, so "--x" is stored as "-x".
      propertyname = propertyname.substring(1);
      // A name with nothing after it, or followed by another "-" token, is stored as the flag
      // true.
      Object value = true;
      if (i != array.length - 1)
      {
        String maybeValue = array[i + 1];
        // Negative numbers start with "-" and are therefore read as the next property name, not as
        // a value.
        if (!maybeValue.startsWith("-"))
        {
          value = maybeValue;
          try{
            // A value that parses as int is stored as Integer; otherwise it stays a String.
            value = Integer.parseInt(maybeValue);
          }
          catch(Exception e)
          {
          }
          // Skips the consumed value so it is not examined as a name.
          i++;
        }
      }
      setProperty(properties,propertyname,value);
    }
    return properties;
  }
  
  private static void setProperty(AGFProperties properties, String propertyName, Object value)
  {
    // Values built in this class are always String, Boolean or Integer; any other type would be
    // dropped without notice.
    if (value instanceof String)
      properties.setProperty(propertyName, (String)value);
    else if (value instanceof Boolean)
      properties.setBooleanProperty(propertyName, (Boolean)value);
    else if (value instanceof Integer)
      properties.setIntegerProperty(propertyName, (Integer)value);
  }
}
