/*
 * Sets the top spacing of each row in a RecyclerView whose adapter is a SettingsAdapter. Headers,
 * the row after a header and the first row get the header margin, and other rows get the item
 * margin. With any other adapter no offset is added.
 */
package com.dianping.horai.common.settings;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SettingsItemDecoration extends RecyclerView.ItemDecoration {
    private int headerItemBottomMargin;
    private int itemVerticalMargin;

    public SettingsItemDecoration(int headerItemBottomMargin, int itemVerticalMargin) {
        this.headerItemBottomMargin = headerItemBottomMargin;
        this.itemVerticalMargin = itemVerticalMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only outRect.top is assigned; the other sides keep what super set.
        int position = parent.getChildAdapterPosition(view);

        RecyclerView.Adapter adapter = parent.getAdapter();
        if(adapter instanceof SettingsAdapter) {
            SettingsAdapter settingsAdapter = (SettingsAdapter) adapter;
            // view type 3 marks a header item
            int currentItemViewType = settingsAdapter.getItemViewType(position);

            // Example with view types [3, 1, 1, 3, 1]: positions 0, 1, 3 and 4 get
            // headerItemBottomMargin, and only position 2 gets itemVerticalMargin.
            if(currentItemViewType == 3) {
                outRect.top = this.headerItemBottomMargin;
            } else if(position > 0) {
                // A row directly under a header uses the header margin instead of the normal item
                // gap.
                int previousType = settingsAdapter.getItemViewType(position - 1);
                if(previousType == 3) {
                    outRect.top = this.headerItemBottomMargin;
                } else {
                    outRect.top = this.itemVerticalMargin;
                }
            } else {
                // Position 0 that is not a header still gets the header margin, so the list's top
                // spacing matches a leading header.
                outRect.top = this.headerItemBottomMargin;
            }
        }
    }
}
