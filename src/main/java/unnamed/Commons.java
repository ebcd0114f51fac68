// The app's preference key for its stored setting.
package unnamed;

public final class Commons {
    // Preference key under which SettingsRepository stores the SettingValue's name.
    public static final PreferenceKey<String> SETTING_KEY = new PreferenceKey<>("setting");
}
