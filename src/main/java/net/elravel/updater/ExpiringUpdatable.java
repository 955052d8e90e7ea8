package net.elravel.updater;

/**
 * Updatable holds an updatable item.
 */
public interface ExpiringUpdatable extends Updatable {

    /**
     * Will cause it to be removed when isExpired returns true.
     */
    public abstract boolean isExpired();
}
