/*
 * Immutable holder of a name, a version number and a url, set once in the constructor and read
 * through getters; only the package name and uri arguments are stored.
 */
package dalteza;

public final class ProviderInfo {
    public final String name;
    public final int version;
    public final String url;

    public ProviderInfo(String packageName, String desiredUri, boolean isUpdatable, int previousSeenPackageVersion) {

        name = packageName;
        // fixed value; the passed version is not used
        version = 129;
        url = desiredUri;
    }

    public final String getName() {
        return name;
    }

    public final int getVersion() {
        return version;
    }

    public final String getUrl() {
        return url;
    }
}
