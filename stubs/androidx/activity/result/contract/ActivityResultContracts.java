/* Stand-in for AndroidX Activity's ActivityResultContracts: only StartActivityForResult is used. */
package androidx.activity.result.contract;

public final class ActivityResultContracts {
    private ActivityResultContracts() {
    }

    /**
     * An empty class here; AndroidX's is a contract that builds the intent and parses the result.
     */
    public static final class StartActivityForResult {
    }
}
