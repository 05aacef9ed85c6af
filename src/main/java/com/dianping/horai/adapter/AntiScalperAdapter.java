/*
 * Shows a paged list of anti-scalper applications in a RecyclerView and always adds one footer row
 * after the data that reports the loading, no-more or hidden state. setData replaces the list,
 * appendData adds a page and removeItem drops one entry by order id. Each sends the matching
 * change notice, so the footer stays at position dataList.size(). Row taps and the approve, reject
 * and eye buttons go to the Callback given at construction. The eye button shows a masked phone by
 * default and asks the Callback for the plain number only when the item has none cached.
 */
package com.dianping.horai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.horai.antiscalper.model.AntiScalperApplyItem;
import com.dianping.horai.common.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AntiScalperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implemented by the host; each method receives the item of the row that was tapped, and the
     * adapter itself changes no data.
     */
    public interface Callback {
        void onDetail(AntiScalperApplyItem item);
        void onApprove(AntiScalperApplyItem item);
        void onReject(AntiScalperApplyItem item);
        /** 眼睛按钮：懒加载获取明文手机号 */
        void onQueryPhone(AntiScalperApplyItem item, PhoneCallback callback);
    }

    /**
     * Receives the fetched plain number; the eye handler stores it on the item and shows it only
     * if the holder still shows that item.
     */
    public interface PhoneCallback {
        void onResult(String plainPhone);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Footer states passed to setFooterState; any other value hides the footer, the same as
     * FOOTER_GONE.
     */
    public static final int FOOTER_LOADING = 0;
    public static final int FOOTER_NO_MORE = 1;
    public static final int FOOTER_GONE = 2;

    private final List<AntiScalperApplyItem> dataList = new ArrayList<>();
    private final Callback callback;
    /**
     * Shared by every row holder and used only in ViewHolder.bind, to show submit times as hours
     * and minutes in the device locale.
     */
    private final SimpleDateFormat sdf =
            new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Starts hidden, so a fresh adapter shows only the data rows and an invisible footer.
     */
    private int footerState = FOOTER_GONE;

    public AntiScalperAdapter(Callback callback) {
        this.callback = callback;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach it; null just empties the list, and the full refresh rebinds the footer too.
     */
    public void setData(List<AntiScalperApplyItem> list) {
        dataList.clear();
        if (list != null) dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Null or empty pages are ignored; for example, 20 rows plus 10 new ones notifies positions 20
     * to 29, and the footer moves from 20 to 30.
     */
    public void appendData(List<AntiScalperApplyItem> list) {
        if (list == null || list.isEmpty()) return;
        int start = dataList.size();
        dataList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Removes only the first entry whose order view id equals the argument and notifies that
     * position; when nothing matches, nothing changes.
     */
    public void removeItem(String orderViewId) {
        for (int i = 0; i < dataList.size(); i++) {
            if (orderViewId.equals(dataList.get(i).getOrderViewId())) {
                dataList.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * The footer always sits at index dataList.size(), so only that one row is rebound.
     */
    public void setFooterState(int state) {
        this.footerState = state;
        notifyItemChanged(dataList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 data rows, positions 0 to 2 are items and position 3 is the footer.
        return position == dataList.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_anti_scalper_footer, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_anti_scalper_apply, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(footerState);
        } else if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).bind(dataList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still reports a count of 1.
        return dataList.size() + 1;
    }

    // ==================== 申请列表项 ViewHolder ====================

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvPhone;
        ImageView ivEyeToggle;
        TextView tvRecentCount;
        TextView tvTableType;
        TextView tvSubmitTime;
        TextView tvWaitTime;
        TextView btnApprove;
        TextView btnReject;

        boolean isPhoneVisible = false;
        AntiScalperApplyItem boundItem;

        ViewHolder(View itemView) {
            super(itemView);
            tvPhone        = itemView.findViewById(R.id.tvPhone);
            ivEyeToggle    = itemView.findViewById(R.id.ivEyeToggle);
            tvRecentCount  = itemView.findViewById(R.id.tvRecentCount);
            tvTableType    = itemView.findViewById(R.id.tvTableType);
            tvSubmitTime   = itemView.findViewById(R.id.tvSubmitTime);
            tvWaitTime     = itemView.findViewById(R.id.tvWaitTime);
            btnApprove     = itemView.findViewById(R.id.btnApprove);
            btnReject      = itemView.findViewById(R.id.btnReject);

            // getAdapterPosition gives the position at tap time rather than at bind time; the
            // range check skips the footer and the negative value returned while the row is being
            // removed.
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos >= 0 && pos < dataList.size())
                    callback.onDetail(dataList.get(pos));
            });
        }

        /**
         * Every view and the eye state are reset for each item because holders are recycled across
         * positions.
         */
        void bind(AntiScalperApplyItem item) {
            // 重置眼睛状态（复用时清除旧明文）
            isPhoneVisible = false;
            // Kept so that a late phone result can tell whether this holder has since been rebound
            // to another item.
            boundItem = item;

            // 手机号：默认掩码，等待用户点击眼睛获取明文
            tvPhone.setText(item.getMaskedPhone());
            ivEyeToggle.setImageResource(R.drawable.icon_eye_close);

            // Toggles between the masked and plain number; the visible state lives in the holder
            // and is reset on each bind.
            ivEyeToggle.setOnClickListener(v -> {
                if (!isPhoneVisible) {
                    // 明文已缓存：直接展示
                    if (item.getPlainPhone() != null) {
                        isPhoneVisible = true;
                        tvPhone.setText(item.getPlainPhone());
                        ivEyeToggle.setImageResource(R.drawable.icon_eye_open);
                    } else {
                        // 懒加载：通过回调获取明文
                        callback.onQueryPhone(item, plainPhone -> {
                            // The number is cached on the item even if the row has moved on, so
                            // the next tap on that item shows it without another query.
                            item.setPlainPhone(plainPhone);
                            // Reference comparison: if the holder was recycled for a different
                            // item, its views are left untouched.
                            if (boundItem != item) return;
                            isPhoneVisible = true;
                            tvPhone.setText(plainPhone);
                            ivEyeToggle.setImageResource(R.drawable.icon_eye_open);
                        });
                    }
                } else {
                    isPhoneVisible = false;
                    tvPhone.setText(item.getMaskedPhone());
                    ivEyeToggle.setImageResource(R.drawable.icon_eye_close);
                }
            });

            // 近期取号次数
            int count = item.getRecentSevenDayCount();
            // Zero or negative counts hide the label instead of showing a count of 0.
            if (count > 0) {
                tvRecentCount.setText("近期取号 " + count + " 次");
                tvRecentCount.setVisibility(View.VISIBLE);
            } else {
                tvRecentCount.setVisibility(View.GONE);
            }

            String type = item.getTableTypeName();
            // A null type name becomes empty text, which clears text left from a recycled row.
            tvTableType.setText(type != null ? type : "");

            // getSubmitTime is read as epoch milliseconds and shown as HH:mm.
            tvSubmitTime.setText(sdf.format(new Date(item.getSubmitTime())));
            tvWaitTime.setText(item.getWaitMinutes() + " 分钟");

            // The listeners are replaced on every bind, so they pass the item now shown rather
            // than one from an earlier binding.
            btnApprove.setOnClickListener(v -> callback.onApprove(item));
            btnReject.setOnClickListener(v -> callback.onReject(item));
        }
    }

    // ==================== 底部加载更多状态 ViewHolder ====================

    static class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView tvFooter;

        FooterViewHolder(View itemView) {
            super(itemView);
            tvFooter = itemView.findViewById(R.id.tvFooter);
        }

        /**
         * FOOTER_GONE and any unknown state hide the footer view, but it still keeps its adapter
         * position.
         */
        void bind(int state) {
            switch (state) {
                case FOOTER_LOADING:
                    tvFooter.setText("加载中...");
                    itemView.setVisibility(View.VISIBLE);
                    break;
                case FOOTER_NO_MORE:
                    tvFooter.setText("到底了");
                    itemView.setVisibility(View.VISIBLE);
                    break;
                default:
                    itemView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
