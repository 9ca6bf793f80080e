/* Stand-in for Material's R.styleable: the app's own styleables, declared in res/values/attrs.xml. */
package t1;

import kenneth.rtalk.R;

public final class Styleable {
    public static final int[] MaterialTextView = R.styleable.MaterialTextView;
    public static final int MaterialTextView_android_textAppearance = R.styleable.MaterialTextView_android_textAppearance;
    public static final int MaterialTextView_android_lineHeight = R.styleable.MaterialTextView_android_lineHeight;
    public static final int MaterialTextView_lineHeight = R.styleable.MaterialTextView_lineHeight;
    public static final int[] MaterialTextAppearance = R.styleable.MaterialTextAppearance;
    public static final int MaterialTextAppearance_android_lineHeight = R.styleable.MaterialTextAppearance_android_lineHeight;
    public static final int MaterialTextAppearance_lineHeight = R.styleable.MaterialTextAppearance_lineHeight;

    private Styleable() {
    }
}
