/*
 * Mutable holder for every option a dialog is built from. It covers gravity, content paddings, and
 * a title, subtitle and content each given as a resource id or as text. It also holds buttons, a
 * custom view or layout, and colour resources. Callers read and write the public fields directly.
 * The defaults give a centred dialog that the user can cancel, including by touching outside it,
 * and that closes on any button click.
 */
package com.meituan.epassport.base.ui.basedialog;

import android.support.annotation.IntDef;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;

import com.meituan.epassport.base.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class DialogParams {

    /**
     * DialogGravity limits this to TOP, CENTER or BOTTOM; the default is CENTER.
     */
    @DialogGravity
    public int dialogGravity = Gravity.CENTER;

    public int contentGravity;
    public int contentPaddingLeft;
    public int contentPaddingTop;
    public int contentPaddingRight;
    public int contentPaddingBottom;

    public int titleId;
    public String title;

    public int contentId;
    public CharSequence content;
    public int contentLineSpace;

    public int subTitleId;
    public String subTitle;

    public ButtonModel buttonModel;
    public List<ButtonModel> buttonInfoList;

    public boolean cancelable = true;
    public boolean cancelOutside = true;
    public int dialogStyle = BaseDialog.DIALOG_STYLE_NORMAL;
    public int backgroundResId;
    public View view;
    public int viewLayoutId;
    public boolean clickButtonDismiss = true;
    /**
     * The default lets long content scroll inside its TextView.
     */
    public MovementMethod movementMethod = new ScrollingMovementMethod();
    public int windowBackgroundResId;
    /**
     * Colour selector resources used for normal and highlight button text.
     */
    public int normalColorResId = R.color.basedialog_btn_style_normal_selector;
    public int highlightColorResId = R.color.basedialog_btn_style_highlight_selector;

    @IntDef({Gravity.TOP, Gravity.CENTER, Gravity.BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogGravity {
    }

    /**
     * Settings for one button: its label as text or textId, its colour as a string plus colorType,
     * and its click callback. The two setText overloads write separate fields, so setting one does
     * not clear the other.
     */
    public static class ButtonModel {

        public String text;
        public int textId;
        public String color;
        public int colorType;
        /**
         * Package-private, so code outside this package reaches it only through the getter and
         * setter.
         */
        BaseDialog.OnButtonClickListener onButtonClickListener;

        public void setText(String text) {
            this.text = text;
        }

        public void setText(int textId) {
            this.textId = textId;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public int getColorType() {
            return colorType;
        }

        public void setColorType(int colorType) {
            this.colorType = colorType;
        }

        public BaseDialog.OnButtonClickListener getOnButtonClickListener() {
            return onButtonClickListener;
        }

        public void setOnButtonClickListener(BaseDialog.OnButtonClickListener onButtonClickListener) {
            this.onButtonClickListener = onButtonClickListener;
        }
    }
}
