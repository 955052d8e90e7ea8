package net.elravel.util;

/**
 * Implement this interface if you need to fill
 * your object with from a byte array.
 * If you rather like the <code>return byte[]</code> way,
 * then implement <code>ByteConvertible</code>.
 * @see ByteConvertible
 *
 */
public interface ByteFillable
{
  /**
   * Gets the data of that Class
   * and gives it as byte array.
   * @return data of object.
   * @see #fillFromBytes(byte[])
   */
  public byte[] getBytes();
  /**
   * Fills the the object with data.
   * @param data raw source to get the data from.
   * @see #getBytes()
   */
  public void fillFromBytes(byte[] data);
}
