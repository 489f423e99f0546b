/*
 * Checks that processRegistrar keeps component order and returns an unnamed component as the same
 * object. It also checks that a named component's factory runs inside a trace section named after
 * the component, which is closed afterwards.
 */
package app.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class ComponentCollectorTest {

	@Test
	public void namedFactoriesRunInsideTheirTraceSection()
	{
		List<String> openWhileCreating = new ArrayList<>();
		Component<String> named = Component.builder(String.class).name("greeting")
			.factory(c -> {
				// Records the trace sections open while the factory runs; only the component's
				// name is expected.
				openWhileCreating.addAll(ShadowTrace.getCurrentSections());
				return "hi";
			})
			.build();
		Component<Integer> unnamed = Component.builder(Integer.class).factory(c -> 1).build();

		List<Component<?>> out = new ComponentCollector()
			.processRegistrar(() -> Arrays.asList(named, unnamed));

		assertEquals(2, out.size());
		assertEquals("greeting", out.get(0).getName());
		assertSame(unnamed, out.get(1));
		// Creating through the returned component runs the wrapped factory, which fills
		// openWhileCreating.
		assertEquals("hi", out.get(0).getFactory().create(null));
		assertEquals(Arrays.asList("greeting"), openWhileCreating);
		// The section is closed once create returns, so none is left open.
		assertTrue(ShadowTrace.getCurrentSections().isEmpty());
	}
}
