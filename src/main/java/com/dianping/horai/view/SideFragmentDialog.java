/*
 * Dialog fragment whose window appears as a panel on the right, on the left or along the bottom,
 * as chosen by the "position" argument. setArguments reads the side, and onCreate sets the dialog
 * style that onCreateDialog then uses through getTheme. onStart sizes and places the window once
 * it exists.
 */
package com.dianping.horai.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dianping.horai.base.base.HoraiBaseDialogFragment;
import com.dianping.horai.common.R;

public class SideFragmentDialog extends HoraiBaseDialogFragment {


    private String position;

    @Override
    protected int layout() {
        return R.layout.fragment_wrap;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This must happen before the dialog gets its content view, which DialogFragment sets
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(layout(), container, false);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override
    protected void initView(View view) {

    }


    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // getTheme returns the style given to setStyle in onCreate, which runs before this method.
        return new Dialog(getActivity(), getTheme());
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        //设置宽度
        WindowManager.LayoutParams params = window.getAttributes();
        // Side panels take a third of the screen width and the full height, so a 1920-pixel-wide
        // screen gives a 640-pixel panel. Any other value, including a missing argument, gives a
        // full-width bottom sheet whose height stays as the window already has it.
        if ("right".equals(position)) {
            params.width = getContext().getResources().getDisplayMetrics().widthPixels / 3;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.RIGHT; //设置贴靠右边
            // Only the right panel gets this slide animation. Left and bottom keep whatever the
            // dialog style supplies.
            window.setWindowAnimations(R.style.RightDialogAnimation); //设置窗口弹出动画
        } else if ("left".equals(position)) {
            params.width = getContext().getResources().getDisplayMetrics().widthPixels / 3;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.LEFT; //设置贴靠左边
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;

        }
        params.dimAmount = 0.5f; //设置背景色亮度
        window.setAttributes(params);
        // The dim amount set above only takes effect together with FLAG_DIM_BEHIND.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Override
    public void setArguments(Bundle args) {
        // "position" is kept in a field. The bundle is also handed to the superclass so it is
        // saved, and null args throw.
        super.setArguments(args);
        String args1 = args.getString("position");
        position = args1;
    }


}
