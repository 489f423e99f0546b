package platform.info;

import java.util.Objects;

/**
 * One library's name and version, as it appears in the user agent ("name/version").
 */
public final class LibraryVersion {
    private final String libraryName;
    private final String version;

    private LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    public static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getVersion() {
        return version;
    }

    /** Equal name and version: a set keeps one of each. */
    @Override
    public boolean equals(Object other) {
        if (!(other instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion that = (LibraryVersion) other;
        return Objects.equals(libraryName, that.libraryName) && Objects.equals(version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(libraryName, version);
    }
}
