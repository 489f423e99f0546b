// Stand-in for Material Components' MaterialAttributes (resolve / resolveOrThrow), which the build
// does not take from a registry: resolves attributes against the context's theme.
package com.google.android.material.resources;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public final class MaterialAttributes
{
	private MaterialAttributes()
	{
	}

	/** The attribute's value in the theme, or null when the theme does not set it. */
	public static TypedValue resolve(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute(attr, value, true) ? value : null;
	}

	/** Like resolve, but a missing attribute throws; the message names the component that needs it. */
	public static int resolveOrThrow(Context context, int attr, String errorMessageComponent)
	{
		TypedValue value = resolve(context, attr);
		if (value == null) {
			throw new IllegalArgumentException(errorMessageComponent + " needs theme attribute "
				+ context.getResources().getResourceName(attr));
		}
		return value.data;
	}

	public static int resolveOrThrow(View view, int attr)
	{
		return resolveOrThrow(view.getContext(), attr, view.getClass().getCanonicalName());
	}
}
