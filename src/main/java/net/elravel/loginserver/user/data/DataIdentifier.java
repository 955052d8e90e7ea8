/*
 * Names a piece of stored data by a class name plus a set of properties, and turns that pair to
 * and from bytes through a packet. getBytes writes the class name and then the serialized
 * properties, and fillFromBytes reads them back in the same order, so the two must change
 * together. Identifiers match when their names are equal ignoring case and their properties have
 * equal contents.
 */
package net.elravel.loginserver.user.data;

import java.util.Collection;

import net.elravel.blitzio.RawPacket;
import net.elravel.util.AGFProperties;
import net.elravel.util.ByteFillable;

public class DataIdentifier implements ByteFillable
{
	private String className;
	private AGFProperties parameters;
	
	public DataIdentifier(String className)
	{
		this(className, new AGFProperties());
	}
	
	public DataIdentifier(Class classObject)
	{
		this(classObject.getName());
	}
	
	public DataIdentifier(Class classObject,AGFProperties parameters)
	{
		this(classObject.getName(), parameters);
	}

	public DataIdentifier(String className,AGFProperties parameters)
	{
		this.className = className;
		this.parameters = parameters;
	}
	
	/**
	 * Rebuilds an identifier from the output of getBytes; both fields are set by fillFromBytes.
	 */
	public DataIdentifier(byte[] bytes)
	{
		fillFromBytes(bytes);
	}

	public String getClassName(){return className;}
	public AGFProperties getParameters(){return parameters;}

	@Override
	public byte[] getBytes()
	{
		RawPacket packet = new RawPacket();
		packet.writeStringAGF(className);
		packet.writeBytesAGF(parameters.getBytes(true));
		packet.finalizePacket();
		return packet.getPacketData();
	}

	@Override
	public final void fillFromBytes(byte[] bytes)
	{
		RawPacket packet = new RawPacket(bytes);
		className = packet.readStringAGF();
		parameters = new AGFProperties(packet.readBytesAGF(),true);
	}

	/**
	 * Names match ignoring case, so "Foo" and "foo" with equal properties count as the same
	 * identifier; collectionContains uses this test.
	 */
	public boolean equals(DataIdentifier id2)
	{
		if(!(className.equalsIgnoreCase(id2.getClassName())))
			return false;
		return parameters.contentsEqual(id2.getParameters());
	}

	public String toString()
	{
		String output = className;
		if(!parameters.isEmpty())
			output += "\n" + parameters.toTextFile();
		return output;
	}
	
	public static boolean collectionContains(Collection<DataIdentifier> collection,DataIdentifier contents)
	{
		for(DataIdentifier current : collection)
			if(current.equals(contents))
				return true;
		return false;
	}
}
