package app.firebase;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import s7.d_2;
import s7.e_2;
import s7.j_2;

public class ComponentCollector
	implements j_2
{
	@Override
	public List<d_2<?>> a(
		ComponentRegistrar registrar)
	{
		// именованные компоненты оборачиваются трассировкой их создания
		List<d_2<?>> components = registrar.getComponents();
		// Keeps the registrar's order; components with no name are added unchanged.
		List<d_2<?>> out = new ArrayList<>();
		for (d_2<?> component : components) {
			String name = component.g();
			out.add(name != null
				? component.r((container) ->
					runTraced(name, component, container)
				)
				: component);
		}
		return out;
	}

	private static Object runTraced(
		String name,
		d_2<?> component,
		e_2 container)
	{
		try {
			TraceUtil.begin(name);
			return component.f().a(container);
		} finally {
			// Runs even if creation throws, so each begin is closed.
			TraceUtil.end();
		}
	}
}
