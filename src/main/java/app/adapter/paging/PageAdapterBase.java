/*
 * Abstract base for a page adapter. Subclasses supply the page count, view-to-object matching,
 * item destruction, primary-item selection, the update hooks, and state save and restore. The base
 * supplies defaults for page width and item position.
 */
package app.adapter.paging;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageAdapterBase {
    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object obj);

    public abstract void setPrimaryItem(ViewGroup viewGroup, int position, Object obj);

    public abstract void startUpdate(ViewGroup viewGroup);

    public PageAdapterBase() {
        new DataSetObservable();
    }

    /**
     * Subclasses override this to give a page a width other than the base value of 1.
     */
    public float getPageWidth() {
        return 1.f;
    }

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public abstract void finishUpdate(ViewGroup container);

    public abstract Parcelable saveState();

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    public void registerDataSetObserver(DataSetObserver observer) {
        synchronized (this) {
        }
    }

    public int getItemPosition() {
        return -1;
    }
}
