/*
 * Adapter for the rows of a ListPopupWindow, each backed by an ItemModel holding text, a selected
 * flag and an optional typed value. getView inflates a row only when no recycled view is given and
 * caches its three child views in a ViewHolder. On every bind it sets the text, the left padding
 * from horizontalOffset, and the check icon's visibility from the selected flag. The static
 * transform builds models from strings, and getSelectedOrDefault reports the selected entry,
 * falling back to BizConstants' local default code.
 */
package com.meituan.epassport.base.widgets;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.BizConstants;
import com.meituan.epassport.base.theme.BizThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** 弹窗中下拉列表的适配器(ListPopWindow类) */
public class PopupListAdapter<T> extends BaseAdapter {

  private final Context mContext;

  /**
   * Held by reference, not copied, so selection changes made by callers on these items show up on
   * the next refresh; getCount treats a null list as empty.
   */
  private List<ItemModel<T>> mData;

  /**
   * Applied as the row root's left padding; it does not move the popup window itself.
   */
  private int horizontalOffset;

  /**
   * The layout must contain the rootView, biz_list_item_country_tv and biz_list_item_selected_iv
   * ids, because getView looks them up and casts them.
   */
  @LayoutRes private int layoutId;

  public PopupListAdapter(Context context, List<ItemModel<T>> data) {
    this(context, data, R.layout.epassport_popup_list_item);
  }

  public PopupListAdapter(Context context, List<ItemModel<T>> data, @LayoutRes int layoutId) {
    this.mContext = context;
    this.mData = data;
    this.layoutId = layoutId;
  }

  /**
   * A null argument is ignored and the old list is kept; a non-null list replaces it and refreshes
   * the rows.
   */
  public void setData(List<ItemModel<T>> newData) {
    if (newData != null) {
      mData = newData;
      notifyDataSetChanged();
    }
  }

  public List<ItemModel<T>> getData() {
    return mData;
  }

  @Override
  public int getCount() {
    return mData == null ? 0 : mData.size();
  }

  @Override
  public Object getItem(int position) {
    return mData == null ? null : mData.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids are not stable across setData.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // The themed selected-icon background is applied only when a row is first inflated; recycled
    // rows keep whatever they were given then.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
      holder.rootView = ((ViewGroup) convertView.findViewById(R.id.rootView));
      holder.mTextUser = ((TextView) convertView.findViewById(R.id.biz_list_item_country_tv));
      holder.mIvSelected = ((ImageView) convertView.findViewById(R.id.biz_list_item_selected_iv));
      holder.mIvSelected.setBackgroundResource(
          BizThemeManager.THEME.getPopupMenuSelectedIconResId());
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    ItemModel<T> model = mData.get(position);
    holder.mTextUser.setText(model.getText());
    // Only the left padding is replaced; it is reset on every bind so a recycled row never keeps
    // an old offset.
    holder.rootView.setPadding(
        horizontalOffset,
        holder.rootView.getPaddingTop(),
        holder.rootView.getPaddingRight(),
        holder.rootView.getPaddingBottom());
    // GONE rather than INVISIBLE, so an unselected row reserves no space for the icon.
    holder.mIvSelected.setVisibility(model.isSelected() ? View.VISIBLE : View.GONE);
    return convertView;
  }

  /**
   * Returns null, not an empty list, for null or empty input; the models carry no value, and when
   * withDefaultCode is set, every text equal to the local default code is marked selected,
   * including duplicates.
   */
  public static List<ItemModel> transform(List<String> texts, boolean withDefaultCode) {
    if (texts == null || texts.size() == 0) {
      return null;
    } else {
      List<ItemModel> items = new ArrayList<>();
      for (int i = 0; i < texts.size(); i++) {
        ItemModel model = new ItemModel();
        model.setText(texts.get(i));
        if (withDefaultCode && BizConstants.getLocalDefaultCode().equals(texts.get(i))) {
          model.setSelected(true);
        }
        items.add(model);
      }
      return items;
    }
  }

  public void setHorizontalOffset(int horizontalOffset) {
    // A refresh happens only when the offset actually changes.
    if (this.horizontalOffset != horizontalOffset) {
      this.horizontalOffset = horizontalOffset;
      notifyDataSetChanged();
    }
  }

  /**
   * The first selected item wins, e.g. a value of 852 gives "+852", while a value of 0 or a
   * non-Integer value gives the item's text; no selection, or no data, gives the local default
   * code.
   */
  public String getSelectedOrDefault() {
    if (mData == null || mData.isEmpty()) {
      return BizConstants.getLocalDefaultCode();
    } else {
      for (ItemModel<T> itemModel : mData) {
        if (itemModel.selected) {
          // The default locale is used for formatting, so the digits follow the device locale.
          if (itemModel.getValue() instanceof Integer && (Integer) itemModel.getValue() > 0) {
            return String.format(Locale.getDefault(), "+%d", ((Integer) itemModel.getValue()));
          } else {
            return itemModel.getText();
          }
        }
      }
      return BizConstants.getLocalDefaultCode();
    }
  }

  /**
   * One popup row; languageCode is stored here but never read by the adapter itself.
   */
  public static class ItemModel<T> {
    /**
     * 下拉列表中每一项的文字内容
     */
    private String text;
    /**
     * 该项对应的语言代码
     */
    private String languageCode;
    /**
     * 该项是否被选中
     */
    private boolean selected;
    /**
     * 该项具体的值，根据使用场景具体实现
     */
    private T value;

    public ItemModel() {
    }

    public ItemModel(String text, boolean selected) {
      this.text = text;
      this.selected = selected;
    }

    public ItemModel(String text, boolean selected, T value) {
      this.text = text;
      this.selected = selected;
      this.value = value;
    }

    public ItemModel(String text, String languageCode, boolean selected, T value) {
      this.text = text;
      this.languageCode = languageCode;
      this.selected = selected;
      this.value = value;
    }

    public ItemModel(String text, T value) {
      this.text = text;
      this.value = value;
    }

    public ItemModel(String text, String languageCode, T value) {
      this.text = text;
      this.languageCode = languageCode;
      this.value = value;
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }

    public boolean isSelected() {
      return selected;
    }

    public void setSelected(boolean selected) {
      this.selected = selected;
    }

    public T getValue() {
      return value;
    }

    public void setValue(T value) {
      this.value = value;
    }

    public String getLanguageCode() {
      return languageCode;
    }

    public void setLanguageCode(String languageCode) {
      this.languageCode = languageCode;
    }
  }

  /**
   * Caches the row's views in the view's tag so that rebinding avoids findViewById.
   */
  static class ViewHolder {
    TextView mTextUser;
    ImageView mIvSelected;
    ViewGroup rootView;
  }
}
