/*
 * Builds a user-agent string from library name/version pairs. The component factory gathers every
 * LibraryVersion registered into the container's set, plus the shared registry. The constructor
 * formats that set once, and getUserAgent appends whatever the registry holds at call time.
 */
package platform.info;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryVersionInfo implements UserAgentSource {

    private final String versions;
    private final VersionRegistry provider;

    LibraryVersionInfo(Set<LibraryVersion> versions, VersionRegistry provider) {
        this.versions = formatVersions(versions);
        this.provider = provider;
    }

    public static Component<UserAgentSource> getComponent() {
        return Component.builder(UserAgentSource.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(container -> createInstance(container))
                .build();
    }

    private static UserAgentSource createInstance(ComponentContainer container) {
        Set<LibraryVersion> versions = container.setOf(LibraryVersion.class);
        VersionRegistry provider = VersionRegistry.getInstance();
        return new LibraryVersionInfo(versions, provider);
    }

    /**
     * Joins entries as name/version, separated by single spaces, in the set's iteration order: {a
     * 1, b 2} gives "a/1 b/2". An empty set gives an empty string.
     */
    private static String formatVersions(Set<LibraryVersion> versions) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = versions.iterator();
        while (iterator.hasNext()) {
            LibraryVersion version = iterator.next();
            builder.append(version.getLibraryName()).append('/')
                    .append(version.getVersion());
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

    @Override
    public String getUserAgent() {
        // The registry is read on every call, so versions registered after construction still
        // appear, placed after the container-supplied ones.
        if (provider.getRegisteredVersions().isEmpty()) {
            return versions;
        }
        return versions + " " + formatVersions(provider.getRegisteredVersions());
    }
}
