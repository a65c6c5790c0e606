/*
 * Holds a mutable Listener callback, which stays null until it is assigned.
 */
package session;

import routing.Listener;

public class Session {
    public Listener callback;
}
