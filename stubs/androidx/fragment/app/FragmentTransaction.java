// Stand-in for androidx.fragment.app.FragmentTransaction (androidx can't be had here): a list of add,
// replace and remove steps that its FragmentManager runs on commit.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_REPLACE = 2;
    static final int OP_REMOVE = 3;

    static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        // The fragments a replace took out, so that popping it puts them back.
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment, int containerId) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
        }
    }

    final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    String mName;
    int mEnterAnim;
    int mPopEnterAnim;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** Only the enter animations are played; the leaving view goes at once. */
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        mEnterAnim = enter;
        mPopEnterAnim = popEnter;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    FragmentTransaction add(int containerId, Fragment fragment, String tag) {
        return addOp(OP_ADD, containerId, fragment, tag);
    }

    public FragmentTransaction replace(int containerId, Fragment fragment, String tag) {
        return addOp(OP_REPLACE, containerId, fragment, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, fragment, fragment.mContainerId));
        return this;
    }

    /** Runs soon on the main thread, as the real commit does. */
    public int commit() {
        return mManager.enqueue(this);
    }

    private FragmentTransaction addOp(int cmd, int containerId, Fragment fragment, String tag) {
        fragment.mTag = tag;
        fragment.mContainerId = containerId;
        mOps.add(new Op(cmd, fragment, containerId));
        return this;
    }
}
