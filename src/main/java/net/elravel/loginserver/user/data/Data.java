package net.elravel.loginserver.user.data;

import net.elravel.util.ByteConvertible;

public interface Data extends ByteConvertible
{
	/**
	 * If this method returns true, a copy of the Data instance will be send to other servers. 
	 * Only set this to true if you really want to send that amount of data around across the whole server network.
	 */
	public boolean isGlobal();
}
