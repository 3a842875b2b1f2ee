// Stand-in for androidx.appcompat.app.AppCompatActivity (androidx can't be had here): a FragmentActivity
// whose support action bar wraps the action bar of its window (from the theme); null when it has none.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    public ActionBar getSupportActionBar() {
        if (mActionBar == null && getActionBar() != null) mActionBar = new ActionBar(getActionBar());
        return mActionBar;
    }
}
