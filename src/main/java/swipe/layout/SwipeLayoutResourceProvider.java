/*
 * Supplies the layout resource ID to use for a given position.
 */
package swipe.layout;

/**
 * 滑动执行view接口
 */
public interface SwipeLayoutResourceProvider {

    int getSwipeLayoutResourceId(int position);
}
