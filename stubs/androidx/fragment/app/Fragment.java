// Stand-in for androidx.fragment.app.Fragment (androidx can't be had here): a piece of a screen whose
// lifecycle its FragmentManager drives from the hosting FragmentActivity; a LifecycleOwner.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;

/**
 * The lifecycle is one int state plus one LifecycleRegistry, with no view lifecycle owner and no
 * child fragment manager, unlike Fragment, which offers getViewLifecycleOwner and
 * getChildFragmentManager.
 */
public class Fragment implements LifecycleOwner {
    static final int INITIALIZING = 0;
    static final int ATTACHED = 1;
    static final int CREATED = 2;
    static final int ACTIVITY_CREATED = 3;
    static final int STARTED = 4;
    static final int RESUMED = 5;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    boolean mAdded;
    // Kept as this same instance when its activity is recreated (FragmentManager.saveFragments).
    boolean mRetainInstance;
    int mBackStackNesting;
    int mContainerId;
    String mTag;
    int mNextAnim;
    View mView;
    boolean mHasMenu;
    private Bundle mArguments;
    private Fragment mTarget;
    private int mTargetRequestCode;
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    // Launchers made by registerForActivityResult; their results come back with request code -(index + 1).
    private final ArrayList<Launcher<?, ?>> mLaunchers = new ArrayList<>();

    public Fragment() {
    }

    @Override
    public LifecycleRegistry getLifecycle() {
        return mLifecycle;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final Context requireContext() {
        if (mHost == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return mHost;
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final CharSequence getText(int resId) {
        return getResources().getText(resId);
    }

    public LayoutInflater getLayoutInflater() {
        return mHost.getLayoutInflater();
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public void setRetainInstance(boolean retain) {
        mRetainInstance = retain;
    }

    public final boolean isResumed() {
        return mState >= RESUMED;
    }

    public final boolean isVisible() {
        return isAdded() && mView != null && mView.getWindowToken() != null
                && mView.getVisibility() == View.VISIBLE;
    }

    public final String getTag() {
        return mTag;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        mTarget = fragment;
        mTargetRequestCode = requestCode;
    }

    public final Fragment getTargetFragment() {
        return mTarget;
    }

    public final int getTargetRequestCode() {
        return mTargetRequestCode;
    }

    /** Every fragment here lives in its activity's manager, so there is no parent fragment. */
    public final Fragment getParentFragment() {
        return null;
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getParentFragmentManager() {
        if (mFragmentManager == null) throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        return mFragmentManager;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (mHasMenu != hasMenu) {
            mHasMenu = hasMenu;
            if (isAdded()) mHost.invalidateOptionsMenu();
        }
    }

    /**
     * Called while detached, these calls fail with NullPointerException on mHost, not the
     * IllegalStateException that Fragment throws.
     */
    public void startActivity(Intent intent) {
        mHost.startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mHost.startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        mHost.requestPermissionsFromFragment(this, permissions, requestCode);
    }

    /**
     * No lifecycle check is made, unlike Fragment, which throws IllegalStateException when
     * registering after the fragment is created; results come back through the host as negative
     * request codes rather than through an ActivityResultRegistry.
     */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        Launcher<I, O> launcher = new Launcher<>(contract, callback, -(mLaunchers.size() + 1));
        mLaunchers.add(launcher);
        return launcher;
    }

    private final class Launcher<I, O> extends ActivityResultLauncher<I> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;
        final int requestCode;

        Launcher(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback, int requestCode) {
            this.contract = contract;
            this.callback = callback;
            this.requestCode = requestCode;
        }

        @Override
        public void launch(I input) {
            mHost.startActivityFromFragment(Fragment.this, contract.createIntent(mHost, input), requestCode);
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }

    /** Called by the host with the request code this fragment asked with. */
    void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode < 0) {
            mLaunchers.get(-requestCode - 1).deliver(resultCode, data);
        } else {
            onActivityResult(requestCode, resultCode, data);
        }
    }

    // Callbacks the app overrides.

    public void onAttach(Context context) {
        if (mHost != null) onAttach((Activity) mHost);
    }

    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    // What a subclass keeps across a recreate of the activity, besides class, container, tag and arguments.
    void saveState(Bundle state) {
    }

    void restoreState(Bundle state, FragmentManager manager) {
    }

    // Steps of the lifecycle, run by FragmentManager.moveToState.

    void performAttach(FragmentManager manager) {
        mFragmentManager = manager;
        mHost = manager.mHost;
        mState = ATTACHED;
        onAttach((Context) mHost);
    }

    /**
     * onCreate here, and onCreateView, onViewCreated and onActivityCreated below, always get a
     * null savedInstanceState, even after a recreate, unlike Fragment, which passes the state
     * saved by onSaveInstanceState.
     */
    void performCreate() {
        mState = CREATED;
        onCreate(null);
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    void performCreateView(ViewGroup container) {
        mView = onCreateView(getLayoutInflater(), container, null);
        if (mView != null) {
            if (container != null) {
                container.addView(mView);
                startEnterAnimation();
            }
            onViewCreated(mView, null);
        }
    }

    private void startEnterAnimation() {
        if (mNextAnim == 0) return;
        try {
            mView.startAnimation(AnimationUtils.loadAnimation(mHost, mNextAnim));
        } catch (Resources.NotFoundException e) {
            // An animation id that doesn't resolve just means no animation.
        }
        mNextAnim = 0;
    }

    void performActivityCreated() {
        mState = ACTIVITY_CREATED;
        onActivityCreated(null);
    }

    void performStart() {
        mState = STARTED;
        onStart();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    void performResume() {
        mState = RESUMED;
        onResume();
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    void performPause() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        mState = STARTED;
        onPause();
    }

    void performStop() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        mState = ACTIVITY_CREATED;
        onStop();
    }

    void performDestroyView() {
        mState = CREATED;
        onDestroyView();
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
    }

    void performDestroy() {
        mLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        mState = ATTACHED;
        onDestroy();
    }

    void performDetach() {
        mState = INITIALIZING;
        onDetach();
        mHost = null;
        mFragmentManager = null;
    }
}
