// Stand-in for androidx.activity.result.contract.ActivityResultContract (androidx can't be had here):
// turns an input into the Intent to start and the returned Intent into the output.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
