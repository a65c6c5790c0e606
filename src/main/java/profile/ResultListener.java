/*
 * Callback interface for a result code with optional Serializable data, and for a
 * compressed-profile notice.
 */
package profile;

import java.io.Serializable;

public interface ResultListener {
    void onResultReceived(int resultCode, Serializable data);

    void onProfileCompressed();
}
