// Stand-in for androidx.fragment.app.FragmentManager (androidx can't be had here): keeps an activity's
// fragments, runs transactions and the back stack, and moves each fragment through its lifecycle,
// putting its view into and out of its container; across a recreate of the activity the added
// fragments come back, as new instances or, where retained, as themselves (the back stack does not).
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = 1;

    final FragmentActivity mHost;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    // Attached fragments: the added ones and those a back stack entry keeps for later.
    private final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    // Retained fragments between an activity's saved state and its recreation, by the key that state holds.
    private static final HashMap<String, Fragment> sRetained = new HashMap<>();
    private final ArrayList<Runnable> mPending = new ArrayList<>();
    private final LinkedHashSet<Fragment> mTouched = new LinkedHashSet<>();
    private final Runnable mExecPending = this::execPendingActions;
    private int mState = Fragment.INITIALIZING;
    private int mNextBackStackId;
    private boolean mDestroyed;

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mContainerId == id) return mAdded.get(i);
        }
        for (Fragment f : mActive) {
            if (f.mContainerId == id) return f;
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) return null;
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
        }
        for (Fragment f : mActive) {
            if (tag.equals(f.mTag)) return f;
        }
        return null;
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    /** Runs soon, like a commit. */
    public void popBackStack(String name, int flags) {
        enqueue(() -> popBackStackState(name, flags));
    }

    /**
     * Nothing here refuses a commit made after the activity's state was saved, or a second commit
     * of the same transaction. The library throws IllegalStateException in both cases.
     */
    int enqueue(FragmentTransaction transaction) {
        enqueue(() -> executeTransaction(transaction));
        return transaction.mAddToBackStack ? mNextBackStackId++ : -1;
    }

    private void enqueue(Runnable action) {
        mPending.add(action);
        mHandler.removeCallbacks(mExecPending);
        mHandler.post(mExecPending);
    }

    public boolean executePendingTransactions() {
        boolean pending = !mPending.isEmpty();
        execPendingActions();
        return pending;
    }

    void execPendingActions() {
        mHandler.removeCallbacks(mExecPending);
        while (!mPending.isEmpty()) {
            ArrayList<Runnable> actions = new ArrayList<>(mPending);
            mPending.clear();
            if (mDestroyed) return;
            for (Runnable action : actions) action.run();
            moveTouchedFragments();
        }
    }

    /** The back key: pops the newest back stack entry at once; false when there is none. */
    boolean popBackStackImmediate() {
        execPendingActions();
        boolean popped = popBackStackState(null, 0);
        moveTouchedFragments();
        execPendingActions();
        return popped;
    }

    private void executeTransaction(FragmentTransaction tr) {
        for (FragmentTransaction.Op op : tr.mOps) {
            switch (op.cmd) {
                case FragmentTransaction.OP_REPLACE:
                    op.removed.clear();
                    for (Fragment old : new ArrayList<>(mAdded)) {
                        if (old.mContainerId == op.containerId && old != op.fragment) {
                            op.removed.add(old);
                            removeFragment(old);
                        }
                    }
                    addFragment(op.fragment, tr.mEnterAnim);
                    break;
                case FragmentTransaction.OP_ADD:
                    addFragment(op.fragment, tr.mEnterAnim);
                    break;
                case FragmentTransaction.OP_REMOVE:
                    removeFragment(op.fragment);
                    break;
                default:
                    break;
            }
        }
        if (tr.mAddToBackStack) {
            changeNesting(tr, 1);
            mBackStack.add(tr);
        }
    }

    private boolean popBackStackState(String name, int flags) {
        int size = mBackStack.size();
        int index;
        if (name == null) {
            index = (flags & POP_BACK_STACK_INCLUSIVE) != 0 ? 0 : size - 1;
        } else {
            index = size - 1;
            while (index >= 0 && !name.equals(mBackStack.get(index).mName)) index--;
            if (index < 0) return false;
            // With POP_BACK_STACK_INCLUSIVE, only the newest entry of that name and the entries
            // above it are popped. The library also pops the entries just below it that share the
            // name.
            if ((flags & POP_BACK_STACK_INCLUSIVE) == 0) index++;
        }
        if (index < 0 || index >= size) return false;
        for (int i = size - 1; i >= index; i--) {
            FragmentTransaction tr = mBackStack.remove(i);
            for (int j = tr.mOps.size() - 1; j >= 0; j--) {
                FragmentTransaction.Op op = tr.mOps.get(j);
                if (op.cmd == FragmentTransaction.OP_REMOVE) {
                    addFragment(op.fragment, tr.mPopEnterAnim);
                } else {
                    removeFragment(op.fragment);
                    for (Fragment old : op.removed) addFragment(old, tr.mPopEnterAnim);
                }
            }
            changeNesting(tr, -1);
        }
        return true;
    }

    private void changeNesting(FragmentTransaction tr, int delta) {
        for (FragmentTransaction.Op op : tr.mOps) {
            op.fragment.mBackStackNesting += delta;
            for (Fragment old : op.removed) old.mBackStackNesting += delta;
            mTouched.add(op.fragment);
            mTouched.addAll(op.removed);
        }
    }

    private void addFragment(Fragment f, int anim) {
        // Adding a fragment that is already in mAdded is quietly ignored here, where the library
        // throws IllegalStateException.
        if (!mAdded.contains(f)) mAdded.add(f);
        f.mAdded = true;
        f.mNextAnim = anim;
        mTouched.add(f);
    }

    private void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        mTouched.add(f);
    }

    private void moveTouchedFragments() {
        ArrayList<Fragment> touched = new ArrayList<>(mTouched);
        mTouched.clear();
        boolean menuChanged = false;
        // Leaving fragments go first, so their views are out before the new ones come in.
        for (Fragment f : touched) {
            if (targetState(f) < f.mState) moveToState(f, targetState(f));
            menuChanged |= f.mHasMenu;
        }
        for (Fragment f : touched) {
            if (targetState(f) > f.mState) moveToState(f, targetState(f));
        }
        if (menuChanged) mHost.invalidateOptionsMenu();
    }

    private int targetState(Fragment f) {
        if (f.mAdded) return mState;
        if (f.mBackStackNesting > 0) return Math.min(mState, Fragment.CREATED);
        return Fragment.INITIALIZING;
    }

    /** The added fragments as the activity's saved state keeps them: class, container, tag, arguments. */
    ArrayList<Bundle> saveFragments() {
        execPendingActions();
        ArrayList<Bundle> states = new ArrayList<>();
        // A fragment that only a back stack entry keeps (in mActive but not in mAdded) is not
        // written, so it is gone after a recreate. The library saves every active fragment.
        for (Fragment f : mAdded) {
            Bundle state = new Bundle();
            state.putString("class", f.getClass().getName());
            state.putInt("container", f.mContainerId);
            state.putString("tag", f.mTag);
            state.putBundle("arguments", f.getArguments());
            if (f.mRetainInstance) {
                sRetained.put(f.toString(), f);
                state.putString("retained", f.toString());
            }
            f.saveState(state);
            states.add(state);
        }
        return states;
    }

    /** Adds each saved fragment: a retained one as its own instance, any other as a new instance made with its public constructor, as the library does. */
    void restoreFragments(ArrayList<Bundle> states) {
        for (Bundle state : states) {
            Fragment f = state.containsKey("retained") ? sRetained.remove(state.getString("retained")) : null;
            if (f == null) {
                try {
                    f = (Fragment) mHost.getClassLoader().loadClass(state.getString("class")).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // A failure here throws IllegalStateException, where the library throws
                    // Fragment.InstantiationException.
                    throw new IllegalStateException("Unable to instantiate fragment " + state.getString("class"), e);
                }
            }
            f.mContainerId = state.getInt("container");
            f.mTag = state.getString("tag");
            f.setArguments(state.getBundle("arguments"));
            f.restoreState(state, this);
            addFragment(f, 0);
        }
    }

    /** The host's lifecycle moved: every fragment follows. */
    void dispatchState(int state) {
        mState = state;
        ArrayList<Fragment> all = new ArrayList<>(mActive);
        for (Fragment f : mAdded) {
            if (!all.contains(f)) all.add(f);
        }
        for (Fragment f : all) moveToState(f, targetState(f));
    }

    void dispatchDestroy() {
        dispatchState(Fragment.INITIALIZING);
        mDestroyed = true;
        mPending.clear();
        mHandler.removeCallbacks(mExecPending);
    }

    private void moveToState(Fragment f, int target) {
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.performAttach(this);
                    if (!mActive.contains(f)) mActive.add(f);
                    break;
                case Fragment.ATTACHED:
                    f.performCreate();
                    break;
                case Fragment.CREATED:
                    f.performCreateView(findContainer(f));
                    f.performActivityCreated();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performStart();
                    break;
                default:
                    f.performResume();
                    break;
            }
        }
        while (f.mState > target) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performDestroyView();
                    break;
                case Fragment.CREATED:
                    f.performDestroy();
                    break;
                default:
                    f.performDetach();
                    mActive.remove(f);
                    break;
            }
        }
    }

    private ViewGroup findContainer(Fragment f) {
        if (f.mContainerId == 0) return null;
        View container = mHost.findViewById(f.mContainerId);
        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
                    + " for fragment " + f);
        }
        return (ViewGroup) container;
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mHasMenu && f.mState >= Fragment.CREATED) {
                f.onCreateOptionsMenu(menu, inflater);
                show = true;
            }
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mHasMenu && f.mState >= Fragment.CREATED && f.onOptionsItemSelected(item)) return true;
        }
        return false;
    }
}
