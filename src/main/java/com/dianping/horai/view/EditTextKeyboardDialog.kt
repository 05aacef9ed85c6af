/*
 * Dialog where a number is typed on an on-screen keyboard into inputEt and then taken through
 * takeNumHelper. Digit keys insert at the cursor. The done key passes the parsed number, an empty
 * string and periodId to takeNum. The cancel key clears the text and closes. takeNumHelper and
 * periodId are set from outside; if takeNumHelper is null, the done key only clears and closes.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.widget.EditText

import com.dianping.horai.common.R
import com.dianping.horai.common.TakeNumHelper

class EditTextKeyboardDialog(context: Context) : Dialog(context) {

    var periodId: Int? = null

    var takeNumHelper: TakeNumHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCanceledOnTouchOutside(true)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_take_number_input_edittext)
        // Cancelling by back or by an outside touch also clears the text, so the next show starts
        // empty.
        setOnCancelListener {
            findViewById<EditText>(R.id.inputEt).editableText?.clear()
        }

        val keyboardView = findViewById<NumberKeyboardView>(R.id.keyboardView)
        keyboardView.apply {
            isEnabled = true
            // The key layout comes from keyboard_number_self_take_input, and the key preview popup
            // is turned off.
            keyboard = Keyboard(keyboardView.context, R.xml.keyboard_number_self_take_input)
            isPreviewEnabled = false
            setOnKeyboardActionListener(object : KeyboardView.OnKeyboardActionListener {
                // The empty callbacks are required by the listener interface; only onKey does any
                // work.
                override fun onPress(primaryCode: Int) {
                }

                override fun onRelease(primaryCode: Int) {
                }

                override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
                    val editable = this@EditTextKeyboardDialog.findViewById<EditText>(R.id.inputEt).text
                    // The cursor position is read on each key press, so each character goes where
                    // the cursor sits now.
                    val start = this@EditTextKeyboardDialog.findViewById<EditText>(R.id.inputEt).selectionStart
                    when (primaryCode) {
                        Keyboard.KEYCODE_CANCEL -> {
                            editable?.clear()
                            dismiss()
                        }
                        Keyboard.KEYCODE_DONE -> {
                            // Empty input takes nothing but still clears and closes. Text beyond
                            // Int range, e.g. 3000000000, takes nothing either.
                            val number = editable?.toString()?.toIntOrNull()
                            if (!TextUtils.isEmpty(editable?.toString()) && number != null) {
                                takeNumHelper?.takeNum(number, "", periodId)//按钮取号
                            }
                            editable?.clear()
                            dismiss()
                        }
                        else -> {
                            // Any other key's code is treated as a character, e.g. code 49 inserts
                            // "1" at the cursor.
                            editable!!.insert(start, primaryCode.toChar().toString())
                        }
                    }
                }

                override fun onText(text: CharSequence?) {
                }

                override fun swipeLeft() {
                }

                override fun swipeRight() {
                }

                override fun swipeDown() {
                }

                override fun swipeUp() {
                }
            })
        }
        // Focus puts the cursor in inputEt, so selectionStart points into its text.
        findViewById<EditText>(R.id.inputEt).requestFocus()
    }
}
