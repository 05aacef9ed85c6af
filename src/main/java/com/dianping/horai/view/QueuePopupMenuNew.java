/*
 * A drop-down popup that stacks QueueMenuView rows in a container, with a PopupMenuLine divider
 * between neighbouring rows. The list holds only the rows, while the container also holds the
 * dividers. reset clears both and addView appends to both, which keeps them in step. Showing the
 * popup through showAsDropDown hides the red dots of every row.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dianping.horai.common.R;

import java.util.ArrayList;
import java.util.List;

public class QueuePopupMenuNew extends PopupWindow {
    private ViewGroup container;
    private List<QueueMenuView> list;
    private Context mContext;

    public QueuePopupMenuNew(Context context) {
        super(context);
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        this.setBackgroundDrawable(new BitmapDrawable());

        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_queue_menu_new, null);
        this.setContentView(contentView);

        container = this.getContentView().findViewById(R.id.container);
        list = new ArrayList<>();
    }

    /**
     * Errors from setting the background are swallowed, leaving the previous background in place.
     */
    public void setBgResource(int resource) {
        try {
            container.setBackgroundResource(resource);
        } catch (Exception e) {

        }
    }

    /**
     * Only this three-argument overload clears the dots; other show methods leave them as they
     * are.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        refreshRedPoint();
    }

    private void refreshRedPoint() {
        for (QueueMenuView queueMenuView : list) {
            queueMenuView.refreshPoint();
            queueMenuView.refreshPointNew();
        }
    }

    public void reset(){
        container.removeAllViews();
        list.clear();
    }

    public void addView(QueueMenuView queueMenuView){
        // A divider goes before every row except the first, so three rows give five container
        // children: row, line, row, line, row.
        if(list.size()!=0){
            container.addView(new PopupMenuLine(mContext));
        }
        container.addView(queueMenuView);
        list.add(queueMenuView);
    }
}
