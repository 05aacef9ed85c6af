/*
 * Row views come from ArrayAdapter's own inflation, and selection and greying are layered on top
 * from two fields, currentSelected and usedList. Each setter that changes either field calls
 * notifyDataSetChanged, so the visible rows are bound again. A tap updates the selection before it
 * calls the listener, so the listener already sees the new getCurrentSelected().
 */
package com.dianping.horai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

/**
 * Single-choice list of the pick dialogs: marks the current row, greys the rows already used by
 * others, and reports a tapped row to OnItem.
 */
public class SimpleAdapter extends ArrayAdapter<String> {
    private final int textViewResourceId;
    /**
     * -1 means no row is selected: no position equals it, so every row is unchecked.
     */
    private int currentSelected = -1;
    private String usedList = "";
    private OnItem onItem;

    public SimpleAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

    public void setCurrentSelected(int currentSelected) {
        this.currentSelected = currentSelected;
        notifyDataSetChanged();
    }

    /**
     * The entries already taken, joined in one string; a row whose text it contains is greyed.
     */
    public void setUsedList(String usedList) {
        // Null is stored as an empty string so that contains in getView needs no null check; an
        // empty string contains no non-empty item, so then no row is greyed.
        this.usedList = usedList == null ? "" : usedList;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItem onItem) {
        this.onItem = onItem;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(textViewResourceId);
        String item = getItem(position);
        // The selected row is never greyed, even when its text is in usedList, and neither is an
        // empty item. Example: with usedList "A1,B2" and row "B2" not selected, that row is drawn
        // in light grey.
        boolean used = position != currentSelected && item != null && !item.isEmpty() && usedList.contains(item);
        // A row whose text view is a plain TextView gets only the colour, with no check mark.
        if (textView instanceof CheckedTextView) {
            ((CheckedTextView) textView).setChecked(position == currentSelected);
        }
        textView.setTextColor(used ? Color.LTGRAY : Color.DKGRAY);
        // A new listener is set on each bind because a recycled convertView may have served
        // another position before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSelected = position;
                notifyDataSetChanged();
                if (onItem != null) {
                    onItem.click(position);
                }
            }
        });
        return view;
    }

    public interface OnItem {
        void click(int position);
    }
}
