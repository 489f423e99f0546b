package platform.info;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class VersionInfoComponent {

    /**
     * Creates a {@link LibraryVersion} component with the provided arguments.
     *
     * @param libraryName name of the library that represents the Component.
     * @param version     version of the library that represents the Component.
     * @return the component
     */
    public static Component<?> createVersionComponent(String libraryName, String version) {
        // The version is fixed when the component is created, not when it is looked up.
        return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    /**
     * Creates a {@link LibraryVersion} component with the library name provided and {@link VersionExtractor} implementation used to extract the version.
     *
     * @param libraryName name of the library that represents the Component.
     * @param extractor   an {@link VersionExtractor} implementation on how to extract the version of the library from the provided {@link Context}.
     * @return the component
     */
    public static Component<?> createVersionComponentFromContext(String libraryName,
                                                           VersionExtractor<Context> extractor) {
        // The component depends on Context, so the extractor runs only when the container builds
        // it, using the Context the container supplies.
        return Component.intoSetBuilder(LibraryVersion.class)
                .add(Dependency.required(Context.class))
                .factory(componentContainer -> buildVersionInfo(libraryName, extractor, componentContainer))
                .build();
    }

    /**
     * Building fails if the container cannot supply a Context.
     */
    private static LibraryVersion buildVersionInfo(String libraryName, VersionExtractor<Context> extractor,
                                                   ComponentContainer container) {
        return LibraryVersion.create(libraryName, extractor
                .extract(container.get(Context.class)));
    }

    /**
     * Extracts a version string from the given input.
     */
    public interface VersionExtractor<T> {
        String extract(T input);
    }
}
