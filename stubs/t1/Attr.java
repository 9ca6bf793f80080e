/* Stand-in for Material's R.attr: the app's own attr ids, declared in res/values/attrs.xml. */
package t1;

import kenneth.rtalk.R;

public final class Attr {
    public static final int textAppearanceLineHeightEnabled = R.attr.textAppearanceLineHeightEnabled;

    private Attr() {
    }
}
