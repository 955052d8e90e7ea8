package net.elravel.mysql;

/**
 * Settings of the test server, from the system properties mysqlip, mysqlport, mysqlusername,
 * mysqlpassword and mysqldatabase; the defaults are what scripts/test.sh sets up on this machine.
 */
public class TestDatabase {

    public static MySQLConnectData connectData() {
        MySQLConnectData data = new MySQLConnectData();
        data.parseArguments(new String[]{
                "-mysqlip", System.getProperty("mysqlip", "localhost"),
                "-mysqlport", System.getProperty("mysqlport", "3306"),
                "-mysqlusername", System.getProperty("mysqlusername", "sapphire"),
                "-mysqlpassword", System.getProperty("mysqlpassword", "sapphire"),
                "-mysqldatabase", System.getProperty("mysqldatabase", "sapphire_test")});
        return data;
    }

    public static MySQLConnection connect() throws Exception {
        return new MySQLConnectionFactory(connectData()).newConnection();
    }
}
