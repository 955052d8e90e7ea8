package net.elravel.util;

/**
 * Implement this if you have to transmit
 * the object via sockets or stream.
 * If the best way of your data would to be write a problem,
 * then implement <code>ByteFillable</code>.
 * @see ByteFillable
 *
 */
public interface ByteConvertible
{
  /**
   * Creates the object from a byte array.
   * @param data raw source to get the data from.
   * @return ByteConvertible with specified data as return.
   * @see #getBytes()
   */
  ByteConvertible createFromBytes(byte[]data);
  /**
   * Gives the data as byte array.
   * @return data.
   * @see #createFromBytes(byte[])
   */
  byte[] getBytes();
}
