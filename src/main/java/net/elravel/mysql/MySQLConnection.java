/*
 * Wraps one JDBC connection handed out by MySQLConnectionFactory and adds helpers that build
 * UPDATE and INSERT statements from column-to-value maps. Statements are prepared with generated
 * keys requested, so once the caller runs an insert, getSingleKey can read the new key.
 */
package net.elravel.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;

public class MySQLConnection 
{
	public final MySQLConnectionFactory parentFactory;
	
	private final Connection connection;
	
	protected MySQLConnection(MySQLConnectionFactory parentFactory,Connection connection)
	{
		this.parentFactory = parentFactory;
		this.connection = connection;
	}
	
	/**
	 * Needs a scrollable result set: it jumps to the last row to read its number, then rewinds so
	 * the caller can iterate from the start. An empty set gives 0.
	 */
	public static int getRowAmount(ResultSet res) throws SQLException
	{
		res.last();
		int rows = res.getRow();
		res.beforeFirst();
		return rows;
	}
	
	public ResultSet executeQuery(String query) throws SQLException
	{
		// The check is case-sensitive. Any other statement runs as an update, its Statement is
		// closed by the try block, and null is returned.
		if(query.startsWith("SELECT"))
			return this.createStatement().executeQuery(query);
		else
		{
			try (Statement statement = this.createStatement())
			{
				statement.executeUpdate(query);
			}
			return null;
		}
	}
	
	public Statement createStatement() throws SQLException{return connection.createStatement();}
	public PreparedStatement prepareStatement(String query) throws SQLException{return this.connection.prepareStatement(query,Statement.RETURN_GENERATED_KEYS);}
	public void close() throws SQLException{this.connection.close();}
	public Connection getConnection(){return connection;}
	
	@SuppressWarnings("rawtypes")
	public PreparedStatement updateQuery(String table,String where,Map<String,String> values) throws SQLException
	{
		String query = "";
		boolean first = true;
		for(Iterator i = values.entrySet().iterator(); i.hasNext();)
		{
			if(!first)
				query += ", ";
			else
				first = false;
			Map.Entry current = (Map.Entry)i.next();
			// Values are pasted in as written, so {"name": "'x'", "age": "3"} gives "name = 'x',
			// age = 3"; string literals need their own quotes.
			query += (String)current.getKey() + " = " + (String)current.getValue();
		}
		query = "UPDATE " + table + " SET " + query + " WHERE " + where;
		return this.prepareStatement(query);
	}
	
	@SuppressWarnings("rawtypes")
	public PreparedStatement insertQuery(String table,Map<String,String> values) throws SQLException
	{
		String keys = "";
		String vals = "";
		boolean first = true;
		for(Iterator i = values.entrySet().iterator(); i.hasNext();)
		{
			if(!first)
			{
				keys += ", ";
				vals += ", ";
			}
			else
				first = false;
			Map.Entry current = (Map.Entry)i.next();
			keys += (String)current.getKey();
			vals += (String)current.getValue();
		}
		// Columns and values are built in one loop, so their orders stay aligned.
		return this.prepareStatement("INSERT INTO " + table + " (" + keys + ") VALUES (" + vals + ")");
	}
	
	/**
	 * Reads column 1 of the first generated-key row; the statement must already have been
	 * executed.
	 */
	public static int getSingleKey(PreparedStatement result) throws SQLException
	{
		ResultSet res = result.getGeneratedKeys();
		res.first();
		return res.getInt(1);
	}
}
