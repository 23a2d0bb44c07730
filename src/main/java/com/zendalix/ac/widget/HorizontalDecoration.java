/*
 * Leaves out the divider offset for chosen items in a RecyclerView and gives every other item the
 * library's horizontal divider offset. getItemOffsets works out which rule applies from the layout
 * manager type, the item's adapter position and the optional group size. A grid is checked by
 * column and group, and a linear list by group and last item. A group size of zero or less means
 * no grouping.
 */
package com.zendalix.ac.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDecoration extends DividerItemDecoration {
    /**
     * Marks "no grouping". Any group size below 1 is stored as this value.
     */
    public static final int NO_POSITION = -1;

    private int groupPosition = NO_POSITION;

    /**
     * Creates a divider {@link RecyclerView.ItemDecoration} that can be used with a
     * {@link LinearLayoutManager}.
     *
     * @param context Current context, it will be used to access resources.
     */
    public HorizontalDecoration(Context context) {
        super(context, HORIZONTAL);
    }

    public HorizontalDecoration(Context context, int groupCount) {
        super(context, HORIZONTAL);
        // A group size of 3 means only every third item (1-based) keeps its divider, which splits
        // the list into runs of three.
        groupPosition = groupCount > 0 ? groupCount : NO_POSITION;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount, itemPosition = parent.getChildAdapterPosition(view);
        int totalCount = parent.getAdapter().getItemCount();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // With group 3 and span 4: index 0 (1%3=1, 1%4≠0) gets no offset; index 2 (3%3=0)
            // falls to the next branch and keeps its offset; index 3 (4%4=0) fails this test but
            // the next branch clears it as the end of a row.
            if (groupPosition != NO_POSITION && (itemPosition + 1) % groupPosition > 0
                    && (itemPosition + 1) % spanCount != 0) {
                outRect.set(0, 0, 0, 0);
                return;
            } else if ((itemPosition + 1) % spanCount == 0) {
                outRect.set(0, 0, 0, 0);
                return;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            // In a linear list with grouping, only items that end a group keep their offset, and
            // the last item is left to the next branch.
            if (groupPosition != NO_POSITION && (itemPosition + 1) % groupPosition > 0
                    && itemPosition != totalCount - 1) {
                outRect.set(0, 0, 0, 0);
                return;
            } else if (itemPosition == totalCount - 1) {
                outRect.set(0, 0, 0, 0);
                return;
            }
        }

        super.getItemOffsets(outRect, view, parent, state);
    }
}
