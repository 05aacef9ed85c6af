/*
 * Runs the settings screen for the shop's scan-to-take-a-number switch. It shows the switch from
 * the cached shop config, fetches the shop's QR code URL when the view is created, and lets staff
 * view that code or save it to the gallery. A toggle posts the new status to the server. On
 * success it updates and resaves the config and posts refresh events; on a network failure it
 * flips the switch back. picUrl links the fetch to the view and save actions, and saving moves
 * from a worker thread back to handler for gallery and UI work.
 */
package com.dianping.horai.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.base.constants.TVData
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OQWShopQrCodeUrlResponse
import com.dianping.horai.base.utils.FileUtils
import com.dianping.horai.base.utils.ImageLoadUtils
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.isPos
import com.dianping.horai.base.utils.sendNovaCodeLog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.view.QrcodePopup
import com.dianping.model.SimpleMsg

import kotlinx.android.synthetic.main.fragment_wxapp_switch.*

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.io.FileOutputStream

/**
 * 微信小程序排队开关
 */
class WxappSwitchFragment : HoraiBaseFragment() {
    /**
     * Stays empty until getQrcodeUrl gets a 2000 response. Until then the view action only shows a
     * toast, and a save attempt ends in the save thread's catch branch.
     */
    var picUrl = ""

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Save-thread posts therefore run there, where touching views and dialogs is expected.
     */
    var handler = Handler()
    override fun onBaseCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wxapp_switch, container, false)
    }

    override fun initActionBar() {
        if (isBigScreen()) {
            addCenterActionBar("扫码自助取号")
        } else {
            addCustomActionbar("扫码自助取号")
        }
    }

    override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only open == 1 shows the switch as on; any other stored value shows it as off.
        switchButton.setOpened(ShopConfigManager.getInstance().infoDetail.open == 1)
        getQrcodeUrl()
        switchButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // When checkFreeLogin returns true, the click is cancelled and the switch is
                // forced closed. The same guard opens all three click handlers.
                if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) {
                    switchButton.setOpened(false)
                    return
                }

                // The switch has already changed state when this runs, so the new state is sent.
                // For example, turning it on sends the pair "status", "1", spread below into the
                // vararg parameter list.
                val params = arrayListOf("status",if(switchButton.isOpened){
                    "1"
                } else {
                    "0"
                })
                val request = BasicMApiRequest.mapiPost("http://api.example/mapi/queue/updateshopopenstatus.oqw", OQWResponse.DECODER,*params.toTypedArray())
                HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWResponse>() {
                    override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                        // The response can arrive after the fragment is detached, and touching
                        // views or the activity then would be invalid.
                        if (activity == null || !isAdded) {
                            return
                        }

                        // Only a 2000 status copies the switch state into the shared config and
                        // persists it. Closing also posts the event_tv_qrcode_close TVData so
                        // listeners can react.
                        if (result != null && result.statusCode == 2000) {
                            ShopConfigManager.getInstance().infoDetail.open = if(switchButton.isOpened){
                                1
                            } else {
                                0
                            }
                            ShopConfigManager.getInstance().resaveShopConfig()
                            EventBus.getDefault().post(HDSettingsRefreshEvent())
                            if (!switchButton.isOpened) {
                                EventBus.getDefault().post(TVData("event_tv_qrcode_close", "", "", false))
                            }
                        } else {
                            // Shows the server's error description, or the fallback text when
                            // result is null.
                            HoraiToastUtil.showShort(activity, result?.errorDescription ?: "设置失败，请稍后重试")
                        }
                    }

                    override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                        if (activity == null || !isAdded) {
                            return
                        }

                        HoraiToastUtil.showShort(activity, "设置失败，请稍后重试")
                        // Inverting the current state restores the value the switch had before the
                        // click, since the click already flipped it.
                        switchButton.setOpened(!switchButton.isOpened)
                    }

                })
                addAutoAbortRequest(request)

            }
        })

        downloadText.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) {
                    switchButton.setOpened(false)
                    return
                }
                // The popup is built before picUrl is checked and is simply discarded when the URL
                // is empty.
                val popup = QrcodePopup(context!!)
                if (TextUtils.isEmpty(picUrl)) {
                    HoraiToastUtil.showShort(activity, "获取二维码失败")
                } else {
                    popup.url = picUrl
                    popup.show()
                }
            }
        })

        /**
         * POS端不支持保存二维码到相册功能；
         */
        if (isPos()){
            saveText.visibility=View.GONE
        }

        saveText.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (HoraiAccountManager.getInstance().checkFreeLogin(activity)) {
                    switchButton.setOpened(false)
                    return
                }
                // The dialog is dismissed from one of the two posts below, after the
                // fragment-attached check passes.
                showProgressDialog("保存中...")
                // Fetching the bitmap and writing the JPEG are blocking work, so they run on a
                // plain worker thread, not the main thread.
                Thread(Runnable {
                    var bitmap: Bitmap?
                    var file = File(FileUtils.getFilePath("images"), "扫码排队二维码.jpg")
                    try {
                        // Any exception from loading the image or writing the file falls to the
                        // catch branch. That includes a null bitmap, which throws at compress.
                        bitmap = ImageLoadUtils.getImageUriBitmap(activity, picUrl)
                        val fos = FileOutputStream(file)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                        fos.close()
                    } catch (e: Exception) {
                        // Logs the URL and the exception message, then hands the toast and the
                        // dialog dismissal to the handler.
                        sendNovaCodeLog(WxappSwitchFragment::class.java, "save bitmap error", "picUrl:$picUrl\r\n${e.message}")
                        e.printStackTrace();
                        handler.post(object : Runnable {
                            override fun run() {

                                if (activity == null || !isAdded) {
                                    return
                                }

                                HoraiToastUtil.showShort(activity, "保存失败")
                                dismissProgressDialog()
                            }
                        })
                        // Ends the Runnable early so the success post below is never queued after
                        // a failure.
                        return@Runnable
                    }
                    handler.post(object : Runnable {
                        override fun run() {
                            // If the fragment detached during the save, this returns before
                            // dismissProgressDialog runs.
                            if (activity == null || !isAdded) {
                                return
                            }

                            var mediaIntent: Intent? = null
                            try {
                                // Inserts the written file into the media store. The scanner
                                // broadcast that follows asks for the file's own URI to be indexed
                                // as well.
                                MediaStore.Images.Media.insertImage(activity?.contentResolver, file.absolutePath, file.name, null)
                                mediaIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                val uri = Uri.fromFile(file);
                                mediaIntent.data = uri
                                context?.sendBroadcast(mediaIntent)//发送广播
                                HoraiToastUtil.showShort(activity, "成功保存至相册")
                            } catch (e: Throwable) {
                                Log.e(">>>>horai", file.absolutePath)
                                HoraiToastUtil.showShort(activity, "保存失败")
                                e.printStackTrace()
                            }
                            // Runs whether the gallery step succeeded or threw, so the dialog
                            // always closes once this post gets past the attached check.
                            dismissProgressDialog()
                        }
                    })

                }).start()
            }
        })
    }

    private fun getQrcodeUrl() {
        // Dismissed in both callbacks below, on success, on a non-2000 status and on failure.
        showProgressDialog("加载中...")
        // CacheType.DISABLED makes each view creation fetch the URL from the server, not from a
        // cached response.
        val request = BasicMApiRequest.mapiGet("http://api.example/mapi/queue/getqrcodeurl.oqw", CacheType.DISABLED, OQWShopQrCodeUrlResponse.DECODER)
        HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWShopQrCodeUrlResponse>(){
            override fun onRequestFailed(req: MApiRequest<OQWShopQrCodeUrlResponse>?, error: SimpleMsg?) {
                dismissProgressDialog()
            }

            override fun onRequestFinish(req: MApiRequest<OQWShopQrCodeUrlResponse>?, result: OQWShopQrCodeUrlResponse?) {
                // Only a 2000 response replaces picUrl and loads the image into qrCode. Otherwise
                // picUrl keeps its previous value and the image view is left untouched.
                if (null!=result&&result.statusCode==2000) {
                    picUrl = result.qrCodeUrl
                    ImageLoadUtils.loadImageWithUri(activity, qrCode, picUrl)
                }
                dismissProgressDialog()
            }
        })
        addAutoAbortRequest(request)
    }

}
