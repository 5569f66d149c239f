package dalteza;

/** The clock that SettingsParser's transforms date the settings by. */
public interface SettingsSource {
    long getCurrentTimeMillis();
}
