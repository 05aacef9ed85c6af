/*
 * Three-step progress header built from three StepItemView children. The current step comes only
 * from the viewTag XML attribute, which is read once in the constructor. setStepStatusView then
 * marks earlier steps completed, the current one selected and later ones unselected. The text
 * setters only relabel steps and never change their status.
 */
package com.meituan.epassport.manage.customer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.meituan.epassport.manage.R;

public class StepStatusView extends ConstraintLayout {

    private StepItemView stepOne;
    private StepItemView stepTwo;
    private StepItemView stepThree;
    /**
     * The viewTag values 0, 1 and 2 make the first, second or third step current.
     */
    private static final int STATUS_STEP_ONE=0, STATUS_STEP_TWO=1, STATUS_STEP_THREE=2;
    /**
     * Defaults to 0 when the attribute is absent, so a view without it shows step one as current.
     */
    private int viewTag;

    public StepStatusView(Context context) {
        this(context, null);
    }

    public StepStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initView must run first, because it reads viewTag and finds the three steps that
        // setStepStatusView writes to.
        initView(attrs);
        setStepStatusView();
    }

    public void setFirstStepText(@StringRes int text){
        stepOne.setText(text);
    }

    public void setFirstStepText(String text){
        stepOne.setText(text);
    }

    public void setSecondStepText(@StringRes int text){
        stepTwo.setText(text);
    }

    public void setSecondStepText(String text){
        stepTwo.setText(text);
    }

    public void setThirdStepText(@StringRes int text){
        stepThree.setText(text);
    }

    public void setThirdStepText(String text){
        stepThree.setText(text);
    }


    private void initView(@Nullable AttributeSet attrs){
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.StepStatusView);
        viewTag = array.getInteger(R.styleable.StepStatusView_viewTag, 0);
        array.recycle();
        LayoutInflater.from(getContext()).inflate(R.layout.step_status_view, this, true);
        stepOne = findViewById(R.id.step_one);
        stepTwo = findViewById(R.id.step_two);
        stepThree = findViewById(R.id.step_three);
    }

    private void setStepStatusView() {
        setVisibility(VISIBLE);
        // Example: viewTag 1 makes step one completed with its number hidden, step two selected
        // showing "2", and step three unselected showing "3". Any value other than 0, 1 or 2
        // leaves the steps as inflated.
        switch (viewTag) {
            case STATUS_STEP_ONE:
                stepOne.setStepOne();
                stepOne.setStatus(StepStatus.SELECTED);
                stepTwo.setStepTwo();
                stepTwo.setStatus(StepStatus.UNSELECTED);
                stepThree.setStepThree();
                stepThree.setStatus(StepStatus.UNSELECTED);
                break;

            case STATUS_STEP_TWO:
                // Step one's number is not set here because COMPLETED hides it.
                stepOne.setStatus(StepStatus.COMPLETED);
                stepTwo.setStepTwo();
                stepTwo.setStatus(StepStatus.SELECTED);
                stepThree.setStepThree();
                stepThree.setStatus(StepStatus.UNSELECTED);
                break;

            case STATUS_STEP_THREE:
                stepOne.setStatus(StepStatus.COMPLETED);
                stepTwo.setStatus(StepStatus.COMPLETED);
                stepThree.setStepThree();
                stepThree.setStatus(StepStatus.SELECTED);
                break;
            default:
                break;
        }
    }

}
