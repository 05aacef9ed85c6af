/*
 * Lists customer accounts as login and phone rows with single selection. mPosition holds the
 * selected row. A click on an account with a pending submission only shows a toast. Any other
 * click records the row, reports its account to the ItemOnClickListener and rebinds every row so
 * only the chosen one looks selected. Accounts with a pending submission are drawn with faded text
 * and never appear selected.
 */
package com.meituan.epassport.manage.customer.find;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Selected row index, -1 when nothing is selected.
   */
  private int mPosition = -1;
  private Context mContext;
  private List<CustomerAccountInfo.AccountInfo> dataList;
  private ItemOnClickListener itemOnClickListener;

  public AccountListAdapter(
      Activity context, List<CustomerAccountInfo.AccountInfo> accountInfoList) {
    this.mContext = context;
    this.dataList = accountInfoList;
  }

  /**
   * Clears the selection and redraws every row without it.
   */
  public void reset() {
    mPosition = -1;
    notifyDataSetChanged();
  }

  /**
   * 设置ItemOnClickListener
   */
  public void setItemOnClickListener(ItemOnClickListener itemOnClickListener) {
    this.itemOnClickListener = itemOnClickListener;
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
      @NonNull ViewGroup parent, int viewType) { // 创建ViewHolder，返回每一项的布局
    View view =
        LayoutInflater.from(mContext)
            .inflate(R.layout.customer_account_list_item, parent, false);
    final AccountViewHolder holder = new AccountViewHolder(view);
    holder.itemView.setOnClickListener( // 为ItemView设置监听器
        v -> {
          // The position is read at click time because the holder may have been rebound to another
          // row; NO_POSITION means the row is being removed or not yet laid out.
          int position = holder.getAdapterPosition(); // 获取点击位置
          if (position == RecyclerView.NO_POSITION) {
            return;
          }
          // A null entry counts as selectable and is passed to the listener as null.
          if (dataList.get(position) != null && dataList.get(position).isSubmit()) {
            // The toast warns that the account already has a change request awaiting review and
            // must not be submitted again.
            ToastUtil.showCenterToast(mContext, "该账号有待审核的变更申请，请勿重复提交");
          } else {
            mPosition = position;
            if (itemOnClickListener != null) {
              itemOnClickListener.onclick(dataList.get(mPosition));
            }
            holder.icon.setVisibility(View.VISIBLE);
            // Rebinding all rows clears the mark from the previously selected row.
            notifyDataSetChanged();
          }
        });
    return holder;
  }

  @Override
  public void onBindViewHolder(
      @NonNull RecyclerView.ViewHolder holder, int position) { // 将数据和控件绑定

    // Guards against a position past the list end; such a row keeps whatever it showed before.
    if (dataList != null && dataList.size() > position) {
      CustomerAccountInfo.AccountInfo info = dataList.get(position);
      AccountViewHolder holder1 = (AccountViewHolder) holder;
      holder1.title.setText(info.getLogin());
      holder1.number.setText(info.getPhone());

      // A submitted row stays unselected even if mPosition points at it.
      if (position == mPosition && !info.isSubmit()) {
        holder1.constraintLayout.setSelected(true);
        holder1.icon.setVisibility(View.VISIBLE);
      } else {
        holder1.constraintLayout.setSelected(false);
        holder1.icon.setVisibility(View.GONE);
      }
      setEnable(holder1.title, !info.isSubmit());
      setEnable(holder1.number, !info.isSubmit());
      setEnable(holder1.phoneTitle, !info.isSubmit());
    }
  }

  /**
   * Keeps the text's RGB and only sets alpha, 255 when enabled and 100 when not. For example,
   * 0xFF333333 keeps 0x333333 with alpha 100. Because alpha is replaced rather than scaled,
   * repeated rebinds never fade the text further.
   */
  private void setEnable(TextView v, boolean enable) {
    int color = v.getCurrentTextColor();
    if (enable) {
      v.setTextColor(Color.argb(255, Color.red(color), Color.green(color), Color.blue(color)));
    } else {
      v.setTextColor(Color.argb(100, Color.red(color), Color.green(color), Color.blue(color)));
    }
  }

  @Override
  public int getItemCount() { // 获取列表长度
    return dataList.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  static class AccountViewHolder extends RecyclerView.ViewHolder { // 获取控件实例
    ConstraintLayout constraintLayout;
    TextView title;
    TextView number;
    ImageView icon;
    TextView phoneTitle;

    public AccountViewHolder(@NonNull View itemView) {
      super(itemView);
      this.constraintLayout = itemView.findViewById(R.id.custom_item);
      this.title = itemView.findViewById(R.id.item_title);
      this.number = itemView.findViewById(R.id.phone_number);
      this.icon = itemView.findViewById(R.id.select_icon);
      this.phoneTitle = itemView.findViewById(R.id.bind_phone_title);
    }
  }

  public interface ItemOnClickListener {
    void onclick(CustomerAccountInfo.AccountInfo info);
  }
}
