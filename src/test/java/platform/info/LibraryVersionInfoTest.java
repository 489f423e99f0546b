/*
 * Checks that the user agent from LibraryVersionInfo's component joins two kinds of versions:
 * those injected through a component container and those registered at run time in the
 * process-wide VersionRegistry. containerOf builds a minimal container that answers only set
 * lookups, by running each given component's factory. The After hook empties the registry by
 * reflection, so a registration made in one test does not appear in another.
 */
package platform.info;

import static org.junit.Assert.assertEquals;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

public class LibraryVersionInfoTest {

    /** Supplies the set of LibraryVersion values that the given components create. */
    private static ComponentContainer containerOf(Component<?>... versions) {
        return new ComponentContainer() {
            @Override
            public <T> Provider<Set<T>> setOfProvider(Qualified<T> type) {
                // Ignores which type is asked for and builds a new set on each call; insertion
                // order keeps the components in the order they were given.
                Set<Object> set = new LinkedHashSet<>();
                for (Component<?> version : versions) {
                    set.add(version.getFactory().create(this));
                }
                return () -> (Set<T>) set;
            }

            @Override
            public <T> Provider<T> getProvider(Qualified<T> type) {
                // Returns null for any other lookup, which is enough only while the factories
                // involved use set lookups alone.
                return null;
            }

            @Override
            public <T> Deferred<T> getDeferred(Qualified<T> type) {
                return null;
            }
        };
    }

    /** The registry is process-wide: what a test registers is forgotten after it. */
    @After
    public void forgetRegisteredVersions() throws ReflectiveOperationException {
        Field versions = VersionRegistry.class.getDeclaredField("versions");
        versions.setAccessible(true);
        ((Set<?>) versions.get(VersionRegistry.getInstance())).clear();
    }

    @Test
    public void userAgentJoinsInjectedAndRegisteredVersions() {
        UserAgentSource source = LibraryVersionInfo.getComponent().getFactory().create(containerOf(
                VersionInfoComponent.createVersionComponent("core", "1.0"),
                VersionInfoComponent.createVersionComponent("kotlin", KotlinVersionProvider.getKotlinVersion())));
        // Injected versions appear as name/version joined by spaces, in the order the components
        // were passed.
        String injected = "core/1.0 kotlin/" + kotlin.KotlinVersion.CURRENT;
        assertEquals(injected, source.getUserAgent());

        VersionRegistry.getInstance().registerVersion("maps", "19.0.0");
        // Registering the same pair twice must still yield one entry in the user agent.
        VersionRegistry.getInstance().registerVersion("maps", "19.0.0");

        // The same source picks up the new registration without being rebuilt, and places it after
        // the injected versions.
        assertEquals(injected + " maps/19.0.0", source.getUserAgent());
    }
}
