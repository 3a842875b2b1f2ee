// Stand-in for com.daimajia.swipe.SimpleSwipeListener under its obfuscated name a_2 (the swipe layout
// library can't be had here): a SwipeListener with empty callbacks; d is its onStartClose.
package com.daimajia.swipe;

public abstract class a_2 implements SwipeLayout.SwipeListener {

    public void d(SwipeLayout layout) {
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
        d(layout);
    }
}
