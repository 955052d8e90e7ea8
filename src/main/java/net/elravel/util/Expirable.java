package net.elravel.util;

/**
 * Implement if you plan to age data.
 *
 */
public interface Expirable
{
  /**
   * Check if this object has expired.
   * @return true is this object has expired.
   */
  boolean isExpired();
}
