package net.elravel.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Default implementation of many list of objects.
 *
 */
public class MultipleAttachmentHolderImpl
implements MultipleAttachmentHolder
{
  /**
   * In a HashMap, keys are unordered, one null key is allowed, and access is not synchronized.
   */
  private final Map<String, Object>attachments = new HashMap<String, Object>();
  
  /**
   * {@inheritDoc}
   */
  public Object getAttachment(String key)
  {
    return this.attachments.get(key);
  }
  /**
   * {@inheritDoc}
   */
  public void addAttachment(String key, Object attachement)
  {
    // Replacing an existing key gives the same result as a plain put. A key mapped to null is
    // overwritten without removal.
    if (this.attachments.get(key) != null)
    {
      removeAttachment(key);
    }
    this.attachments.put(key, attachement);
  }
  /**
   * {@inheritDoc}
   */
  public void removeAttachment(String key)
  {
    this.attachments.remove(key);
  }
  /**
   * Adds all attachments of this object to the given holder.
   * @param holder receiving the attachments.
   */
  public void addAllTo(MultipleAttachmentHolder holder)
  {
    // Values are passed by reference and overwrite keys already in holder. holder must not be this
    // object, since replacing keys of the map being iterated can throw
    // ConcurrentModificationException.
    for (Map.Entry<String, Object> entry : this.attachments.entrySet())
    {
      holder.addAttachment(entry.getKey(), entry.getValue());
    }
  }
  /**
   * Gets a String attachment.
   * @return the attachment, or "" if missing or not a String.
   */
  public String getStringAttachment(String key)
  {
    String returnThis = getStringObjectAttachment(key);
    if (returnThis == null)
    {
      return "";
    }
    return returnThis;
  }
  /**
   * Gets a String attachment.
   * @return the attachment, or null if missing or not a String.
   */
  public String getStringObjectAttachment(String key)
  {
    try
    {
      Object obj = getAttachment(key);
      if (obj == null)
      {
        return null;
      }
      // A value of another type raises ClassCastException, which is caught below, so it reads as
      // missing.
      return (String)obj;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  /**
   * Gets an Integer attachment.
   * @return the attachment, or 0 if missing or not an Integer.
   */
  public int getIntegerAttachment(String key)
  {
    // The primitive getters cannot tell a missing key from a stored 0, "" or false; use the Object
    // variants to distinguish them.
    Integer returnThis = getIntegerObjectAttachment(key);
    if (returnThis == null)
    {
      return 0;
    }
    return returnThis;
  }
  /**
   * Gets an Integer attachment.
   * @return the attachment, or null if missing or not an Integer.
   */
  public Integer getIntegerObjectAttachment(String key)
  {
    try
    {
      Object obj = getAttachment(key);
      if (obj == null)
      {
        return null;
      }
      return (Integer)obj;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  /**
   * Gets a Double attachment.
   * @return the attachment, or 0 if missing or not a Double.
   */
  public double getDoubleAttachment(String key)
  {
    Double returnThis = getDoubleObjectAttachment(key);
    if (returnThis == null)
    {
      return 0;
    }
    return returnThis;
  }
  /**
   * Gets a Double attachment.
   * @return the attachment, or null if missing or not a Double.
   */
  public Double getDoubleObjectAttachment(String key)
  {
    try
    {
      Object obj = getAttachment(key);
      if (obj == null)
      {
        return null;
      }
      // The cast does not convert: a value stored by addIntegerAttachment reads here as null, so
      // getDoubleAttachment returns 0 for it.
      return (Double)obj;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  /**
   * Gets a Float attachment.
   * @return the attachment, or 0 if missing or not a Float.
   */
  public float getFloatAttachment(String key)
  {
    Float returnThis = getFloatObjectAttachment(key);
    if (returnThis == null)
    {
      return 0;
    }
    return returnThis;
  }
  /**
   * Gets a Float attachment.
   * @return the attachment, or null if missing or not a Float.
   */
  public Float getFloatObjectAttachment(String key)
  {
    try
    {
      Object obj = getAttachment(key);
      if (obj == null)
      {
        return null;
      }
      return (Float)obj;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  /**
   * Gets a Boolean attachment.
   * @return the attachment, or false if missing or not a Boolean.
   */
  public boolean getBooleanAttachment(String key)
  {
    Boolean returnThis = getBooleanObjectAttachment(key);
    if (returnThis == null)
    {
      return false;
    }
    return returnThis;
  }
  /**
   * Gets a Boolean attachment.
   * @return the attachment, or null if missing or not a Boolean.
   */
  public Boolean getBooleanObjectAttachment(String key)
  {
    try
    {
      Object obj = getAttachment(key);
      if (obj == null)
      {
        return null;
      }
      return (Boolean)obj;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  /**
   * Gets a Long attachment.
   * @return the attachment, or 0 if missing or not a Long.
   */
  public long getLongAttachment(String key)
  {
    Long returnThis = getLongObjectAttachment(key);
    if (returnThis == null)
    {
      return 0;
    }
    return returnThis;
  }
  /**
   * Gets a Long attachment.
   * @return the attachment, or null if missing or not a Long.
   */
  public Long getLongObjectAttachment(String key)
  {
    try
    {
      Object obj = getAttachment(key);
      if (obj == null)
      {
        return null;
      }
      return (Long)obj;
    }
    catch (Exception e)
    {
      return null;
    }
  }
  /**
   * Adds an int attachment.
   */
  public void addIntegerAttachment(String key, int value)
  {
    // Boxed to Integer, so it is readable by getIntegerAttachment but not by getLongAttachment or
    // getDoubleAttachment.
    addAttachment(key, value);
  }
  /**
   * Adds a String attachment.
   */
  public void addStringAttachment(String key, String value)
  {
    addAttachment(key, value);
  }
  /**
   * Adds a boolean attachment.
   */
  public void addBooleanAttachment(String key, boolean value)
  {
    addAttachment(key, value);
  }
  /**
   * Adds a long attachment.
   */
  public void addLongAttachment(String key, long value)
  {
    // Boxed to Long, so getIntegerAttachment returns 0 for it.
    addAttachment(key, value);
  }
  /**
   * {@inheritDoc}
   */
  public Collection<Map.Entry>getEntries()
  {
    // Live read-only view: later additions show up, and add or remove through it throws
    // UnsupportedOperationException.
    return Collections.unmodifiableCollection(this.attachments.entrySet());
  }
  /**
   * Gets all attached objects.
   * @return unmodifiable collection of the attachments.
   */
  public Collection<Object>getAttachments()
  {
    return Collections.unmodifiableCollection(this.attachments.values());
  }
}
