package unnamed;

// Sound and vibration switches; SettingsScreen stores them in "MAIN_CONFIG".
public final class Settings {

    public static boolean sfxEnabled;
    public static boolean vibrateEnabled;

    // defaults for a first run, before SettingsScreen.loadSettings() reads the stored ones
    public static void load() {
        sfxEnabled = true;
        vibrateEnabled = true;
    }
}
