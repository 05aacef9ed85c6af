/*
 * Hosts the registration fragment in a title-less screen and moves that fragment's container up
 * while the soft keyboard is showing. onCreate places the fragment and hooks a keyboard detector
 * to this activity. The detector then calls onVisibilityChanged, which animates the container by a
 * fixed pixel distance.
 */
package com.meituan.epassport.libcore.modules.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.meituan.epassport.R;
import com.meituan.epassport.base.utils.KeyboardStatusDetector;

public class EPassportRegisterActivity extends AppCompatActivity implements KeyboardStatusDetector.KeyboardVisibilityListener {
    private View mRootView;
    /*animateY 软键盘弹出时view移动距离*/
    private int animateY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_register);


        // Runs the transaction immediately and does not throw if the activity state has already
        // been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EPassportRegisterFragment.instance())
                .commitNowAllowingStateLoss();

        KeyboardStatusDetector detector = new KeyboardStatusDetector();
        detector.registerActivity(this);
        detector.setmVisibilityListener(this);
        // Converts the dimension resource into whole pixels once, for use in every later
        // animation.
        animateY = getResources().getDimensionPixelSize(R.dimen.dp_84);
        mRootView = findViewById(R.id.container);
    }

    @Override
    public void onVisibilityChanged(boolean shown) {
        // With the keyboard shown, the container slides up by animateY pixels over 100 ms. When it
        // hides, the container returns to 0 translation.
        mRootView.animate().translationY(shown ? -animateY : 0).setDuration(100);
    }
}
