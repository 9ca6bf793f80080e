/*
 * A text view that applies a line height from its text appearance style when the view's attributes
 * and default style set none directly. The constructor wraps the context with any Material theme
 * overlay, then checks the view's own attributes for a line height. Only if none is found does it
 * resolve the textAppearance style id and read the line height from that style. setTextAppearance
 * repeats the style lookup whenever the appearance changes later. All of this is skipped when the
 * theme's textAppearanceLineHeightEnabled resolves false; it defaults to true when unset.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import com.google.android.material.R;

/**
 * TextView that adds line height feature.
 */
public class LineHeightTextView extends AppCompatTextView {

    public LineHeightTextView(Context context, AttributeSet attributeSet) {
        // The platform textViewStyle is used as the default style attribute.
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int defaultStyleAttribute) {
        // The overlay is applied in the super call, so getContext returns the wrapped context in
        // every lookup that follows.
        super(MaterialThemeOverlay.wrap(context, attributeSet, defaultStyleAttribute, 0), attributeSet, defaultStyleAttribute);
        applyTextAppearance(attributeSet, defaultStyleAttribute, 0);
    }

    /**
     * android:lineHeight is read first, and the app lineHeight only if the first is unset. A
     * negative result means neither exists, so the current line height is left unchanged.
     */
    private void applyLineHeight(Theme theme, int textStyle) {
        TypedArray textAppearance = theme.obtainStyledAttributes(textStyle, R.styleable.MaterialTextAppearance);
        int lineHeight =
                getFirstDimension(
                        getContext(), textAppearance, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);

        textAppearance.recycle();

        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isThemeOverlayEnabled(Context context) {
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    /**
     * Returns -1 when neither the attributes nor the default style name a textAppearance.
     */
    private static int getTextAppearanceStyleId(
            Theme theme, AttributeSet values, int defStyleAttr, int defStyleRes) {
        TypedArray themeAttributes =
                theme.obtainStyledAttributes(values, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);

        int styleId =
                themeAttributes.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);

        themeAttributes.recycle();
        return styleId;
    }

    private void applyTextAppearance(AttributeSet values, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (isThemeOverlayEnabled(context)) {
            Theme theme = context.getTheme();
            // A line height set directly on the view takes precedence, so the text appearance is
            // consulted only when hasLineHeight is false.
            if (!hasLineHeight(context, theme, values, defStyleAttr, defStyleRes)) {
                int textStyle = getTextAppearanceStyleId(theme, values, defStyleAttr, defStyleRes);
                // No textAppearance means there is nothing to read a line height from.
                if (textStyle == -1) {
                    return;
                }
                applyLineHeight(theme, textStyle);
            }
        }
    }

    /**
     * Tries each index in order and stops at the first non-negative pixel size. For example, if
     * the first index is unset (-1) and the second resolves to 20, the result is 20. With no
     * indices, or all of them unset, it returns -1.
     */
    private static int getFirstDimension(Context context, TypedArray values, int... indices) {
        int value = -1;
        int i = 0;
        while (i < indices.length && value < 0) {
            value = MaterialResources.getDimensionPixelSize(context, values, indices[i], -1);
            i++;
        }
        return value;
    }

    /**
     * Reads the view-level lineHeight attributes from the attribute set and default style. It
     * reports true when either one resolves to something other than -1.
     */
    private static boolean hasLineHeight(
            Context context, Theme theme, AttributeSet values, int defStyleAttr, int defStyleRes) {
        TypedArray textAppearance =
                theme.obtainStyledAttributes(values, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int lineHeight =
                getFirstDimension(
                        context,
                        textAppearance,
                        R.styleable.MaterialTextView_android_lineHeight,
                        R.styleable.MaterialTextView_lineHeight);

        textAppearance.recycle();

        return lineHeight != -1;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (isThemeOverlayEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }
}
