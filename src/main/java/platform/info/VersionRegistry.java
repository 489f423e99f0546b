package platform.info;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Process-wide set of library versions registered at run time, kept in registration order.
 */
public final class VersionRegistry {
    private static final VersionRegistry INSTANCE = new VersionRegistry();

    private final Set<LibraryVersion> versions = new LinkedHashSet<>();

    public static VersionRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void registerVersion(String libraryName, String version) {
        versions.add(LibraryVersion.create(libraryName, version));
    }

    /**
     * A copy, so a caller may iterate it while others register.
     */
    public synchronized Set<LibraryVersion> getRegisteredVersions() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(versions));
    }
}
