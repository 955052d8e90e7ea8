/*
 * Bundles a property set and an attachment holder that the steps of one authentication share; the
 * protected constructor limits creation to this package and subclasses.
 */
package net.elravel.blitzio.authentication;

import net.elravel.util.AGFProperties;
import net.elravel.util.MultipleAttachmentHolderImpl;

public class AuthContext {
    
    private final AGFProperties properties;
    private final MultipleAttachmentHolderImpl attachments;
    
    protected AuthContext() {
        properties = new AGFProperties();
        attachments = new MultipleAttachmentHolderImpl();
    }
    
    public AGFProperties getProperties() {
        return properties;
    }
    
    public MultipleAttachmentHolderImpl getAttachments() {
        return attachments;
    }
    
}
