/*
 * Shows every whole number from minNum to maxNum inclusive as a tappable row, each optionally
 * followed by the same label, and reports the tapped number to the OnItemClick listener. A row's
 * number is its position plus minNum. The upper end of the range can be changed later through
 * setMaxNum.
 */
package com.dianping.horai.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.common.R;

public class NumPickerBottomAdapter extends RecyclerView.Adapter<NumPickerBottomAdapter.NumViewHolder> {
    private int minNum;
    private int maxNum;
    private String label;

    private OnItemClick onItemClick;

    public NumPickerBottomAdapter(int minNum,int maxNum) {
        this.minNum = minNum;
        this.maxNum = maxNum;
    }

    public NumPickerBottomAdapter(int minNum, int maxNum, String label) {
        this.minNum = minNum;
        this.maxNum = maxNum;
        this.label = label;
    }

    @Override
    public NumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_number_picker, parent, false);
        return new NumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NumViewHolder holder, final int position) {
        holder.bindView(getNum(position) + "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null) {
                    // The number is recomputed from the position when tapped, using the minNum at
                    // that time.
                    onItemClick.onClick(getNum(position));
                }
            }
        });
    }

    private int getNum(int position) {
        // For example, minNum 1 maps position 0 to 1 and position 2 to 3.
        return minNum + position;
    }

    @Override
    public int getItemCount() {
        // The range is inclusive, so 1 to 5 gives 5 rows; maxNum must be at least minNum - 1,
        // which gives 0 rows.
        return maxNum - minNum + 1;
    }

    public void setMaxNum(int maxNum) {
        // Only a real change triggers a full redraw.
        if (this.maxNum != maxNum) {
            this.maxNum = maxNum;
            notifyDataSetChanged();
        }
    }

    class NumViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView labelView;

        public NumViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.numberTextView);
            labelView = itemView.findViewById(R.id.labelTextView);
        }

        public void bindView(String number) {
            textView.setText(number);
            // With no label the label view is left untouched.
            if(!TextUtils.isEmpty(label)){
                labelView.setText(label);
            }
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onClick(int number);
    }
}
