/*
 * Exercises DefinitionManager against a MySQL test database through ItemDefinitions, which fills
 * the manager from item_definitions rows keyed by id. It first loads with the table dropped and
 * expects a RuntimeException, then creates two rows, loads, looks up both ids and a missing one,
 * and expects a further load to be refused.
 */
package com.elravel.sapphire.definitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.elravel.mysql.MySQLConnection;
import net.elravel.mysql.TestDatabase;

import org.junit.Test;

public class DefinitionManagerTest {

    static class ItemDefinition implements Definition {
        final String name;

        ItemDefinition(String name) {
            this.name = name;
        }
    }

    static class ItemDefinitions extends DefinitionManager<ItemDefinition> {
        @Override
        protected void loadDefinitions(MySQLConnection mysqlc) {
            try {
                ResultSet rows = mysqlc.executeQuery("SELECT id, name FROM item_definitions");
                while (rows.next()) {
                    put(rows.getInt(1), new ItemDefinition(rows.getString(2)));
                }
            } catch (SQLException e) {
                // Wrapping the SQLException is what turns the missing table into the
                // RuntimeException the test waits for.
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void loadsOnceFromTheDatabaseAndLooksUpById() throws Exception {
        MySQLConnection connection = TestDatabase.connect();
        // Dropped first so the initial load fails whatever earlier runs left behind.
        connection.executeQuery("DROP TABLE IF EXISTS item_definitions");
        ItemDefinitions definitions = new ItemDefinitions();
        try {
            definitions.load(connection);
            fail();
        } catch (RuntimeException tableMissing) {
        }

        connection.executeQuery("CREATE TABLE item_definitions (id INT PRIMARY KEY, name VARCHAR(32))");
        PreparedStatement insert = connection.getConnection().prepareStatement("INSERT INTO item_definitions VALUES (?, ?)");
        for (int id = 1; id <= 2; id++) {
            insert.setInt(1, id);
            insert.setString(2, "item" + id);
            insert.executeUpdate();
        }
        // This load succeeds after the failed one, so a failed load does not count as loaded.
        definitions.load(connection);

        assertEquals("item1", definitions.get(1).name);
        assertEquals("item2", definitions.get(2).name);
        // No row 3 was inserted, and get returns null for it.
        assertNull(definitions.get(3));
        try {
            definitions.load(connection);
            fail();
        } catch (RuntimeException alreadyLoaded) {
            assertEquals("Definitions already loaded.", alreadyLoaded.getMessage());
        }
        connection.close();
    }
}
