/*
 * Shows table type names as picker cells and reports taps to an optional OnItemClick listener,
 * passing either the tapped table name or the SHOW_MORE_PROGRAM marker. getItemViewType decides
 * for each position. Positions 0 to 6 bind a name into the number-picker cell with its label
 * hidden. Every position from 7 on uses the "more" layout, which binds no data.
 */
package com.dianping.horai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.common.R;

import java.util.List;

public class ProgramPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Sent to the listener instead of a table name when a "more" cell is tapped, so the listener
     * can tell the two apart by comparing against this value.
     */
    private static final String SHOW_MORE_PROGRAM = "SHOW_MORE_PROGRAM";
    private static final int TYPE_MORE = 1;
    private static final int TYPE_PROGRAM = 0;

    private final List<TableTypeInfo> tableTypeList;
    private OnItemClick onItemClick;

    public ProgramPickerAdapter(List<TableTypeInfo> tableTypeList) {
        this.tableTypeList = tableTypeList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Here i is the view type from getItemViewType, not a position.
        if (i == TYPE_MORE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_number_picker_more_layout, viewGroup, false);
            return new MoreViewHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_number_picker_layout, viewGroup, false);
        // hide label
        view.findViewById(R.id.picker_label).setVisibility(View.GONE);
        return new ProgramViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Example: with 9 table types, positions 7 and 8 both become "more" cells, and their table
        // names are not shown.
        if(getItemViewType(i) == TYPE_MORE) {
            viewHolder.itemView.setOnClickListener(view -> {
                if(onItemClick != null) {
                    onItemClick.onClick(SHOW_MORE_PROGRAM);
                }
            });
        } else {
            ((ProgramViewHolder) viewHolder).bindView(tableTypeList.get(i).tableName);
            viewHolder.itemView.setOnClickListener(view -> {
                if(onItemClick != null) {
                    // Reads the name at the bind-time position when the cell is tapped.
                    onItemClick.onClick(tableTypeList.get(i).tableName);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list gives no rows instead of failing.
        return tableTypeList != null ? tableTypeList.size() : 0;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public int getItemViewType(int position) {
        // Index 7 is the eighth cell, so at most seven table names are shown before the "more"
        // cells.
        if(position >= 7) {
            return TYPE_MORE;
        }
        return TYPE_PROGRAM;
    }

    public interface OnItemClick {
        void onClick(String program);
    }

    class ProgramViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.numberTextView);
        }

        public void bindView(String name) {
            textView.setText(name);
        }
    }

    /**
     * Holds no views; the cell is static, and only its click listener is set in onBindViewHolder.
     */
    class MoreViewHolder extends RecyclerView.ViewHolder {

        public MoreViewHolder(View itemView) {
            super(itemView);
        }
    }
}
