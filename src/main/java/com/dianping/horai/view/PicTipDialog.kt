/*
 * A dialog that shows one image resource above a tip text, with an image button that dismisses it;
 * touches outside the dialog do not close it.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.StyleRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dianping.horai.common.R

class PicTipDialog @JvmOverloads constructor(context: Context, @StyleRes themeResId: Int, picId: Int, tip: String)
    : Dialog(context, themeResId) {

    var picId = picId
    lateinit var tip: String

    /**
     * picId and tip are only read in onCreate, so changing them after the dialog is first shown
     * has no visible effect.
     */
    init {
        this.tip = tip
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_pic_tip)
        findViewById<TextView>(R.id.tipText).text = tip
        findViewById<ImageView>(R.id.pic).setImageResource(picId)
        findViewById<ImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }
}
