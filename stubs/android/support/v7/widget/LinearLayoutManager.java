// Stand-in for the support library's LinearLayoutManager (not served): lays the RecyclerView
// stand-in's items in a row (the only orientation the app uses), in reverse order when asked.
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    /**
     * orientation is ignored; the library can also lay items in a column.
     */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
    }

    /** The highest adapter position shown in the viewport, or -1. */
    public int findLastVisibleItemPosition() {
        if (recyclerView == null) {
            return -1;
        }
        int start = recyclerView.getScrollX();
        int end = start + recyclerView.getWidth();
        for (int i = recyclerView.holders.size() - 1; i >= 0; i--) {
            View item = recyclerView.holders.get(i).itemView;
            if (item.getLeft() < end && item.getRight() > start) {
                return i;
            }
        }
        return -1;
    }
}
