/*
 * Builds a help screen of collapsible question rows, where tapping a header flips its tip panel,
 * swaps its arrow icon and logs the new open state through questionClick. onBaseViewCreated runs
 * initView and then initDiffView, so rows wired in initView may afterwards be hidden on POS
 * devices. When the account is not an RMS login and the shop config holds a non-empty repair QR
 * string, a QR image is shown. Long-pressing that image renders a poster bitmap on a worker thread
 * and writes it as a JPEG. The worker then posts back through handler to register the file with
 * MediaStore and the media scanner. The progress dialog opened on long press is dismissed on the
 * failure and success paths only while the fragment is still added.
 */
package com.dianping.horai.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.horai.base.HoraiInitApp
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.printer.PrintUtils
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.dip2px
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.isPos
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R

import java.io.File
import java.io.FileOutputStream

class UserHelpFragment : HoraiBaseFragment() {

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment; the save worker posts its toast and dialog work through it instead
     * of touching views itself.
     */
    var handler = Handler()

    /**
     * Big screens get a centered action bar unless the app forces the custom one; every other case
     * uses the custom bar, both with the same title.
     */
    override fun initActionBar() {
        if (isBigScreen() && !HoraiInitApp.getInstance().forceCusActionbar()) {
            addCenterActionBar("设备与帮助")
        } else {
            addCustomActionbar("设备与帮助")
        }
    }

    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, so container only supplies layout params and the inflated view is
        // returned unattached.
        return LayoutInflater.from(context).inflate(R.layout.fragment_user_help, container, false)
    }

    /**
     * Order matters: initDiffView hides rows after initView has wired them, and the page-view
     * event is logged once per view creation.
     */
    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {

        initView()
        initDiffView()

        LogView(this, "horai_user_help")
    }

    /**
     * Each accordion row reads its tip's visibility, sets it to VISIBLE if it was GONE and to GONE
     * otherwise (INVISIBLE included), then reads it again to pick the arrow. Example: a first tap
     * on a GONE tip makes it VISIBLE, shows the up arrow and logs status true; a second tap
     * reverses all three.
     */
    private fun initView() {
        requireView().findViewById<RelativeLayout>(R.id.hardwareAdapt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<LinearLayout>(R.id.hardwareAdaptTip).visibility =
                        if (requireView().findViewById<LinearLayout>(R.id.hardwareAdaptTip).visibility == View.GONE) View.VISIBLE else View.GONE

                requireView().findViewById<ImageView>(R.id.hardwareArrow).setImageDrawable(if (requireView().findViewById<LinearLayout>(R.id.hardwareAdaptTip).visibility == View.GONE) getDownArrowDrawable() else getUpArrowDrawable())

                // Status is read after the toggle, so the event reports the state the user just
                // produced, not the prior one.
                questionClick("hardware_question", requireView().findViewById<LinearLayout>(R.id.hardwareAdaptTip).visibility == View.VISIBLE)
            }

        })

        // Unlike the other rows this one does not toggle; it hands a fixed URL to whatever app
        // handles ACTION_VIEW and always logs status true.
        requireView().findViewById<TextView>(R.id.eposIntroduction).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://admin.example/business/intro/pos?channel=11"))
                startActivity(intent)

                questionClick("pos_introduction", true)
            }

        })

        // Same toggle pattern; this row is later hidden by initDiffView on POS devices.
        requireView().findViewById<RelativeLayout>(R.id.bluetoothSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<LinearLayout>(R.id.bluetoothSearchTip).visibility =
                        if (requireView().findViewById<LinearLayout>(R.id.bluetoothSearchTip).visibility == View.GONE) View.VISIBLE else View.GONE

                requireView().findViewById<ImageView>(R.id.bluetoothSearchArrow).setImageDrawable(if (requireView().findViewById<LinearLayout>(R.id.bluetoothSearchTip).visibility == View.GONE) getDownArrowDrawable() else getUpArrowDrawable())

                questionClick("bluetooth_question", requireView().findViewById<LinearLayout>(R.id.bluetoothSearchTip).visibility == View.VISIBLE)
            }

        })

        requireView().findViewById<RelativeLayout>(R.id.doZero).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<LinearLayout>(R.id.doZeroTip).visibility =
                        if (requireView().findViewById<LinearLayout>(R.id.doZeroTip).visibility == View.GONE) View.VISIBLE else View.GONE

                requireView().findViewById<ImageView>(R.id.doZeroArrow).setImageDrawable(if (requireView().findViewById<LinearLayout>(R.id.doZeroTip).visibility == View.GONE) getDownArrowDrawable() else getUpArrowDrawable())

                questionClick("zero_question", requireView().findViewById<LinearLayout>(R.id.doZeroTip).visibility == View.VISIBLE)

            }

        })

        requireView().findViewById<RelativeLayout>(R.id.cancelOperation).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<LinearLayout>(R.id.cancelOperationTip).visibility =
                        if (requireView().findViewById<LinearLayout>(R.id.cancelOperationTip).visibility == View.GONE) View.VISIBLE else View.GONE

                requireView().findViewById<ImageView>(R.id.cancelOperationArrow).setImageDrawable(if (requireView().findViewById<LinearLayout>(R.id.cancelOperationTip).visibility == View.GONE) getDownArrowDrawable() else getUpArrowDrawable())

                questionClick("cancel_question", requireView().findViewById<LinearLayout>(R.id.cancelOperationTip).visibility == View.VISIBLE)
            }

        })

        requireView().findViewById<RelativeLayout>(R.id.qrcode).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<LinearLayout>(R.id.qrcodeTip).visibility =
                        if (requireView().findViewById<LinearLayout>(R.id.qrcodeTip).visibility == View.GONE) View.VISIBLE else View.GONE

                requireView().findViewById<ImageView>(R.id.qrcodeArrow).setImageDrawable(if (requireView().findViewById<LinearLayout>(R.id.qrcodeTip).visibility == View.GONE) getDownArrowDrawable() else getUpArrowDrawable())

                questionClick("qrcode_question", requireView().findViewById<LinearLayout>(R.id.qrcodeTip).visibility == View.VISIBLE)

            }

        })

        requireView().findViewById<RelativeLayout>(R.id.icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<LinearLayout>(R.id.iconTip).visibility =
                        if (requireView().findViewById<LinearLayout>(R.id.iconTip).visibility == View.GONE) View.VISIBLE else View.GONE

                requireView().findViewById<ImageView>(R.id.iconArrow).setImageDrawable(if (requireView().findViewById<LinearLayout>(R.id.iconTip).visibility == View.GONE) getDownArrowDrawable() else getUpArrowDrawable())

                questionClick("icon_question", requireView().findViewById<LinearLayout>(R.id.iconTip).visibility == View.VISIBLE)
            }

        })

        requireView().findViewById<RelativeLayout>(R.id.voiceBox).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<LinearLayout>(R.id.voiceBoxTip).visibility =
                        if (requireView().findViewById<LinearLayout>(R.id.voiceBoxTip).visibility == View.GONE) View.VISIBLE else View.GONE

                requireView().findViewById<ImageView>(R.id.voiceBoxIconArrow).setImageDrawable(if (requireView().findViewById<LinearLayout>(R.id.voiceBoxTip).visibility == View.GONE) getDownArrowDrawable() else getUpArrowDrawable())

                questionClick("voice_question", requireView().findViewById<LinearLayout>(R.id.voiceBoxTip).visibility == View.VISIBLE)

            }

        })

        // Same toggle pattern; like bluetoothSearch, this row is hidden by initDiffView on POS
        // devices.
        requireView().findViewById<RelativeLayout>(R.id.mutilBt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                requireView().findViewById<LinearLayout>(R.id.mutilBtTip).visibility =
                        if (requireView().findViewById<LinearLayout>(R.id.mutilBtTip).visibility == View.GONE) View.VISIBLE else View.GONE

                requireView().findViewById<ImageView>(R.id.mutilBtIconArrow).setImageDrawable(if (requireView().findViewById<LinearLayout>(R.id.mutilBtTip).visibility == View.GONE) getDownArrowDrawable() else getUpArrowDrawable())

                questionClick("mutil_bt_question", requireView().findViewById<LinearLayout>(R.id.mutilBtTip).visibility == View.VISIBLE)

            }

        })

        // Builds the icon legend: the plain prefix is set first, then each label is appended as
        // its own SpannableString so its color reaches only that label.
        requireView().findViewById<TextView>(R.id.iconTv).text = "排队订单中的"

        var ss: SpannableString = SpannableString("美团")
        val colorSpan1 = ForegroundColorSpan(resources.getColor(R.color.meituan_color))
        // The span runs from 0 to the label's length with SPAN_EXCLUSIVE_EXCLUSIVE, so it colors
        // the whole label but does not spread onto text appended after it.
        ss.setSpan(colorSpan1, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.iconTv).append(ss)

        // Separators and the closing sentence are appended as plain strings and keep the view's
        // default color.
        requireView().findViewById<TextView>(R.id.iconTv).append("、")

        ss = SpannableString("点评")
        val colorSpan2 = ForegroundColorSpan(resources.getColor(R.color.dianping_color))
        ss.setSpan(colorSpan2, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.iconTv).append(ss)

        requireView().findViewById<TextView>(R.id.iconTv).append("、")

        ss = SpannableString("扫码")
        val colorSpan3 = ForegroundColorSpan(resources.getColor(R.color.weixin_color))
        ss.setSpan(colorSpan3, 0, ss.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.iconTv).append(ss)

        requireView().findViewById<TextView>(R.id.iconTv).append("分别表示该订单来自美团APP、点评APP、扫码取号。")

        var accountManager = HoraiAccountManager.getInstance()
        // The QR block keeps the layout's own visibility unless both conditions hold;
        // TextUtils.isEmpty treats a null string as empty as well.
        if (!accountManager.isRmsLogin && !TextUtils.isEmpty(ShopConfigManager.getInstance().configDetail.shopFixQrcode)) {
            requireView().findViewById<LinearLayout>(R.id.fixImageLayout).visibility = View.VISIBLE

            // activity?.let skips QR setup when the fragment has no activity; the captured
            // activity is then reused by the long-press handler and the worker thread.
            activity?.let { activity ->
                val size = activity.resources.getDimension(R.dimen.dp_140)
                // The preview is generated on the main thread from the same string and size values
                // the saved poster uses later.
                requireView().findViewById<ImageView>(R.id.qrCode).setImageBitmap(PrintUtils.createQRImage(ShopConfigManager.getInstance().configDetail.shopFixQrcode, activity.dip2px(size), activity.dip2px(size), 0))

                requireView().findViewById<ImageView>(R.id.qrCode).setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View?): Boolean {
                        // The dialog is shown before the thread starts; every exit path below
                        // posts its dismissal back through handler.
                        showProgressDialog("保存中...")
                        Thread(object : Runnable {
                            override fun run() {
                                // The file name is fixed, and FileOutputStream truncates an
                                // existing file, so each save overwrites the previous poster.
                                val file = File(FileUtils.getFilePath("images"), "美团排队报修二维码.jpg")
                                try {
                                    // The QR bitmap is regenerated on the worker rather than
                                    // reusing the preview's bitmap.
                                    var shopFixQrcodeBitmap = PrintUtils.createQRImage(ShopConfigManager.getInstance().configDetail.shopFixQrcode, activity.dip2px(size), activity.dip2px(size), 0)

                                    // 创建加粗字体的画笔
                                    var paint = Paint()
                                    paint.textSize = activity.resources.getDimension(R.dimen.dp_80)
                                    paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
                                    // textHeight is the dp_120 top offset plus two line heights,
                                    // each bottom minus top from the font metrics. Example: with a
                                    // 240 px offset and 100 px lines it is 440, and with a 280 px
                                    // code the canvas height below becomes max(560, 720) = 720.
                                    var textHeight = activity.resources.getDimension(R.dimen.dp_120) + (paint.getFontMetrics().bottom - paint.getFontMetrics().top) * 2

                                    // The output canvas is twice the code's width, and at least
                                    // twice its height, tall enough to hold the two text lines
                                    // above the code. For example, a 280 px code gives a 560 px
                                    // wide canvas.
                                    var finalBitmap = Bitmap.createBitmap(shopFixQrcodeBitmap.getWidth() * 2, Math.max(shopFixQrcodeBitmap.getHeight() * 2, Math.ceil((textHeight + shopFixQrcodeBitmap.getHeight()).toDouble()).toInt()), shopFixQrcodeBitmap.getConfig());
                                    var width = finalBitmap.width
                                    var height = finalBitmap.height

                                    var canvas = Canvas(finalBitmap)
                                    // A new bitmap starts transparent and JPEG has no alpha
                                    // channel, so the canvas is filled white before anything is
                                    // drawn.
                                    canvas.drawColor(Color.WHITE)

                                    // 指定从top高度的地方开始画
                                    var top = activity.resources.getDimension(R.dimen.dp_120)
                                    // 首先测量出该文本宽度,然后计算出左边距
                                    var left = (width - paint.measureText("美团排队")) / 2

                                    // drawText treats its y argument as the baseline, so top is
                                    // the first line's baseline, not its upper edge.
                                    canvas.drawText("美团排队", left, top, paint)
                                    // 接着往下移动一行文字的高度
                                    top += (paint.getFontMetrics().bottom - paint.getFontMetrics().top)
                                    // 继续上面的方法
                                    left = (width - paint.measureText("微信扫一扫 立即报修")) / 2
                                    canvas.drawText("微信扫一扫 立即报修", left, top, paint)
                                    // After two line advances top sits one full line height below
                                    // the second baseline, which leaves room for that line's
                                    // descent before the code.
                                    top += (paint.getFontMetrics().bottom - paint.getFontMetrics().top)
                                    // Centers the code horizontally; with a 280 px code on a 560
                                    // px canvas, left is 140.
                                    left = (width - shopFixQrcodeBitmap.width) / 2f
                                    canvas.drawBitmap(shopFixQrcodeBitmap, left, top, null)

                                    var os = FileOutputStream(file)
                                    // Quality 100 is the highest JPEG setting; flush and close run
                                    // only when compress returns without throwing.
                                    finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os)
                                    os.flush()
                                    os.close()

                                } catch (e: Exception) {
                                    // Any exception while rendering or writing ends the worker
                                    // here, and the posted toast and dismissal run only if the
                                    // fragment is still added.
                                    e.printStackTrace()
                                    handler.post(object : Runnable {
                                        override fun run() {
                                            if (isFragmentAdded()) {
                                                HoraiToastUtil.showShort(activity, "保存失败")
                                                dismissProgressDialog()
                                            }
                                        }
                                    })
                                    // Returning here keeps the success block below from being
                                    // posted after a failure.
                                    return
                                }
                                // The success path runs the gallery insert and broadcast on the
                                // handler's thread, and does nothing at all once the fragment is
                                // no longer added.
                                handler.post(object : Runnable {
                                    override fun run() {
                                        if (!isFragmentAdded()) {
                                            return
                                        }
                                        try {
                                            // insertImage copies the file into the media store
                                            // under the file name as title; a throw here shows the
                                            // failure toast and still reaches the dismissal below.
                                            MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                                                    file.absolutePath, file.name, null)
                                            // 最后通知图库更新
                                            var intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                            intent.setData(Uri.fromFile(file))
                                            context?.sendBroadcast(intent)
                                            HoraiToastUtil.showShort(activity, "成功保存至相册")

                                        } catch (t: Throwable) {
                                            HoraiToastUtil.showShort(activity, "保存失败")
                                            t.printStackTrace()
                                        }
                                        // Placed after the try/catch so the dialog closes whether
                                        // the gallery insert succeeded or threw.
                                        dismissProgressDialog()
                                    }
                                })
                            }
                        }).start()
                        // Returning true consumes the long press, so no ordinary click is
                        // delivered for the same touch.
                        return true
                    }
                })
            }
        }

    }

    /**
     * Runs after initView; on POS devices the bluetooth-search row, smartPosTip and the mutilBt
     * row are set to GONE, so their listeners stay attached but cannot be tapped.
     */
    private fun initDiffView() {
        if (isPos()) {
            requireView().findViewById<RelativeLayout>(R.id.bluetoothSearch).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.smartPosTip).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.mutilBt).visibility = View.GONE
        }
    }

    /**
     * Used by every row toggle when its tip ends up GONE; the drawable is fetched from resources
     * on each call.
     */
    private fun getDownArrowDrawable(): Drawable {
        return resources.getDrawable(R.drawable.down_arrow)
    }

    /**
     * Used by every row toggle when its tip ends up VISIBLE.
     */
    private fun getUpArrowDrawable(): Drawable {
        return resources.getDrawable(R.drawable.up_arrow)
    }

    /**
     * Builds the analytics payload for one row: question carries the row's key and status whether
     * its tip is now open, which is always true for pos_introduction. The event is sent as
     * question_click under the same horai_user_help page id that onBaseViewCreated logs as a view.
     */
    private fun questionClick(name: String, status: Boolean) {
        val map = HashMap<String, Any>()
        map["question"] = name
        map["status"] = status
        LogClick(this, "horai_user_help", "question_click", map)
    }

}
