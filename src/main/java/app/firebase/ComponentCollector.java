/*
 * Rewrites a Firebase registrar's component list so that each named component is created inside a
 * trace section, while unnamed components pass through unchanged. Each wrapped factory calls
 * runTraced, which opens a section under the component's name, runs the component's original
 * factory and then closes the section.
 */
package app.firebase;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class ComponentCollector
	implements ComponentRegistrarProcessor
{
	@Override
	public List<Component<?>> processRegistrar(
		ComponentRegistrar registrar)
	{
		// A named component gets a factory that traces its creation.
		List<Component<?>> components = registrar.getComponents();
		List<Component<?>> out = new ArrayList<>();
		for (Component<?> component : components) {
			String name = component.getName();
			out.add(name != null
				? ((Component<Object>) component).withFactory((container) ->
					runTraced(name, component, container)
				)
				: component);
		}
		return out;
	}

	private static Object runTraced(
		String name,
		Component<?> component,
		ComponentContainer container)
	{
		try {
			TraceUtil.begin(name);
			// The lambda captured the original, unwrapped component, so this calls its own factory
			// rather than the wrapper and does not recurse.
			return component.getFactory().create(container);
		} finally {
			// Running in finally closes the section even when the factory throws, keeping begin
			// and end paired.
			TraceUtil.end();
		}
	}
}
