package net.elravel.blitzio.authentication;

import net.elravel.blitzio.BlitzStream;
import net.elravel.blitzio.Packet;
import net.elravel.blitzio.PacketOutStream;

/**
 * An authentication step which is chained to form an authentication protocol.
 */
public interface AuthStep {
    
    /**
     * The packet is null unless the previous response asked for bytes. Any exception thrown here
     * aborts the authentication.
     */
    public AuthStepResponse execute(BlitzStream src, Packet packet, PacketOutStream out, AuthContext context) throws AuthenticationException;
    
}
