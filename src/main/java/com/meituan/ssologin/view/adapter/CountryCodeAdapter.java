/*
 * Lists country calling codes, showing each entry's getZh name and its code with a "+" prefix, and
 * passes row taps to one shared click listener. Each bind stores the CountryCode as the row view's
 * tag, so the listener can recover the chosen entry from the clicked view's getTag().
 */
package com.meituan.ssologin.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.CountryCode;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeAdapter extends RecyclerView.Adapter<CountryCodeAdapter.ViewHolder> {
    /**
     * Public and held by reference, not copied. It is never null after construction, because a
     * null argument is replaced by an empty list.
     */
    public List<? extends CountryCode> mCodes;
    private View.OnClickListener onClick;

    public CountryCodeAdapter(List<? extends CountryCode> codes, View.OnClickListener onClick) {
        mCodes = codes;
        this.onClick = onClick;
        if(mCodes == null) {
            mCodes = new ArrayList<>();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mCodes.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        holder.bindCode(mCodes.get(i));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mCountryNameText;
        TextView mCodeText;
        View mItem;

        public ViewHolder(View view) {
            super(view);
            mCountryNameText =(TextView) view.findViewById(R.id.mCountryNameText);
            mCodeText =(TextView) view.findViewById(R.id.mCodeText);
            mItem = view.findViewById(R.id.mItem);
        }

        public void bindCode(CountryCode code) {
            // A null entry returns early, so a recycled row keeps the texts, tag and listener from
            // its previous bind.
            if (code == null) {
                return;
            }
            mCountryNameText.setText(code.getZh());
            // For example, a code of 86 shows as "+86".
            mCodeText.setText("+" + code.getCode());

            mItem.setTag(code);
            mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener, taps are ignored.
                    if(onClick != null) {
                        onClick.onClick(v);
                    }
                }
            });

        }
    }

}
