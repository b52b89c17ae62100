package ui.pager;

import android.graphics.Rect;
import android.view.View;

import b.e.h.A;
import b.e.h.k;
import b.e.h.s;

/**
 * Narrows each inset side to the smallest value any child reports.
 */
public class PagerInsetsListener implements k {

    public final PagerView pager;
    public final Rect insets;

    public PagerInsetsListener(PagerView pager) {
        this.pager = pager;
        this.insets = new Rect();
    }

    @Override
    public A a(View view, A windowInsets) {
        final A appliedInsets = s.b(view, windowInsets);
        // When e() is true the insets go back unchanged and no child is visited.
        if (appliedInsets.e()) {
            return appliedInsets;
        }

        // One Rect per listener is overwritten on every call.
        final Rect insets = this.insets;
        insets.left = appliedInsets.b();
        insets.top = appliedInsets.d();
        insets.right = appliedInsets.c();
        insets.bottom = appliedInsets.a();

        // Each side can only shrink. For example, a left of 24 with children reporting 24 and 0
        // ends as 0. With no children the first values stay.
        for (int i = 0, count = pager.getChildCount(); i < count; i++) {
            final A childInsets = s.a(pager.getChildAt(i), appliedInsets);
            insets.left = Math.min(childInsets.b(), insets.left);
            insets.top = Math.min(childInsets.d(), insets.top);
            insets.right = Math.min(childInsets.c(), insets.right);
            insets.bottom = Math.min(childInsets.a(), insets.bottom);
        }

        A result = appliedInsets.a(insets.left, insets.top, insets.right, insets.bottom);
        return result;
    }
}
