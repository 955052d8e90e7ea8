package net.elravel.events;

/**
 * An instant event.
 */
public interface InstantEvent {
}
