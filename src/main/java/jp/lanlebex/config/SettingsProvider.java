package jp.lanlebex.config;

/**
 * Supplies the Settings the manager is built with.
 */
public class SettingsProvider {
    /**
     * Always the one shared instance, never a new Settings.
     */
    public static Settings getSettings() {
        return Settings.getInstance();
    }
}
