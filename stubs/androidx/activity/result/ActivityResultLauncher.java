// Stand-in for androidx.activity.result.ActivityResultLauncher (androidx can't be had here): starts the
// activity that a registered contract describes; Fragment.registerForActivityResult makes one.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
