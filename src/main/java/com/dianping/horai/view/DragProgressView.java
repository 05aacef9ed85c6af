/*
 * Wraps a SeekBar and reports its value to an OnItemChange callback only when the user lets go of
 * the thumb, not while dragging. The reported value is clamped to 0..100. setCurrent and
 * getCurrent read and write the bar directly, without clamping and without calling the callback,
 * since only onStopTrackingTouch calls it.
 */
package com.dianping.horai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dianping.horai.common.R;

public class DragProgressView  extends RelativeLayout {

    public DragProgressView(Context context) {
        super(context);
        initd(context);
    }

    public DragProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initd(context);
    }

    public DragProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initd(context);
    }

    private    SeekBar  seekBar;

    private	void initd(Context context){

        // With a non-null root, this two-argument inflate attaches the layout to this view, so the
        // SeekBar lookup below finds it.
        LayoutInflater.from(context).inflate(R.layout.view_drag_progress_layout, this);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Report the final value, clamped to 0..100
                if(onItemChange!=null){
                    int value=   seekBar.getProgress();
                    if(value<=0){
                       value =  0;
                    }
                    if(value>100){
                        // This limit only takes effect if the bar's max is above 100; for example,
                        // a release at 130 delivers 100.
                        value = 100;

                    }
                    onItemChange.change(value);

                }

            }
        });

    }


    /**
     * Setting the progress from code does not reach onItemChange, since only a finished touch
     * reports.
     */
    public void setCurrent(int current){
        seekBar.setProgress(current);
    }

    public int getCurrent(){
        return seekBar.getProgress();
    }

    /**
     * Stays null until setOnChange is called; until then, releases are not reported.
     */
    private  OnItemChange  onItemChange ;

    public void setOnChange(OnItemChange  onItemChange){
        this.onItemChange = onItemChange ;

    }


    public interface OnItemChange{
        void  change(int value);
    }

}
