/*
 * Opens MySQL connections from a shared MySQLConnectData and loads the JDBC driver once, at
 * construction. newConnection reads the settings on each call, so changes to that object affect
 * later connections.
 */
package net.elravel.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MySQLConnectionFactory
{
	private final MySQLConnectData connectData;
	
	public MySQLConnectionFactory(){this(new MySQLConnectData());}
	
	public MySQLConnectionFactory(MySQLConnectData connectData)
	{
		this.connectData = connectData;
		try
		{
			//Loads mysql jdbc driver so that it can be used.
			Class.forName("com.mysql.jdbc.Driver");
		}
		catch(Exception ex)
		{
			// A missing driver surfaces as an unchecked error at construction time.
			throw new RuntimeException("MySQL Driver not found!");
		}
	}
	
	public MySQLConnection newConnection() throws SQLException
	{
		Connection connection = DriverManager.getConnection(getConnectionData().getDatabaseURL(),getConnectionData().getUsername(),getConnectionData().getPassword());
		return new MySQLConnection(this,connection);
	}
	
	public void testConnection() throws SQLException
	{
		MySQLConnection test = newConnection();
		// Any SQL failure reaches the caller as SQLException.
		test.executeQuery("SELECT 1");
		test.close();
	}
	
	public MySQLConnectData getConnectionData(){return this.connectData;}
}
