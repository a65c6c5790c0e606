/*
 * A Listener subtype that adds nothing; Session.callback may be set to one.
 */
package session;

import routing.Listener;

public interface Callback extends Listener {
}
