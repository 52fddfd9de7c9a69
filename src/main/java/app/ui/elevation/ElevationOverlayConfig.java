/*
 * Reads the elevation overlay settings and surface colour from the context's theme, using false
 * and 0 for attributes the theme lacks, together with the display density.
 */
package app.ui.elevation;

import android.content.Context;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.lanvaza.flashlight.R;

public class ElevationOverlayConfig {
    /**
     * Math.round(5.1) gives 5.
     */
    public static final int roundedElevation = (int)Math.round(5.1);

    public final float density;
    public final boolean overlayEnabled;
    public final int overlayColor;
    public final int surfaceColor;
    public final int accentColor;

    public ElevationOverlayConfig(Context context) {
        this.overlayEnabled     = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor       = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor        = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor       = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // Pixels per dp, for example 2.625 on a 420 dpi screen.
        this.density            = context.getResources().getDisplayMetrics().density;
    }
}
