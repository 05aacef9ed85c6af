/*
 * Shows the given numbers as tappable cells, with every position from 7 on drawn as a "more" cell
 * instead. A tap reports the chosen number to the OnItemClick listener, or Integer.MAX_VALUE for a
 * "more" cell.
 */
package com.dianping.horai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.common.R;

public class NumPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Integer[] numbers;
    private static final int TYPE_NUM = 0;
    private static final int TYPE_MORE = 1;
    private OnItemClick onItemClick;

    public NumPickerAdapter(Integer[] numbers) {
        this.numbers = numbers;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_number_picker_more_layout, parent, false);
            return new MoreViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_number_picker_layout, parent, false);
        return new NumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // For example, with 8 numbers, positions 0 to 6 show numbers[0] to numbers[6] and position
        // 7 is a "more" cell, so numbers[7] is never shown.
        if (getItemViewType(position) == TYPE_MORE) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked at tap time, so it may be set after binding.
                    if (onItemClick != null) {
                        // Every "more" cell reports this same value.
                        onItemClick.onClick(Integer.MAX_VALUE);
                    }
                }
            });
            return;
        }
        final NumViewHolder numViewHolder = (NumViewHolder) holder;
        numViewHolder.bindView(numbers[position].toString());
        numViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    // Reads the array at the bound position when tapped.
                    onItemClick.onClick(numbers[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array gives no cells; every element counts as a position, including those drawn
        // as "more".
        if (numbers != null) {
            return numbers.length;
        }
        return 0;
    }

    class NumViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public NumViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.numberTextView);
        }

        public void bindView(String number) {
            textView.setText(number);
        }
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {

        public MoreViewHolder(View itemView) {
            super(itemView);

        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        /**
         * Receives the tapped number, or Integer.MAX_VALUE for a "more" cell.
         */
        void onClick(int number);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= 7) {
            return TYPE_MORE;
        }
        return TYPE_NUM;
    }
}
