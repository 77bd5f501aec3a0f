package com.fyber.fairbid.internal;

import android.os.Build;
import android.widget.PopupWindow;

/**
 * Sets a popup window's layout type on the versions that let it be set (Android 6 and later).
 */
public final class PopupWindowCompatLayoutType {
    public static void setWindowLayoutType(PopupWindow popupWindow, int layoutType) {
        // Below Android 6 the call is skipped, and the popup keeps its default layout type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            popupWindow.setWindowLayoutType(layoutType);
        }
    }
}
