/*
 * Pairs an identifier with its data so both travel as one byte array: the identifier's own bytes
 * go in as one nested block, then the data object, and fillFromBytes reads them back in that
 * order.
 */
package net.elravel.loginserver.user.data;

import net.elravel.blitzio.RawPacket;
import net.elravel.util.ByteFillable;

public class DataListEntry implements ByteFillable
{
	private DataIdentifier id;
	private Data data;
	
	public DataListEntry(DataIdentifier id,Data data)
	{
		this.id = id;
		this.data = data;
	}
	
	public DataListEntry(byte[] bytes){fillFromBytes(bytes);}

	public DataIdentifier getId(){return id;}
	public Data getData(){return data;}

	@Override
	public byte[] getBytes()
	{
		RawPacket packet = new RawPacket();
		packet.writeBytesAGF(id.getBytes());
		packet.writeData(data);
		packet.finalizePacket();
		return packet.getPacketData();
	}

	@Override
	public final void fillFromBytes(byte[] bytes)
	{
		RawPacket packet = new RawPacket(bytes);
		id = new DataIdentifier(packet.readBytesAGF());
		data = (Data)packet.readData();
	}

	/**
	 * Shows only the identifier, not the data.
	 */
	public String toString(){return id.toString();}
}
