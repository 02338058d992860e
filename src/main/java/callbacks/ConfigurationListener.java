package callbacks;

/**
 * A listener that ConfigurationChangeRegistry and TrimMemoryRegistry add and remove by instance.
 */
public interface ConfigurationListener {
}
