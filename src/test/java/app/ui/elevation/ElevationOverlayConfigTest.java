/*
 * Builds ElevationOverlayConfig from the app context wrapped in a given theme, and checks the
 * flag, colors and density it reads from a dark Material theme and from the app's own theme.
 */
package app.ui.elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;

import com.lanvaza.flashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The xhdpi qualifier fixes the display density at 2, which the density assertion relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class ElevationOverlayConfigTest {
    private static ElevationOverlayConfig read(int theme) {
        // The ContextThemeWrapper makes the config read its attributes from the given theme
        // instead of the application's default one.
        return new ElevationOverlayConfig(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme));
    }

    @Test
    public void readsTheThemesValues() {
        ElevationOverlayConfig dark = read(R.style.Theme_MaterialComponents);
        assertTrue(dark.overlayEnabled);
        assertEquals(0xFFFFFFFF, dark.overlayColor);
        assertEquals(0xFF121212, dark.surfaceColor);
        assertEquals(0, dark.accentColor);
        // 2f is the xhdpi density set by the qualifier above.
        assertEquals(2f, dark.density, 0f);

        // The app's own theme turns the overlay off and gives different overlay and surface colors
        // than the dark theme.
        ElevationOverlayConfig light = read(R.style.AppTheme);
        assertFalse(light.overlayEnabled);
        assertEquals(0xFF000000, light.overlayColor);
        assertEquals(0xFFFFFFFF, light.surfaceColor);
    }
}
