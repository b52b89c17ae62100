/*
 * Dispatches window insets to each pager child and returns insets cut down to what the children
 * left. The pager's own handling runs first, and its remaining system-window insets seed a reused
 * Rect, which each child's result can only shrink, one side at a time.
 */
package ui.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class PagerInsetsListener implements OnApplyWindowInsetsListener {

    public final PagerView pager;
    /**
     * Reused on every dispatch, so no new Rect is made per call, and it holds the last computed
     * values between calls.
     */
    public final Rect insets;

    public PagerInsetsListener(PagerView pager) {
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        final WindowInsetsCompat appliedInsets = ViewCompat.onApplyWindowInsets(view, windowInsets);
        // When isConsumed() is true the insets go back unchanged and no child is visited.
        if (appliedInsets.isConsumed()) {
            return appliedInsets;
        }

        final Rect insets = this.insets;
        insets.left = appliedInsets.getSystemWindowInsetLeft();
        insets.top = appliedInsets.getSystemWindowInsetTop();
        insets.right = appliedInsets.getSystemWindowInsetRight();
        insets.bottom = appliedInsets.getSystemWindowInsetBottom();

        // Each child gets the same appliedInsets rather than what the previous child left, and
        // each side keeps the smallest value seen. Example: with a top of 24, one child consuming
        // it returns 0 and another returns 24, so the top becomes 0.
        for (int i = 0, count = pager.getChildCount(); i < count; i++) {
            final WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), appliedInsets);
            insets.left = Math.min(childInsets.getSystemWindowInsetLeft(), insets.left);
            insets.top = Math.min(childInsets.getSystemWindowInsetTop(), insets.top);
            insets.right = Math.min(childInsets.getSystemWindowInsetRight(), insets.right);
            insets.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), insets.bottom);
        }

        // The returned insets carry these minimums, so the parent sees a side as consumed when any
        // child consumed it.
        return appliedInsets.replaceSystemWindowInsets(insets.left, insets.top, insets.right, insets.bottom);
    }
}
