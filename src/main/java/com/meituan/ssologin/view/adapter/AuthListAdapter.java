/*
 * Shows a list of AuthFactor entries, each row with a name and a Glide-loaded icon, and reports
 * taps on a row's content container to an optional listener. setData replaces the whole list and
 * redraws every row. onBindViewHolder fills a row from the entry at its position and wires the tap
 * so that the listener receives that position and the entry currently stored there.
 */
package com.meituan.ssologin.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.AuthFactor;

import java.util.ArrayList;
import java.util.List;

public class AuthListAdapter extends RecyclerView.Adapter<AuthListAdapter.ViewHolder> {
    /**
     * The adapter owns this list. setData copies entries into it instead of keeping the caller's
     * list, so later changes to the caller's list only show after another setData call.
     */
    private List<AuthFactor> mList = new ArrayList<>();
    Context mContext;

    public AuthListAdapter(Context context) {
        mContext = context;
    }

    /**
     * The list must not be null, because ArrayList.addAll throws on null. An empty list clears the
     * view.
     */
    public void setData(List<AuthFactor> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * May stay null, and then taps on rows do nothing.
     */
    private onItemClickListener mListener;

    public interface onItemClickListener {
        void onItemClick(int position, AuthFactor authFactor);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public AuthListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.auth_list_new_item, parent, false);
        return new AuthListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AuthListAdapter.ViewHolder holder, final int position) {
        final AuthFactor authFactor = mList.get(position);
        holder.mNameText.setText(authFactor.getName());
        // The auth_icon drawable shows until the image loads, and Glide is tied to the context
        // passed to the constructor.
        Glide.with(mContext).load(authFactor.getIcon())
                .placeholder(R.drawable.auth_icon)
                .into(holder.authIcon);
        // 处理点击事件
        holder.authContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bounds check covers a list that shrank after this row was bound, for example
                // a setData call with fewer items. The entry is read again at tap time, so the
                // listener gets whatever sits at that index now.
                if(mListener != null && position >= 0 && position < mList.size()) {
                    AuthFactor authFactor = mList.get(position);
                    mListener.onItemClick(position, authFactor);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mNameText;
        ImageView authIcon;
        View authContent;

        public ViewHolder(View view) {
            super(view);
            mNameText = (TextView) view.findViewById(R.id.auth_type_name);
            authIcon = (ImageView)view.findViewById(R.id.auth_type_icon);
            authContent = view.findViewById(R.id.content_container);
        }
    }
}
