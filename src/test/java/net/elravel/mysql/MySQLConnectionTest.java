/*
 * Tests MySQLConnectData argument parsing, which needs no server. Against a live MySQL server
 * configured by TestDatabase, it also tests checking a connection, creating a table, prepared
 * inserts and updates, generated keys and counting rows.
 */
package net.elravel.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MySQLConnectionTest {

    @Test
    public void parseArgumentsSetsTheFieldsOfTheURLWithAndWithoutPrefix() {
        MySQLConnectData plain = new MySQLConnectData();
        plain.parseArguments(new String[]{"-mysqlip", "db.example", "-mysqlport", "3307", "-mysqldatabase", "game",
                "-mysqlusername", "u", "-mysqlpassword", "p"});
        assertEquals("jdbc:mysql://db.example:3307/game?autoReconnect=true", plain.getDatabaseURL());
        assertEquals("u", plain.getUsername());
        assertEquals("p", plain.getPassword());

        MySQLConnectData prefixed = new MySQLConnectData();
        prefixed.parseArguments(new String[]{"-mysqlip", "ignored", "-LOGINmysqlip", "login.example", "-loginmysqlport", "3308",
                "-loginmysqldatabase", "login"}, "login");
        assertEquals("jdbc:mysql://login.example:3308/login?autoReconnect=true", prefixed.getDatabaseURL());
    }

    @Test
    public void testConnectionPassesOnGoodSettingsAndThrowsOnAWrongPassword() throws Exception {
        new MySQLConnectionFactory(TestDatabase.connectData()).testConnection();

        MySQLConnectData wrong = TestDatabase.connectData();
        // Appending to the good password makes it wrong, so the credentials are the only
        // difference from the first call.
        wrong.setPassword(wrong.getPassword() + "-wrong");
        try {
            new MySQLConnectionFactory(wrong).testConnection();
            fail();
        } catch (SQLException expected) {
        }
    }

    @Test
    public void createInsertUpdateAndCountRows() throws Exception {
        MySQLConnection connection = TestDatabase.connect();
        // DDL returns no result set, so executeQuery gives null.
        assertNull(connection.executeQuery("DROP TABLE IF EXISTS items"));
        assertNull(connection.executeQuery("CREATE TABLE items (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(32), amount INT)"));
        // Uses the MySQL driver's own connection class to check that the DDL calls left no
        // statement open.
        assertEquals(0, connection.getConnection().unwrap(com.mysql.jdbc.MySQLConnection.class).getActiveStatementCount());

        Map<String, String> values = new LinkedHashMap<String, String>();
        // The values are placeholders, so the parameters follow insertion order, name as 1 and
        // amount as 2, which is why a LinkedHashMap is used.
        values.put("name", "?");
        values.put("amount", "?");
        PreparedStatement insert = connection.insertQuery("items", values);
        insert.setString(1, "sword");
        insert.setInt(2, 1);
        insert.executeUpdate();
        int firstId = MySQLConnection.getSingleKey(insert);
        insert.setString(1, "shield");
        insert.setInt(2, 2);
        insert.executeUpdate();
        // The second insert's auto-increment key is one past the first, which shows the same
        // statement can be reused.
        assertEquals(firstId + 1, MySQLConnection.getSingleKey(insert));

        // The SET values take the first parameters and the WHERE clause the last: 1 is amount and
        // 2 is id.
        PreparedStatement update = connection.updateQuery("items", "id = ?", Collections.singletonMap("amount", "?"));
        update.setInt(1, 5);
        update.setInt(2, firstId);
        assertEquals(1, update.executeUpdate());

        ResultSet rows = connection.executeQuery("SELECT name, amount FROM items ORDER BY id");
        // The rows are counted before next(), and next() still lands on the first row, so counting
        // leaves the cursor before the first row.
        assertEquals(2, MySQLConnection.getRowAmount(rows));
        rows.next();
        assertEquals("sword", rows.getString(1));
        assertEquals(5, rows.getInt(2));
        connection.close();
    }
}
