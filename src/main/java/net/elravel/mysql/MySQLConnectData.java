/*
 * Holds the changeable settings for reaching a MySQL database: login, host, port and database
 * name. Values come from a constructor, from another instance, or from command-line flags through
 * parseArguments. getDatabaseURL assembles them into the JDBC URL that the connection factory
 * reads each time it opens a connection.
 */
package net.elravel.mysql;

public class MySQLConnectData
{
	public static MySQLConnectData DEFAULT_CONNECT = new MySQLConnectData("root","","127.0.0.1",3306,"database");
	
	private String username = "root";
	private String password = "";
	private String address = "127.0.0.1";
	private int port = 3306;
	private String database = "database";
	
	public MySQLConnectData(String username,String password,String address,int port,String database)
	{
		this.username = username;
		this.password = password;
		this.address = address;
		this.port = port;
		this.database = database;
	}
	
	public MySQLConnectData(MySQLConnectData toCopy)
	{
		this.username = toCopy.username;
		this.password = toCopy.password;
		this.address = toCopy.address;
		this.port = toCopy.port;
		this.database = toCopy.database;
	}
	
	/**
	 * Keeps the field defaults, which match DEFAULT_CONNECT.
	 */
	public MySQLConnectData(){}
	
	/**
	 * Unlike the copy constructor, this goes through the setters and overwrites an existing
	 * instance in place, so anyone holding that instance sees the new values.
	 */
	public void copyFrom(MySQLConnectData toCopy)
	{
		this.setUsername(toCopy.getUsername());
		this.setPassword(toCopy.getPassword());
		this.setAddress(toCopy.getAddress());
		this.setPort(toCopy.getPort());
		this.setDatabase(toCopy.getDatabase());
	}
	
	public void setCredentials(String username,String password)
	{
		this.setUsername(username);
		this.setPassword(password);
	}
	
	public void setServerInfo(String address,int port,String database)
	{
		this.setAddress(address);
		this.setPort(port);
		this.setDatabase(database);
	}
	
	public String getDatabaseURL(){return "jdbc:mysql://" + this.getAddress() + ":" + this.getPort() + "/" + this.getDatabase() + "?autoReconnect=true";}
	
	public void parseArguments(String[] args){this.parseArguments(args, "");}
	
	/**
	 * A flag matches ignoring case after a dash and the prefix, so with prefix "login" the args
	 * "-LoginMySQLPort 3307" set port 3307. Each flag must be followed by its value, a non-numeric
	 * port makes parseInt throw, and any argument that matches no flag is skipped.
	 */
	public void parseArguments(String[] args,String argPrefix)
	{
		for(int i = 0; i < args.length; i++)
		{
			boolean useNext = false;
			String currentString = args[i];
			if(currentString.equalsIgnoreCase("-" + argPrefix + "mysqlip"))
			{
				setAddress(args[i + 1]);
				useNext = true;
			}
			else if(currentString.equalsIgnoreCase("-" + argPrefix + "mysqlport"))
			{
				setPort(Integer.parseInt(args[i + 1]));
				useNext = true;
			}
			else if(currentString.equalsIgnoreCase("-" + argPrefix + "mysqlusername"))
			{
				setUsername(args[i + 1]);
				useNext = true;
			}
			else if(currentString.equalsIgnoreCase("-" + argPrefix + "mysqlpassword"))
			{
				setPassword(args[i + 1]);
				useNext = true;
			}
			else if(currentString.equalsIgnoreCase("-" + argPrefix + "mysqldatabase"))
			{
				setDatabase(args[i + 1]);
				useNext = true;
			}
			// Steps past the value just used so it is not read as a flag.
			if(useNext)
				i++;
		}
	}

	public String getUsername(){return username;}
	public void setUsername(String username){this.username = username;}
	public String getPassword(){return password;}
	public void setPassword(String password){this.password = password;}
	public String getAddress(){return address;}
	public void setAddress(String address){this.address = address;}
	public int getPort(){return port;}
	public void setPort(int port){this.port = port;}
	public String getDatabase(){return database;}
	public void setDatabase(String database){this.database = database;}
}
