/*
 * Spaces items as a two-column grid. Every item gets 12dp on top. Even adapter positions get 20dp
 * left and 6dp right, and odd positions the reverse, so the outer edges are wider than the gap
 * between columns.
 */
package com.meituan.ssologin.view.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meituan.ssologin.utils.Utils;

public class AuthListItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        try{
            // RecyclerView.NO_POSITION (-1) gives -1 % 2 == -1, so such views take the odd branch.
            int i = parent.getChildAdapterPosition(view);
            if(i%2==0){
                outRect.top = (int)Utils.dp2px(view.getContext(),12f);
                outRect.left = (int)Utils.dp2px(view.getContext(),20f);
                outRect.right = (int)Utils.dp2px(view.getContext(),6f);
                outRect.bottom = (int)Utils.dp2px(view.getContext(),0f);
            }else{
                outRect.top = (int)Utils.dp2px(view.getContext(),12f);
                outRect.left = (int)Utils.dp2px(view.getContext(),6f);
                outRect.right = (int)Utils.dp2px(view.getContext(),20f);
                outRect.bottom = (int)Utils.dp2px(view.getContext(),0f);
            }
        }catch (Throwable e){

        }

    }
}
