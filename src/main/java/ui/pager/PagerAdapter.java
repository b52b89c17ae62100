/*
 * Abstract page source for the pager: subclasses report the page count, create and destroy pages
 * between startUpdate and finishUpdate, match views to items, and save or restore state.
 */
package ui.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public PagerAdapter() {
        new DataSetObservable();
    }

    public abstract int getCount();

    public abstract void startUpdate(ViewGroup container);

    public abstract void finishUpdate(ViewGroup container);

    public abstract void instantiateItem(ViewGroup container, int position, Object content);

    public abstract void destroyItem(ViewGroup container, int position, Object content);

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Returns -1 for every item unless a subclass overrides it.
     */
    public int getItemPosition(Object content) {
        return -1;
    }

    public abstract Parcelable saveState();

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    public void registerDataSetObserver(DataSetObserver observer) {
        synchronized (this) {

        }
    }

    public float getPageWidth(int position) {
        return 1.f; // 占满一整页
    }
}
