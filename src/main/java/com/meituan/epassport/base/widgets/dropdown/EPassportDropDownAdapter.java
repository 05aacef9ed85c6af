/*
 * Binds a list of drop-down items to rows that show each item's display name in a fixed color.
 * update either keeps the caller's list or clears the current one, then refreshes the list view. A
 * click on a row first asks the owning drop-down to close, then passes that row's item to the
 * drop-down's item click listener.
 */
package com.meituan.epassport.base.widgets.dropdown;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meituan.epassport.base.R;

import java.util.ArrayList;
import java.util.List;

public class EPassportDropDownAdapter<T extends DropModelInterface> extends BaseAdapter {

    protected Context mContext;

    protected List<T> mDataList;

    protected EPassportDropDown mDropDown;

    /**
     * Starts with its own empty list, so getCount returns 0 before the first update.
     */
    public EPassportDropDownAdapter( Context context, EPassportDropDown dropDown ) {
        mDataList = new ArrayList<>();
        this.mContext = context;
        this.mDropDown = dropDown;
    }

    /**
     * Non-empty input is kept by reference, not copied. Null or empty input clears the current
     * list in place, and that list is the one from the last non-empty update if there was one.
     */
    public void update( List<T> dataList ) {
        if ( dataList == null || dataList.isEmpty() ) {
            if ( mDataList != null ) {
                mDataList.clear();
            }
        } else {
            this.mDataList = dataList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem( int position ) {
        return mDataList.get( position );
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    /**
     * Reuses a recycled row through the holder in its tag. A new click listener is set on each
     * call because it captures this call's position.
     */
    @Override
    public View getView( final int position, View convertView, ViewGroup parent ) {
        ViewHolder viewHolder;
        if ( convertView == null ) {
            convertView = LayoutInflater.from( mContext )
                                        .inflate( R.layout.epassport_dropdown_last_level_row, parent, false );
            viewHolder = new ViewHolder( convertView );
            convertView.setTag( viewHolder );
        } else {
            viewHolder = ( ViewHolder ) convertView.getTag();
        }
        setViewData( viewHolder, position );
        convertView.setOnClickListener( v -> {
            // Ignores the click if the list has shrunk since this row was bound.
            if ( mDataList == null || position >= mDataList.size() ) {
                return;
            }
            // Closes the popup before notifying the listener.
            mDropDown.hideDropdown();
            if ( mDropDown.getOnItemClickListener() != null ) {
                mDropDown.getOnItemClickListener()
                         .onItemClick( mDataList.get( position ) );
            }
        } );
        return convertView;
    }

    /**
     * 设置条目数据
     *
     * @param viewHolder
     * @param position
     */
    private void setViewData( ViewHolder viewHolder, int position ) {
        if ( position < 0 ) {
            return;
        }
        // A negative position or an empty list leaves the row as it was, including any text left
        // over from a recycled view.
        if ( mDataList == null || mDataList.isEmpty() ) {
            return;
        }
        String itemName = mDataList.get( position )
                                   .getShowName();

        itemName = TextUtils.isEmpty( itemName ) ? "" : itemName;

        viewHolder.objectName.setText( itemName );
        viewHolder.objectName.setTextColor( mContext.getResources()
                                                    .getColor( R.color.color_111111 ) );
    }

    /**
     * Caches the name TextView for each row, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView objectName;

        public ViewHolder( View view ) {
            objectName = view.findViewById( R.id.object_name );
        }
    }
}
