package net.elravel.util;

import java.util.Collection;
import java.util.Map;

/**
 * Implement this to add multiple attachments to classes.
 * @see AttachmentHolder
 *
 */
public interface MultipleAttachmentHolder
{
  /**
   * Gets attached object by key.
   * @param key of attachment.
   * @return attachment by key.
   */
  Object getAttachment(String key);
  /**
   * Adds a object with key to class.
   * @param key to attach with.
   * @param attachement to hold.
   */
  void addAttachment(String key, Object attachement);
  /**
   * Removes attachment by key.
   * @param key of attached Object.
   */
  void removeAttachment(String key);
  /**
   * Get all entries of attachments as Map.Entry.
   * @return Map.Entries of attachments.
   */
  Collection<Map.Entry>getEntries();
}
