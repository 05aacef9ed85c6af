/*
 * Lists queue orders one per row, showing ticket number, phone, timing, member mark, source label
 * and buttons that depend on the order's status. Each row binds through
 * SearchResViewHolder.bindData, which picks texts and button states from the source and status
 * codes and sends taps to one OnItemClickListener along with the order's status. setData swaps the
 * list without redrawing, and the Context used for colors and drawables is captured when a holder
 * is created.
 */
package com.dianping.horai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.horai.base.model.IQueueOrderInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.DateUtils;
import com.dianping.horai.common.R;

import java.util.List;

/**
 * T only has to implement IQueueOrderInfo, so any order type with those getters can be listed.
 */
public class SearchBoxAdapter<T extends IQueueOrderInfo> extends RecyclerView.Adapter {
    private List<T> sourceData;
    /**
     * Receives row taps and button taps; while null, taps do nothing.
     */
    private OnItemClickListener<T> itemClickListener;

    /**
     * Sent as btnText to onBtnClick so the listener can tell the pass button from the meal button;
     * repastMsg plays the same part for the meal button.
     */
    private final String passNumMsg = "已过号";
    private final String repastMsg = "已就餐";

    /**
     * Set in onCreateViewHolder and read in bindData; a holder is created before it is bound, so
     * it is set by then.
     */
    private Context parentContext;

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for rows to update.
     */
    public void setData(List<T> sourceData) {
        this.sourceData = sourceData;
    }

    public List<T> getSourceData() {
        return sourceData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        parentContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_search_box_item_layout, parent, false);
        return new SearchResViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This adapter only creates SearchResViewHolder, so the cast holds; the check guards only
        // against a null holder.
        final SearchResViewHolder workerOrdersInfoVH = (SearchResViewHolder) holder;
        if (null == workerOrdersInfoVH) {
            return;
        }
        workerOrdersInfoVH.bindData(sourceData.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == sourceData ? 0 : sourceData.size();
    }

    private class SearchResViewHolder extends RecyclerView.ViewHolder {
        final TextView tableNoText;
        final TextView phoneNoText;
        final TextView callTimeText;
        final TextView waitTimeText;
        final TextView callTimeTitleText;
        final TextView resStatus;
        final TextView passNumBtn;
        final TextView repastBtn;
        final RelativeLayout searchBoxItemLayout;
        final ImageView memberVipImg;
        final TextView sourceText;

        SearchResViewHolder(View itemView) {
            super(itemView);

            tableNoText = itemView.findViewById(R.id.search_box_table_no);
            phoneNoText = itemView.findViewById(R.id.search_box_phone_no);
            callTimeText = itemView.findViewById(R.id.search_box_call_time);
            waitTimeText = itemView.findViewById(R.id.search_box_wait_time);
            callTimeTitleText = itemView.findViewById(R.id.search_box_call_time_title);
            resStatus = itemView.findViewById(R.id.search_res_status);
            passNumBtn = itemView.findViewById(R.id.passNumBtn);
            repastBtn = itemView.findViewById(R.id.repastBtn);
            searchBoxItemLayout = itemView.findViewById(R.id.search_box_item_layout);
            memberVipImg = itemView.findViewById(R.id.memberVip);
            sourceText = itemView.findViewById(R.id.source);

        }

        /**
         * Re-attached on each bind so a recycled row reports the order it now shows, not the one
         * it held before.
         */
        private void initOperListener(T data) {

            // Whole-row taps and pass-button taps both send the order's current status as the
            // code.
            searchBoxItemLayout.setOnClickListener(view -> {
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(data.getStatus(), data);
                }
            });

            passNumBtn.setOnClickListener(view -> {
                if (null != itemClickListener) {
                    itemClickListener.onBtnClick(data.getStatus(), passNumMsg, data);
                }
            });
        }

        /**
         * A null order leaves the row as it was. Because holders are recycled, views a status may
         * hide are made visible again first, and each status branch then sets its own texts and
         * button states.
         */
        @SuppressLint("SetTextI18n")
        public void bindData(T data) {
            if (data == null) {
                return;
            }
            initOperListener(data);
            // Ticket text is the flag followed by the formatted number.
            tableNoText.setText(data.getFlag() + CommonUtilsKt.numberFormat(data.getNum()));
            // An empty phone string shows as "--"; any other value, null included, is passed on
            // unchanged.
            phoneNoText.setText("".equals(data.getPhoneNo()) ? "--" : data.getPhoneNo());
            // Reset to visible because status 8 and unknown statuses hide these buttons on an
            // earlier bind of the same holder.
            passNumBtn.setVisibility(View.VISIBLE);
            repastBtn.setVisibility(View.VISIBLE);
            if (data.isMember() == 1) {
                memberVipImg.setVisibility(View.VISIBLE);
            } else {
                memberVipImg.setVisibility(View.GONE);
            }
            // Source codes 2, 3 and 4 each get their own label, text color and border; any other
            // code hides the label.
            switch (data.getSource()) {
                case 2:
                    sourceText.setVisibility(View.VISIBLE);
                    sourceText.setText("扫码");
                    sourceText.setTextColor(parentContext.getResources().getColor(R.color.weixin_color));
                    sourceText.setBackgroundResource(R.drawable.bg_weixin_border);
                    break;
                case 3:
                    sourceText.setVisibility(View.VISIBLE);
                    sourceText.setText("点评");
                    sourceText.setTextColor(parentContext.getResources().getColor(R.color.dianping_color));
                    sourceText.setBackgroundResource(R.drawable.bg_dianping_border);
                    break;
                case 4:
                    sourceText.setVisibility(View.VISIBLE);
                    sourceText.setText("美团");
                    sourceText.setTextColor(parentContext.getResources().getColor(R.color.meituan_color));
                    sourceText.setBackgroundResource(R.drawable.bg_meituan_border);
                    break;
                default:
                    //隐藏
                    sourceText.setVisibility(View.GONE);
                    break;
            }
            // Statuses 3, 6, 5 and 8 each get their own title, time, wait and buttons; any other
            // status hides the status text and both buttons.
            switch (data.getStatus()) {
                case 3:
                    callTimeTitleText.setText("取号时间：");
                    callTimeText.setText(DateUtils.dateFormatToString(data.getAddTime()));
                    // Minutes waited so far, cut down by integer division: an order added 125000
                    // ms ago gives 125000/1000/60 = 2 minutes.
                    waitTimeText.setText((CommonUtilsKt.currentTimeMillis() - data.getAddTime())/1000/60 + "分钟");

                    // Only statuses 3 and 6 attach a meal-button listener here; the tap sends
                    // repastMsg with the order.
                    repastBtn.setOnClickListener(view -> {
                        if (null != itemClickListener) {
                            itemClickListener.onBtnClick(data.getStatus(), repastMsg, data);
                        }
                    });
                    passNumBtn.setText("过号");
                    repastBtn.setText("就餐");
                    repastBtn.setEnabled(true);
                    repastBtn.setBackgroundDrawable(parentContext.getResources().getDrawable(R.drawable.theme_button_bg));
                    resStatus.setVisibility(View.VISIBLE);
                    resStatus.setText("排队中");

                    break;
                case 6:
                    resStatus.setText("已过号");
                    repastBtn.setText("改为就餐");
                    // For status 6 the wait runs from adding to passing, not to now.
                    waitTimeText.setText((data.getPassTime() - data.getAddTime())/1000/60 + "分钟");
                    repastBtn.setOnClickListener(view -> {
                        if (null != itemClickListener) {
                            itemClickListener.onBtnClick(data.getStatus(), repastMsg, data);
                        }
                    });
                    repastBtn.setEnabled(true);
                    repastBtn.setBackgroundDrawable(parentContext.getResources().getDrawable(R.drawable.theme_button_bg));
                    callTimeTitleText.setText("已叫号次数：");
                    callTimeText.setText(String.valueOf(data.getCallTimes()));
                    passNumBtn.setText("改为排队");
                    resStatus.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    resStatus.setText("已就餐");
                    repastBtn.setText("已就餐");
                    // Status 5 disables the meal button and paints it light gray.
                    repastBtn.setEnabled(false);
                    repastBtn.setBackgroundColor(parentContext.getResources().getColor(R.color.light_gray));
                    // The wait runs from adding to the meal time.
                    waitTimeText.setText((data.getMealTime() - data.getAddTime())/1000/60 + "分钟");
                    callTimeTitleText.setText("已叫号次数：");
                    callTimeText.setText(String.valueOf(data.getCallTimes()));
                    passNumBtn.setText("改为排队");
                    resStatus.setVisibility(View.VISIBLE);
                    break;
                case 8:
                    resStatus.setVisibility(View.VISIBLE);
                    // ignoreQueue 1 shows the abandoned text, any other value the cancelled text.
                    if(data.getIgnoreQueue() == 1){
                        resStatus.setText("已放弃");
                    } else {
                        resStatus.setText("已取消");
                    }
                    callTimeTitleText.setText("取号时间：");
                    callTimeText.setText(DateUtils.dateFormatToString(data.getAddTime()));
                    waitTimeText.setText((CommonUtilsKt.currentTimeMillis() - data.getAddTime())/1000/60 + "分钟");
                    // GONE removes both buttons from the layout, while unknown statuses below use
                    // INVISIBLE and keep their space.
                    passNumBtn.setVisibility(View.GONE);
                    repastBtn.setVisibility(View.GONE);
                    break;
                default:
                    resStatus.setVisibility(View.GONE);
                    passNumBtn.setVisibility(View.INVISIBLE);
                    repastBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * code is always the order's status at the time of the tap.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(Integer code, T param);

        /**
         * btnText is passNumMsg or repastMsg, not the label the button shows.
         */
        void onBtnClick(Integer code, String btnText, T param);
    }
}
