package app.ui.elevation;

import android.content.Context;

import com.lanvaza.flashlight.R;

import i3.b_2;

import r3.c_2;

/**
 * Reads theme attributes and display density once; every field is final, so a theme or
 * configuration change needs a new instance.
 */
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
        this.overlayEnabled     = b_2.b(context, R.attr.elevationOverlayEnabled, false);
        this.overlayColor       = c_2.l(context, R.attr.elevationOverlayColor, 0);
        this.accentColor        = c_2.l(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor       = c_2.l(context, R.attr.colorSurface, 0);
        this.density            = context.getResources().getDisplayMetrics().density;
    }
}
