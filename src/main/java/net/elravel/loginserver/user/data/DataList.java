package net.elravel.loginserver.user.data;

import java.util.ArrayList;
import java.util.List;

import net.elravel.util.AGFProperties;
import net.elravel.util.ProtectedIterator;

public class DataList
{
	private final List<DataListEntry> entries = new ArrayList<DataListEntry>();

	/**
	 * Adds all entries from another DataList to the instance calling the method. Will overwrite any existing entries with the same id.
	 */
	public void addData(DataList toAdd){this.addData(toAdd,true);}
	
	/**
	 * Adds the Data instance preceeded by a DataIdentifier instance with the class of the Data instance and the provided parameters.
	 * <br>Will overwrite an existing Data instance with the same class and parameters.
	 */
	public void addData(Data toAdd,AGFProperties parameters){this.addData(new DataIdentifier(toAdd.getClass(),parameters), toAdd);}
	
	/**
	 * Adds the Data instance preceeded by a DataIdentifier instance with the class of the Data instance and empty parameters.
	 * <br>Will overwrite an existing Data instance with the same class and parameters.
	 */
	public void addDataWithoutParams(Data toAdd){this.addData(new DataIdentifier(toAdd.getClass()), toAdd);}
	
	public void addData(DataList toAdd,boolean overwrite)
	{
		ProtectedIterator<DataListEntry> iter = toAdd.iterator();
		DataListEntry current;
		while(iter.hasNext())
		{
			current = iter.next();
			this.addData(current.getId(), current.getData(),overwrite);
		}
	}

	/**
	 * Adds a Data instance with a preceeding DataIdentifier. Will overwrite any existing Data instance with the same DataIdentifier.
	 */
	public void addData(DataIdentifier id,Data toAdd){addData(id,toAdd,true);}

	/**
	 * Adds a Data instance with a preceeding DataIdentifier. Overwrites any existing Data instance with the same DataIdentifier, unless specified otherwise.
	 */
	public void addData(DataIdentifier id,Data toAdd,boolean overwrite)
	{
		if(toAdd == null)
			throw new NullPointerException();
		DataListEntry oldEntry = this.findEntry(id);
		if((oldEntry != null) && (!overwrite))
			throw new RuntimeException("Data already exists.");
		entries.remove(oldEntry);
		this.entries.add(new DataListEntry(id,toAdd));
	}

	/**
	 * Removes the stored Data instance that starts with the provided DataIdentifier.
	 */
	public void removeData(DataIdentifier id)
	{
		DataListEntry toRemove = this.findEntry(id);
		if(toRemove != null)
			this.entries.remove(toRemove);
	}

	/**
	 * Finds the index of the stored entry with the provided DataIdentifier, or of the first entry whose
	 * Data implements classLevel and whose parameters are equal. Returns -1 if none matches.
	 */
	private int findIndex(DataIdentifier id,Class classLevel)
	{
		for(DataListEntry current : entries)
		{
			if(id.equals(current.getId()))
				return entries.indexOf(current);
			else if(classLevel != null)
			{
				Class[] currentClasses = current.getData().getClass().getInterfaces();
				for(Class cl : currentClasses)
					if(classLevel.equals(cl))
					{
						if(id.getParameters().contentsEqual(current.getId().getParameters()))
							return entries.indexOf(current);
					}
			}
		}
		return -1;
	}

	/**
	 * Finds the stored entry with the provided DataIdentifier.
	 */
	private DataListEntry findEntry(DataIdentifier id)
	{
		for(DataListEntry current : entries)
			if(current.getId().equals(id))
				return current;
		return null;
	}

	/**
	 * Returns the first Data instance with the same DataIdentifier.
	 */
	public Data getData(DataIdentifier id)
	{
		DataListEntry entry = findEntry(id);
		return entry == null ? null : entry.getData();
	}

	/**
	 * Returns the first stored Data instance whose class implements the provided class and whose preceeding DataIdentifiers have the same parameters.
	 */
	public Data getData(Class level)
	{
		int index = findIndex(new DataIdentifier(level.getName()),level);
		return index == -1 ? null : entries.get(index).getData();
	}

	public ProtectedIterator<DataListEntry> iterator(){return new ProtectedIterator<DataListEntry>(entries.iterator());}
	public int size(){return entries.size();}
	
	public DataList copyGlobal()
	{
		DataList output = new DataList();
		for(DataListEntry current : this.entries)
			if(current.getData().isGlobal())
				output.addData(current.getId(), current.getData());
		return output;
	}
}
