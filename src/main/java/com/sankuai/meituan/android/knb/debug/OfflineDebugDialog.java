/*
 * Dialog listing OfflineDebugItem rows in a vertical RecyclerView through OfflineDebugAdapter.
 * setOfflineInfo must be called before the dialog is first shown, because onCreate hands the
 * current list to the adapter.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sankuai.meituan.android.knb.debug.entity.OfflineDebugItem;

import java.util.ArrayList;
import java.util.List;

/** Lists the offline packages the current page uses. */
public class OfflineDebugDialog extends DebugBaseDialog {
    private List<OfflineDebugItem> items = new ArrayList<>();

    public OfflineDebugDialog(Context context) {
        super(context);
    }

    public OfflineDebugDialog setOfflineInfo(List<OfflineDebugItem> items) {
        // Null becomes an empty list, so the adapter always gets a list; the given list itself is
        // kept, not copied.
        this.items = items == null ? new ArrayList<OfflineDebugItem>() : items;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new OfflineDebugAdapter(getContext(), items));
        setContentView(list);
    }
}
