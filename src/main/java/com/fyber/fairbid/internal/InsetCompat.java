package com.fyber.fairbid.internal;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * The display cutout's insets, on the versions that have cutouts (Android 9 and later).
 */
public final class InsetCompat {
    /** Whether the window lays its content out into the cutout on the short edges. */
    public static boolean isLayoutInDisplayCutoutShortEdges(Window window) {
        // On older versions the check stops before reading the field, which only exists from
        // Android 9. A null window gives false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null
               && window.getAttributes().layoutInDisplayCutoutMode
                  == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    /**
     * This is 0 with no cutout, on older versions, or while the view is not attached to a window.
     */
    public static int getTopInset(View rootView) {
        DisplayCutout cutout = getCutout(rootView);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public static int getBottomInset(View rootView) {
        DisplayCutout cutout = getCutout(rootView);
        return cutout == null ? 0 : cutout.getSafeInsetBottom();
    }

    private static DisplayCutout getCutout(View rootView) {
        // DisplayCutout does not exist below Android 9.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || rootView == null) {
            return null;
        }
        // getRootWindowInsets is null until the view is attached.
        WindowInsets insets = rootView.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
