/* Stand-in for AndroidX Activity's ActivityResultLauncher. */
package androidx.activity.result;

public interface ActivityResultLauncher<I> {
    void launch(I input);
}
