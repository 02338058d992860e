/*
 * Registers and unregisters listeners for trim-memory events.
 */
package app.compat;

import callbacks.ConfigurationListener;

public interface TrimMemoryRegistry {
    void addOnTrimMemoryListener(ConfigurationListener listener);

    void removeOnTrimMemoryListener(ConfigurationListener listener);
}
