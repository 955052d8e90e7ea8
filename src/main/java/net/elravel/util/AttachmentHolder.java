package net.elravel.util;

/**
 * Implement this to attach one object to classes.
 *
 */
public interface AttachmentHolder
{
  /**
   * Attaches anything to implemented Class.
   * @param attachement, to hold by implemented Class.
   */
  void attach(Object attachement);
  /**
   * Get the attached object.
   * @return object.
   */
  Object getAttachment();
}
