/*
 * Stand-in for Material's theme-overlay wrapper: a view's android:theme is laid over its
 * context's theme; without one the context is returned as it is.
 */
package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

public final class MaterialThemeOverlay {
    private MaterialThemeOverlay() {
    }

    public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only android:theme is read here; Material's keys on its materialThemeOverlay attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.theme}, defStyleAttr, defStyleRes);
        int themeId = a.getResourceId(0, 0);
        a.recycle();
        return themeId == 0 ? context : new ContextThemeWrapper(context, themeId);
    }
}
