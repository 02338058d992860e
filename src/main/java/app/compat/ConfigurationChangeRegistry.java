/*
 * Lets listeners be added to and removed from configuration-change notifications.
 */
package app.compat;

import callbacks.ConfigurationListener;

public interface ConfigurationChangeRegistry {
    void addOnConfigurationChangedListener(ConfigurationListener listener);

    void removeOnConfigurationChangedListener(ConfigurationListener listener);
}
