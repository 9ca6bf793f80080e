/* Stand-in for AndroidX AppCompat's AppCompatTextView: the framework TextView. */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AppCompatTextView extends TextView {
    /**
     * Only this constructor exists here; AppCompat's also has one- and two-argument ones.
     */
    public AppCompatTextView(Context context, AttributeSet attributeSet, int defaultStyleAttribute) {
        super(context, attributeSet, defaultStyleAttribute);
    }
}
