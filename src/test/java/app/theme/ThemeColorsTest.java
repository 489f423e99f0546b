/*
 * Checks ThemeColors under Robolectric with a Material Light theme. resolveThemeInt must return
 * the theme's colorPrimary, or the given fallback for an attribute the theme never sets. layer
 * must composite a translucent color over an opaque one; for 0x80 black over white each channel
 * comes to 255 × (255 − 128) / 255 = 127, that is 0x7f.
 */
package app.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

	@Test
	public void resolvesThemeColorOrFallbackAndCompositesColors()
	{
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
			android.R.style.Theme_Material_Light);
		TypedArray styled = context.obtainStyledAttributes(new int[] {android.R.attr.colorPrimary});
		// The expected color is read from the theme itself, so the check does not depend on the
		// platform palette.
		int primary = styled.getColor(0, 0);
		styled.recycle();

		assertEquals(primary, ThemeColors.resolveThemeInt(context, android.R.attr.colorPrimary, Color.RED));
		// A layout attribute is never set by a theme.
		assertEquals(Color.RED, ThemeColors.resolveThemeInt(context, android.R.attr.layout_width, Color.RED));
		// Half-transparent black drawn over white.
		assertEquals(0xff7f7f7f, ThemeColors.layer(Color.WHITE, 0x80000000));
	}
}
