/*
 * Lets the user view and change a stored MIS identifier. onCreate sets up an untitled dialog that
 * stays open on outside taps, initView prefills the input from ShopConfigManager and wires the
 * buttons, and submitMisId posts the value to the server. The verify button is disabled while a
 * request is out, and the failure paths turn it back on. Only a successful reply writes the value
 * into the local config and closes the dialog.
 */
package com.dianping.horai.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.R
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.model.SimpleMsg
import com.meituan.epassport.utils.ToastUtil

class MisDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        setCanceledOnTouchOutside(false)
        // requestWindowFeature must come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_input_mis)
        initView()
    }

    fun initView() {

        val input = findViewById<EditText>(R.id.codeInput)
        // EditText text has to be an Editable, so the stored string is wrapped through the
        // factory.
        input.text = Editable.Factory.getInstance().newEditable(ShopConfigManager.getInstance().configDetail.misId)

        findViewById<Button>(R.id.verifyBtn).setOnClickListener {
            val code = input.editableText.toString()
            // Empty input only shows a toast, and no request is sent. Whitespace-only input is not
            // empty here, so it is submitted.
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(context, "请输入MIS号")
            } else {
                submitMisId(code)
                // Disabling the button stops a second tap from sending a duplicate request while
                // this one is pending.
                findViewById<Button>(R.id.verifyBtn).isEnabled = false
            }
        }

        findViewById<ImageView>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }

    }

    fun submitMisId(misId: String) {
        // Parameters are passed as alternating name and value, so the list ["misid", code] becomes
        // one form field.
        val params = ArrayList<String>()
        params.add("misid")
        params.add(misId)
        val request = BasicMApiRequest.mapiPost("http://mapi.shop-service.example/mapi/queue/updateshopconfig.oqw", OQWResponse.DECODER, *params.toTypedArray())
        // When mapiService() returns null, exec is not called and neither callback runs.
        HoraiServiceManager.mapiService()?.exec(request,object : ModelRequestHandler<OQWResponse>(){
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                if(context==null){
                    return
                }
                ToastUtil.show(context, "保存失败，请重试")
                findViewById<Button>(R.id.verifyBtn).isEnabled = true
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if(context==null){
                    return
                }
                // A reply counts as success only when it is non-null with statusCode 2000; any
                // other code, or a null result, takes the failure branch.
                if (result != null && result.statusCode == 2000) {
                    ToastUtil.show(context, "保存成功")
                    // The local config changes only after the server has accepted the new value.
                    ShopConfigManager.getInstance().configDetail.misId = misId
                    dismiss()
                } else {
                    ToastUtil.show(context, "保存失败，请重试")
                    findViewById<Button>(R.id.verifyBtn).isEnabled = true
                }
            }
        })
    }
}
