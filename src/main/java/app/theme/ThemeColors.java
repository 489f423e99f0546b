package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Theme helpers for View-based UI code: resolves theme attributes and layers colors.
 */
public class ThemeColors
{
	public static int resolveThemeInt(
		Context context,
		int attrRes,
		int fallback)
	{
		TypedValue value = MaterialAttributes.resolve(context, attrRes);
		// Returns the raw data field; the fallback is used only when MaterialAttributes returns null.
		return value != null
			? value.data
			: fallback;
	}

	public static int resolveColorAttr(
		Context context,
		int attrRes,
		String errorMessageComponent)
	{
		return MaterialAttributes.resolveOrThrow(context, attrRes, errorMessageComponent);
	}

	public static int resolveViewColor(View view, int attrRes)
	{
		return MaterialAttributes.resolveOrThrow(view, attrRes);
	}

	public static int resolveViewColorOr(
		View view,
		int attrRes,
		int fallback)
	{
		return resolveThemeInt(view.getContext(), attrRes, fallback);
	}

	public static int layer(int background, int color)
	{
		// compositeColors draws its first argument over its second, so color is layered over
		// background.
		return ColorUtils.compositeColors(color, background);
	}

	public static int withScaledAlpha(int background, int color, float factor)
	{
		// Scales only color's own alpha, rounded: alpha 200 with factor 0.5 becomes 100.
		// setAlphaComponent rejects results above 255.
		return layer(
			background,
			ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * factor))
		);
	}

	public static int blendViewColors(
		View view,
		int backgroundAttrRes,
		int colorAttrRes,
		float factor)
	{
		return withScaledAlpha(
			resolveViewColor(view, backgroundAttrRes),
			resolveViewColor(view, colorAttrRes),
			factor
		);
	}
}
