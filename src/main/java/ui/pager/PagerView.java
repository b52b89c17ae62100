/*
 * Keeps its scroll state as a plain field that callers set directly or through setScrollState.
 */
package ui.pager;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The pager that PagerInsetsListener and ScrollIdleRunnable work on: it holds a scroll state and
 * lays its children out over its whole area.
 */
public class PagerView extends ViewGroup {

    public int scrollState;

    public PagerView(Context context) {
        super(context);
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    /**
     * Lays the children out again.
     */
    public void populate() {
        // Only schedules a pass; onLayout runs later, not before this method returns.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // r - l and b - t are the pager's width and height, so every child is placed at the
            // origin over the same area.
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
