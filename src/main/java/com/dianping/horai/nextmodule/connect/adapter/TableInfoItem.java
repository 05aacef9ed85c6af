/*
 * A selectable table row for a recycler list, holding an item id and a shop table's info, showing
 * the table name in a TextView and reporting taps through ITableItemClick. A tap on the name calls
 * selected(), which marks the item, tells the listener the item id and tableId, then refreshes the
 * bound holder. setSelected changes the highlight from outside without calling the listener. Both
 * call refreshView on getBindHolder(), so they rely on a holder being bound to this item.
 */
package com.dianping.horai.nextmodule.connect.adapter;

import android.view.View;
import android.widget.TextView;

import com.dianping.horai.base.mapimodel.OQWShopTableInfo;
import com.dianping.horai.base.view.recycleview.BaseRecyclerItem;
import com.dianping.horai.base.view.recycleview.BaseViewHolder;
import com.dianping.horai.nextmodule.R;

public class TableInfoItem extends BaseRecyclerItem<TableInfoItem.TableItemHolder> {
    private static final String TAG = "TableInfoItem";
    private int itemId;
    private OQWShopTableInfo tableInfo;
    private boolean isSelected = false;
    private ITableItemClick iTableItemClick;

    public TableInfoItem(int layoutID, int itemId, OQWShopTableInfo tableInfo) {
        super(layoutID);
        this.itemId = itemId;
        this.tableInfo = tableInfo;
    }

    /**
     * Builder-style setter that only stores the flag and touches no view; bindData reads the flag
     * when the row is next bound.
     */
    public TableInfoItem isSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public TableInfoItem setItemClick(ITableItemClick click) {
        iTableItemClick = click;
        return this;
    }

    public OQWShopTableInfo getTableInfo() {
        return tableInfo;
    }

    public int getItemId() {
        return itemId;
    }

    @Override
    public int getLayoutID() {
        // This override returns the same layout whatever layoutID the constructor was given.
        return R.layout.item_table_info_layout;
    }

    /**
     * Unlike selected(), this does not notify iTableItemClick, so the caller can move the
     * highlight between rows without firing another selection callback.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
        getBindHolder().refreshView(isSelected);
    }

    private void selected() {
        isSelected = true;
        if (iTableItemClick != null) {
            // tableInfo is read here to get tableId, so an item built with a null tableInfo would
            // fail on a tap once a listener is set.
            iTableItemClick.onItemSelected(itemId, tableInfo.tableId);
        }
        getBindHolder().refreshView(isSelected);
    }

    @Override
    public TableItemHolder getViewHolder(View view) {
        return new TableItemHolder(view);
    }

    public interface ITableItemClick {
        void onItemSelected(int id, String tableId);
    }

    static class TableItemHolder extends BaseViewHolder<TableInfoItem> {
        private TextView nameView;

        public TableItemHolder(View view) {
            super(view);
        }

        @Override
        protected void bindData(final TableInfoItem item) {
            nameView.setText(item.tableInfo.tableName);
            nameView.setSelected(item.isSelected);
            // The listener is attached only once per TextView, and on a click it calls selected()
            // on mData rather than on the item passed in here, so a reused view acts on whatever
            // item mData holds at click time.
            if (!nameView.hasOnClickListeners()) {
                nameView.setOnClickListener(v -> mData.selected());
            }
        }

        private void refreshView(boolean selected) {
            nameView.setSelected(selected);
        }

        @Override
        protected void bindView(View convertView) {
            // nameView stays null until this runs, so bindView has to come before bindData and
            // refreshView.
            nameView = convertView.findViewById(R.id.tableNameView);
        }
    }
}
