/*
 * Checks where LineHeightTextView takes its line height from. When the view's own attributes set
 * none, it comes from the text appearance; an explicit lineHeight wins until setTextAppearance is
 * called again. The expected appearance value assumes the style gives 28sp, which is converted by
 * scaledDensity and rounded; at a scaledDensity of 1.0 it is 28.
 */
package app.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import kenneth.rtalk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LineHeightTextViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final int appearanceLineHeight = Math.round(28 * context.getResources().getDisplayMetrics().scaledDensity);

    @Test
    public void takesTheAppearanceLineHeightWhenTheViewSetsNone() {
        // Inflating the consent layout gives the view the same attributes it gets in the app.
        LineHeightTextView text = View.inflate(context, R.layout.consent, null).findViewById(R.id.ID_TEXT);
        assertEquals(appearanceLineHeight, text.getLineHeight());
    }

    @Test
    public void keepsItsOwnLineHeightUntilANewAppearanceIsSet() {
        LineHeightTextView text = new LineHeightTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textAppearance, "@style/TextAppearance.Consent")
                .addAttribute(android.R.attr.lineHeight, "10px").build());
        // A px value is taken as is, not scaled, so it stays 10 at any density.
        assertEquals(10, text.getLineHeight());

        text.setTextAppearance(context, R.style.TextAppearance_Consent);
        assertEquals(appearanceLineHeight, text.getLineHeight());
    }
}
