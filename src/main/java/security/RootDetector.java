package security;

import android.content.Context;

/**
 * The root check as the start screens name it; the check is RootChecker's.
 */
public class RootDetector extends RootChecker {
    public RootDetector(Context context) {
        super(context);
    }
}
