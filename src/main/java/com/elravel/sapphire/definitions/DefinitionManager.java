/*
 * Keeps definitions in a concurrent map keyed by integer id. A subclass fills the map through put
 * while load runs its loadDefinitions, and callers then read entries with get.
 */
package com.elravel.sapphire.definitions;

import java.util.concurrent.ConcurrentHashMap;

import net.elravel.mysql.MySQLConnection;

public abstract class DefinitionManager<T extends Definition> {

    private final ConcurrentHashMap<Integer, T> definitions;
    private boolean loaded;

    public DefinitionManager() {
        this.definitions = new ConcurrentHashMap<Integer, T>();
    }

    /**
     * Returns null when no definition was stored under the id.
     */
    public T get(int id) {
        return definitions.get(id);
    }

    protected void put(int id, T def) {
        this.definitions.put(id, def);
    }

    /**
     * A second call throws. The flag is set only after loadDefinitions returns, so if loading
     * throws, load can be called again.
     */
    public void load(final MySQLConnection mysqlc) {
        if (loaded) {
            throw new RuntimeException("Definitions already loaded.");
        }
        loadDefinitions(mysqlc);
        this.loaded = true;
    }

    protected abstract void loadDefinitions(final MySQLConnection mysqlc);

}
