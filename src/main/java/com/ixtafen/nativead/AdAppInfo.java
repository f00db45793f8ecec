package com.ixtafen.nativead;

/**
 * A card's app as a list shows it, and the hook through which this library reads the app's
 * remote config values.
 */
public class AdAppInfo {
    public final String title;
    public final String imageUrl;

    public AdAppInfo(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public interface ConfigProvider {
        String get(String key);
    }

    /**
     * There is only one provider. Setting another replaces it, and setting null makes getConfig
     * return null.
     */
    private static ConfigProvider configProvider;

    public static void setConfigProvider(ConfigProvider provider) {
        configProvider = provider;
    }

    /** The remote config value for key, or null while no provider is set. */
    public static String getConfig(String key) {
        // Every call asks the provider again.
        return configProvider == null ? null : configProvider.get(key);
    }
}
