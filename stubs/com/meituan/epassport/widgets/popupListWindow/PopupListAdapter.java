// Stand-in for the older EPassport SDK's adapter of the drop-down list (dialling codes, account history) in a ListPopupWindow.
package com.meituan.epassport.widgets.popupListWindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meituan.epassport.constants.BizConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Backs a list window with text items that may carry a value and a selected flag. getView fills
 * the first TextView found depth-first in each row, or uses a bare TextView when the layout id is
 * 0, and marks the row selected. getSelectedOrDefault returns the chosen item as "+code" when it
 * holds a positive Integer and as its text otherwise, and gives the local default code when no
 * item is selected.
 */
public class PopupListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private List<ItemModel<T>> data;

    public PopupListAdapter(Context context, List<ItemModel<T>> data, int layoutId) {
        this.context = context;
        this.data = data;
        this.layoutId = layoutId;
    }

    public void setData(List<ItemModel<T>> newData) {
        data = newData;
        notifyDataSetChanged();
    }

    public List<ItemModel<T>> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ItemModel<T> getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = layoutId != 0 ? LayoutInflater.from(context).inflate(layoutId, parent, false)
                    : new TextView(context);
        }
        TextView text = view instanceof TextView ? (TextView) view : findText(view);
        if (text != null) {
            text.setText(data.get(position).getText());
        }
        view.setSelected(data.get(position).isSelected());
        return view;
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Items for the given texts; with withDefaultCode the local default code is marked selected. Null for no texts. */
    public static List<ItemModel> transform(List<String> texts, boolean withDefaultCode) {
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        List<ItemModel> items = new ArrayList<>();
        for (String text : texts) {
            ItemModel model = new ItemModel();
            model.setText(text);
            model.setSelected(withDefaultCode && BizConstants.getLocalDefaultCode().equals(text));
            items.add(model);
        }
        return items;
    }

    /** The selected item as "+code" (or its text), or the local default code. */
    public String getSelectedOrDefault() {
        if (data != null) {
            for (ItemModel<T> item : data) {
                if (item.isSelected()) {
                    if (item.getValue() instanceof Integer && (Integer) item.getValue() > 0) {
                        return String.format(Locale.getDefault(), "+%d", (Integer) item.getValue());
                    }
                    return item.getText();
                }
            }
        }
        return BizConstants.getLocalDefaultCode();
    }

    public static class ItemModel<T> {
        private String text;
        private boolean selected;
        private T value;

        public ItemModel() {
        }

        public ItemModel(String text, T value) {
            this.text = text;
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
    }
}
