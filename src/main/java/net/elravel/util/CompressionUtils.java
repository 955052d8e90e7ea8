package net.elravel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * CompressionUtils is
 * a Utility class to compress and decompress byte[] raw data.
 * <br><i>Using:</i><br>
 * <code><font color='006799'>
 * &nbsp; byte[]myCompressedArray=compress(myUncompressedArrayPtr);
 * &nbsp; byte[]myUncompressedArray=decompress(myCompressedArrayPtr);
 * </font></code>
 *
 */
public class CompressionUtils
{
  /**
   * Size of the buffer used to read and write from/to stream.
   */
  private static final int BUFFER_SIZE = 1024;
  
  /**
   * Compress byte array and give back the compressed array.
   * @param myArray to compress.
   * @return compressed array.
   * @see #decompress(byte[])
   */
  public static byte[] compress(byte[] myArray)
  {
    // Writes the zlib-wrapped format, which decompress reads with the matching default Inflater.
    Deflater deflater = new Deflater();
    deflater.setLevel(Deflater.BEST_COMPRESSION);
    deflater.setInput(myArray);
    // finish() must come before the loop; otherwise finished() never turns true and the loop would
    // not end.
    deflater.finish();
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(myArray.length);
    byte[] buffer = new byte[BUFFER_SIZE];
    while (!deflater.finished())
    {
      int byteCount = deflater.deflate(buffer);
      outputStream.write(buffer, 0, byteCount);
    }
    deflater.end();
    try
    {
      outputStream.close();
    }
    catch (IOException e)
    {
      // closing a ByteArrayOutputStream has no effect
    }
    return outputStream.toByteArray();
  }

  /**
   * de-compress byte array and give back the de-compressed array.
   * @param myArray to de-compress.
   * @return de-compressed array.
   * @see #compress(byte[])
   */
  public static byte[] decompress(byte[] myArray)
  {
    Inflater inflater = new Inflater();
    inflater.setInput(myArray);
    // Inflated output is usually larger than the input; the stream grows past this initial
    // capacity as needed.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(myArray.length);
    byte[] buffer = new byte[BUFFER_SIZE];
    // Empty, truncated or corrupt input ends the loop without an exception. Only the bytes
    // inflated so far are returned, possibly none.
    while (!inflater.finished())
    {
      try
      {
        int byteCount = inflater.inflate(buffer);
        outputStream.write(buffer, 0, byteCount);
        // truncated input: nothing more can be inflated
        if (byteCount == 0 && (inflater.needsInput() || inflater.needsDictionary()))
          break;
      }
      catch (DataFormatException e)
      {
        // corrupt input: return what has been inflated so far
        break;
      }
    }
    inflater.end();
    try
    {
      outputStream.close();
    }
    catch (IOException e)
    {
      // closing a ByteArrayOutputStream has no effect
    }
    return outputStream.toByteArray();
  }
}
