// Stand-in for com.daimajia.swipe.SimpleSwipeListener (the swipe layout library can't be had here):
// a SwipeListener with empty callbacks.
package com.daimajia.swipe;

public abstract class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartClose(SwipeLayout layout) {
    }
}
