/*
 * Keeps one object of any type, returned unchanged by getAttachment, which gives null until
 * something is attached.
 */
package net.elravel.util;

/**
 * Default implementation of one Object.
 *
 */
public class AttachmentHolderImpl
implements AttachmentHolder
{
  private Object attachment = null;
  
  /**
   * {@inheritDoc}
   */
  public void attach(Object attachement)
  {
    // Overwrites any earlier attachment; passing null clears it.
    this.attachment = attachement;
  }
  /**
   * {@inheritDoc}
   */
  public Object getAttachment()
  {
    return this.attachment;
  }
}
