// Stand-in for androidx.fragment.app.FragmentActivity (androidx can't be had here): an Activity that
// keeps a FragmentManager, drives it through its own lifecycle, brings its fragments back when it is
// recreated, is a LifecycleOwner, and hands activity results and permission answers to the fragments
// that asked.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

public class FragmentActivity extends Activity implements LifecycleOwner {
    // Fragments' requests get codes of their own, so the activity's codes never meet theirs.
    private static final int FIRST_FRAGMENT_REQUEST = 0x10000;
    private static final String FRAGMENTS = "android:support:fragments";

    private final FragmentManager mFragments = new FragmentManager(this);
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    /**
     * These request maps are kept only in fields and are not written to the saved state, so after
     * a recreate a fragment's result reaches the activity's own handler instead. The library saves
     * them and still routes the result to the fragment.
     */
    private final SparseArray<Fragment> mRequestFragments = new SparseArray<>();
    private final SparseIntArray mRequestCodes = new SparseIntArray();
    private int mNextRequest = FIRST_FRAGMENT_REQUEST;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return mLifecycle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(FRAGMENTS)) {
            mFragments.restoreFragments(savedInstanceState.getParcelableArrayList(FRAGMENTS));
        }
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        mFragments.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatchState(Fragment.ACTIVITY_CREATED);
        mFragments.execPendingActions();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
        mFragments.dispatchState(Fragment.STARTED);
        ProcessLifecycleOwner.get().activityStarted();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        mFragments.dispatchState(Fragment.RESUMED);
        mFragments.execPendingActions();
        ProcessLifecycleOwner.get().activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatchState(Fragment.STARTED);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        ProcessLifecycleOwner.get().activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatchState(Fragment.ACTIVITY_CREATED);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        ProcessLifecycleOwner.get().activityStopped();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(FRAGMENTS, mFragments.saveFragments());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchDestroy();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    /** Back pops the fragment back stack first. */
    @Override
    public void onBackPressed() {
        if (!mFragments.popBackStackImmediate()) super.onBackPressed();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean show = super.onCreatePanelMenu(featureId, menu);
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            show |= mFragments.dispatchCreateOptionsMenu(menu, getMenuInflater());
        }
        return show;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) return true;
        return featureId == Window.FEATURE_OPTIONS_PANEL && mFragments.dispatchOptionsItemSelected(item);
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Any fragment request code, including -1 and codes above the lower 16 bits, gets a fresh
        // code here, so a result always comes back. The library rejects codes beyond the lower 16
        // bits and delivers no result for -1.
        startActivityForResult(intent, rememberRequest(fragment, requestCode));
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        requestPermissions(permissions, rememberRequest(fragment, requestCode));
    }

    private int rememberRequest(Fragment fragment, int requestCode) {
        int code = mNextRequest++;
        mRequestFragments.put(code, fragment);
        mRequestCodes.put(code, requestCode);
        return code;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = mRequestFragments.get(requestCode);
        if (fragment == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        mRequestFragments.remove(requestCode);
        fragment.dispatchActivityResult(mRequestCodes.get(requestCode), resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = mRequestFragments.get(requestCode);
        if (fragment == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        mRequestFragments.remove(requestCode);
        fragment.onRequestPermissionsResult(mRequestCodes.get(requestCode), permissions, grantResults);
    }
}
