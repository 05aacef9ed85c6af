/*
 * Lists the cookies that the system CookieManager holds for one URL, one row per entry, in a
 * RecyclerView. setUrl must be called before show, because onCreate reads mUrl only once; rows are
 * the raw pieces of the cookie string split on semicolons.
 */
package com.sankuai.meituan.android.knb.debug;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.sankuai.meituan.android.knb.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugCookieDialog extends DebugBaseDialog {

    private String mUrl;

    public DebugCookieDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_debug_cookie_dialog);

        String cookie = CookieManager.getInstance().getCookie(mUrl);
        List<String> cookieList = new ArrayList<>();
        // A null or empty cookie string gives an empty list. Pieces keep their leading space, so
        // "a=1; b=2" gives "a=1" and " b=2".
        if (cookie != null && cookie.length() > 0) {
            cookieList.addAll(Arrays.asList(cookie.split(";")));
        }

        RecyclerView listView = findViewById(R.id.list_cookie);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(new CookieAdapter(cookieList));
    }

    /**
     * Returns this so the call can be chained with show().
     */
    public DebugCookieDialog setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    private static class CookieViewHolder extends RecyclerView.ViewHolder {

        TextView mCookieTxt;

        public CookieViewHolder(View itemView) {
            super(itemView);

            mCookieTxt = itemView.findViewById(R.id.txt_cookie);
        }
    }

    private static class CookieAdapter extends RecyclerView.Adapter<CookieViewHolder> {

        private List<String> mCookieList;

        CookieAdapter(List<String> cookieList) {
            mCookieList = cookieList;
        }

        @Override
        public CookieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CookieViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_cookie, parent, false));
        }

        @Override
        public void onBindViewHolder(CookieViewHolder holder, int position) {
            holder.mCookieTxt.setText(mCookieList.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list is treated as zero rows.
            return null == mCookieList ? 0 : mCookieList.size();
        }
    }
}
