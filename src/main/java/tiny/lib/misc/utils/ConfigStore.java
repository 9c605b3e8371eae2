package tiny.lib.misc.utils;

/**
 * Named configuration values of the application (AppContext.getConfigValue).
 */
public interface ConfigStore {

    /** The value stored under key, or def. */
    Object get(String key, Object def);
}
