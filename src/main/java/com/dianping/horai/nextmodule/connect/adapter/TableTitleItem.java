/*
 * A header row that holds a title string and, once bound, shows it in the tableTitleView TextView.
 * Unlike the table row it has no selection state and no click handling. bindView finds the
 * TextView and bindData fills it.
 */
package com.dianping.horai.nextmodule.connect.adapter;

import android.view.View;
import android.widget.TextView;

import com.dianping.horai.base.view.recycleview.BaseRecyclerItem;
import com.dianping.horai.base.view.recycleview.BaseViewHolder;
import com.dianping.horai.nextmodule.R;

public class TableTitleItem extends BaseRecyclerItem<TableTitleItem.TableTitleItemHolder> {
    String title;

    public TableTitleItem(int layoutID, String title) {
        super(layoutID);
        this.title = title;
    }

    @Override
    public int getLayoutID() {
        // Like the table row, this returns a fixed layout whatever layoutID the constructor
        // received.
        return R.layout.item_table_title_info_layout;
    }

    @Override
    public TableTitleItemHolder getViewHolder(View view) {
        return new TableTitleItemHolder(view);
    }

    static class TableTitleItemHolder extends BaseViewHolder<TableTitleItem> {

        private TextView titleView;

        public TableTitleItemHolder(View view) {
            super(view);
        }

        @Override
        protected void bindData(TableTitleItem mWmPoiOrderItem) {
            // titleView is only set in bindView, so bindView has to run before this; a null title
            // simply leaves the view empty.
            titleView.setText(mWmPoiOrderItem.title);
        }

        @Override
        protected void bindView(View convertView) {
            titleView = convertView.findViewById(R.id.tableTitleView);
        }
    }

}
