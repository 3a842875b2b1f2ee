// Stand-in for androidx.activity.result.ActivityResultCallback (androidx can't be had here): receives
// the parsed result of a launched contract.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
