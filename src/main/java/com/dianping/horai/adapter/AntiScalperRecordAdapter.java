/*
 * Shows a customer's anti-scalper records as a vertical timeline. Each row has a date, a colored
 * dot, a status tag, an optional queue number and up to four times. setData replaces the rows, and
 * hasInQueueRecord and getInQueueOrderId scan the same list for the first record that reports
 * being in queue. The row holder turns the numeric status into the dot color, the tag style and
 * whether the queue number shows, and it shows each time only when that time is positive.
 */
package com.dianping.horai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.horai.antiscalper.model.AntiScalperRecord;
import com.dianping.horai.common.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AntiScalperRecordAdapter extends RecyclerView.Adapter<AntiScalperRecordAdapter.ViewHolder> {

    private final List<AntiScalperRecord> dataList = new ArrayList<>();
    /**
     * HH:mm is used for the time columns and yyyy/MM/dd for the date line; both use the device
     * locale and are shared by all holders.
     */
    private final SimpleDateFormat sdf =
            new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat sdfDate =
            new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    /**
     * Copies the entries into the adapter's own list and refreshes every row; null leaves the
     * timeline empty.
     */
    public void setData(List<AntiScalperRecord> list) {
        dataList.clear();
        if (list != null) dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * True as soon as any record reports being in queue; an empty list gives false.
     */
    public boolean hasInQueueRecord() {
        for (AntiScalperRecord r : dataList) {
            if (r.isInQueue()) return true;
        }
        return false;
    }

    /**
     * Returns the order view id of the first in-queue record in list order, or null when there is
     * none.
     */
    public String getInQueueOrderId() {
        for (AntiScalperRecord r : dataList) {
            if (r.isInQueue()) return r.getOrderViewId();
        }
        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_anti_scalper_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the last row is flagged, so its connector line is hidden; with 4 records, only
        // position 3 gets true.
        holder.bind(dataList.get(position), position == dataList.size() - 1);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    // ==================== ViewHolder ====================

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate;

        View     viewDot;
        View     viewLine;

        TextView tvQueueNumber;
        TextView tvStatus;

        View     layoutTimeRow;
        View     layoutInsertTime;  // 申请时间列（可整体显示/隐藏）
        View     layoutAddTime;     // 取号时间列（可整体显示/隐藏）
        TextView tvTimeDivider;     // 两列分隔竖线（两列都有时才显示）
        View     layoutPassTime;
        View     layoutMealTime;
        TextView tvApplyTime;
        TextView tvTakeNumTime;
        TextView tvTakeNumLabel;
        TextView tvPassTime;
        TextView tvMealTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvDate        = itemView.findViewById(R.id.tvDate);
            viewDot       = itemView.findViewById(R.id.viewDot);
            viewLine      = itemView.findViewById(R.id.viewLine);
            tvQueueNumber = itemView.findViewById(R.id.tvQueueNumber);
            tvStatus      = itemView.findViewById(R.id.tvStatus);
            layoutTimeRow    = itemView.findViewById(R.id.layoutTimeRow);
            layoutInsertTime = itemView.findViewById(R.id.layoutInsertTime);
            layoutAddTime    = itemView.findViewById(R.id.layoutAddTime);
            tvTimeDivider    = itemView.findViewById(R.id.tvTimeDivider);
            layoutPassTime   = itemView.findViewById(R.id.layoutPassTime);
            layoutMealTime   = itemView.findViewById(R.id.layoutMealTime);
            tvApplyTime   = itemView.findViewById(R.id.tvApplyTime);
            tvTakeNumTime = itemView.findViewById(R.id.tvTakeNumTime);
            tvTakeNumLabel = itemView.findViewById(R.id.tvTakeNumLabel);
            tvPassTime    = itemView.findViewById(R.id.tvPassTime);
            tvMealTime    = itemView.findViewById(R.id.tvMealTime);
        }

        /**
         * Each view is set in both branches because holders are recycled; a branch that left a
         * view unchanged would show values from the previous record.
         */
        void bind(AntiScalperRecord record, boolean isLast) {
            int status = record.getStatus();

            // 时间轴连接线：最后一项不显示
            viewLine.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);

            // ---- 时间轴 Dot 颜色 ----
            if (status == 1 || status == 2) {
                viewDot.setBackgroundResource(R.drawable.bg_timeline_dot_orange);
            } else {
                // Every status other than 1 and 2, including values outside 1 to 9, gets the gray
                // dot.
                viewDot.setBackgroundResource(R.drawable.bg_timeline_dot_gray);
            }

            // ---- 状态标签 ----
            tvStatus.setVisibility(View.VISIBLE);
            // The text comes from the record itself; the switch below only styles it.
            tvStatus.setText(record.getStatusLabel());
            // 状态 2 的文字标签字号偏大，其余状态胶囊标签用 11sp
            tvStatus.setTextSize(11f);
            // The size is reset to 11sp before the switch, so a holder last bound to status 2 at
            // 15sp does not keep the larger size.
            switch (status) {
                case 1:
                    // 胶囊背景，白字
                    tvStatus.setBackgroundResource(R.drawable.bg_status_pending);
                    tvStatus.setTextColor(0xFFFFFFFF);
                    break;
                case 2:
                    // 无底色，橙色文字
                    tvStatus.setBackground(null);
                    tvStatus.setTextColor(0xFFFF6B35);
                    tvStatus.setTextSize(15f);
                    break;
                case 3:
                case 4:
                    // 深灰背景，白字
                    tvStatus.setBackgroundResource(R.drawable.bg_status_queuing);
                    tvStatus.setTextColor(0xFFFFFFFF);
                    break;
                // Statuses 5 through 9 all use the same light-gray pill with dark-gray text.
                case 5:
                    // 浅灰胶囊，深灰字
                    tvStatus.setBackgroundResource(R.drawable.bg_status_expired);
                    tvStatus.setTextColor(0xFF666666);
                    break;
                case 6:
                    // 浅灰胶囊，深灰字
                    tvStatus.setBackgroundResource(R.drawable.bg_status_expired);
                    tvStatus.setTextColor(0xFF666666);
                    break;
                case 7:
                case 8:
                case 9:
                    // 浅灰胶囊，深灰字
                    tvStatus.setBackgroundResource(R.drawable.bg_status_expired);
                    tvStatus.setTextColor(0xFF666666);
                    break;
                default:
                    // Any status outside 1 to 9 hides the tag entirely.
                    tvStatus.setVisibility(View.GONE);
                    break;
            }

            // ---- 取号编码 ----
            boolean hideQueueNum = (status == 1 || status == 2);
            // The number shows only for statuses other than 1 and 2 that have a non-null number;
            // for example, status 3 with a number shows it, while status 2 always hides it.
            if (hideQueueNum || record.getQueueNumber() == null) {
                tvQueueNumber.setVisibility(View.GONE);
            } else {
                tvQueueNumber.setText(record.getQueueNumber());
                tvQueueNumber.setVisibility(View.VISIBLE);
            }

            // ---- 日期 ----
            long insertTime = record.getInsertTime();
            // A non-positive insert time leaves the date empty and also hides the apply-time
            // column below.
            tvDate.setText(insertTime > 0 ? sdfDate.format(new Date(insertTime)) : "");

            // ---- 时间行：两个 layout 独立显隐 ----
            long addTime  = record.getAddTime();
            // Example: with addTime 0 and a positive insertTime, only the apply column shows, the
            // divider is hidden and the row stays visible; with both at 0, the whole row is
            // hidden.
            boolean showAddTime    = addTime    > 0;
            boolean showInsertTime = insertTime > 0;

            // 取号时间列
            if (showAddTime) {
                tvTakeNumTime.setText(sdf.format(new Date(addTime)));
                layoutAddTime.setVisibility(View.VISIBLE);
            } else {
                layoutAddTime.setVisibility(View.GONE);
            }

            // 申请时间列
            if (showInsertTime) {
                tvApplyTime.setText(sdf.format(new Date(insertTime)));
                layoutInsertTime.setVisibility(View.VISIBLE);
            } else {
                layoutInsertTime.setVisibility(View.GONE);
            }

            // 分隔竖线：仅当两列都显示时才可见
            tvTimeDivider.setVisibility(
                    (showAddTime && showInsertTime) ? View.VISIBLE : View.GONE);

            // 整行：两列都不显示时整行藏掉
            layoutTimeRow.setVisibility(
                    (showAddTime || showInsertTime) ? View.VISIBLE : View.GONE);

            // 通过时间
            long passTime = record.getPassTime();
            // The pass and meal times sit outside the time row and are each shown only when they
            // are positive.
            if (passTime > 0) {
                tvPassTime.setText(sdf.format(new Date(passTime)));
                layoutPassTime.setVisibility(View.VISIBLE);
            } else {
                layoutPassTime.setVisibility(View.GONE);
            }

            // 用餐时间
            long mealTime = record.getMealTime();
            if (mealTime > 0) {
                tvMealTime.setText(sdf.format(new Date(mealTime)));
                layoutMealTime.setVisibility(View.VISIBLE);
            } else {
                layoutMealTime.setVisibility(View.GONE);
            }
        }
    }
}
