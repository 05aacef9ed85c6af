/*
 * Lets the user add a new remark or edit an existing one, then saves the shop's whole remark list
 * to the server. onCreate reads the remark being edited into oldContent. initView fills in the
 * field, keeps a live character counter and wires the buttons. Confirm builds an updated copy of
 * the cached list from ShopConfigManager and passes it to submitMode, which posts it as JSON. Only
 * a response with status 2000 writes the list back to the cache, calls the listener and dismisses;
 * cancel calls the listener and dismisses at once.
 */
package com.dianping.horai.view

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.base.HoraiBaseDialogFragment
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.model.SimpleMsg

class AddRemarkDialog : HoraiBaseDialogFragment() {
    public var orderRemarkEt: EditText? = null
    public var titleTextView: TextView? = null
    public var editNumTv: TextView? = null
    public var confirmBtn: TextView? = null
    public var cancelBtn: TextView? = null
    /**
     * Empty means a new remark is being added; otherwise it holds the exact string to find and
     * replace in the remark list on confirm.
     */
    public var oldContent: String = ""
    /**
     * Called on cancel and after a successful save, but not after a failed one; it does nothing
     * unless setOnDismissListener replaced it.
     */
    private var listener: (() -> Unit) = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key falls back to empty, so the dialog opens in add mode.
        oldContent = arguments?.getString("remark_content") ?: ""
    }

    override fun layout(): Int {
        return R.layout.dialog_fragment_add_remark
    }

    override fun initView(view: View?) {
        view?.run {
            this@AddRemarkDialog.orderRemarkEt = findViewById(R.id.orderRemarkEt)
            this@AddRemarkDialog.titleTextView = findViewById(R.id.titleTextView)
            this@AddRemarkDialog.editNumTv = findViewById(R.id.editNumTv)
            orderRemarkEt?.run {
                // 点击edittext时才显示光标
                isCursorVisible = false
                setOnClickListener {
                    isCursorVisible = true
                }
                // In add mode the title keeps whatever text the layout gives it.
                if (oldContent.isNotEmpty()) {
                    titleTextView?.run {
                        text = "编辑备注"
                    }
                }
                val text = oldContent
                setText(text)
                // Puts the cursor after the last filled-in character.
                setSelection(text.length)
                val numString = "${text.length}/12"
                editNumTv?.let {
                    it.text = numString
                }
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        try {
                            val num = "${s!!.length}/12"
                            editNumTv?.let {
                                it.text = num
                            }
                            if (s.isNotEmpty()) {
                                // Text longer than 20 characters is cut to its first 20. setText
                                // calls onTextChanged again with length 20, which fails this
                                // check, so it runs only once. For example, pasting 25 characters
                                // leaves 20.
                                if (s.length > 20) {
                                    val newStr = s.subSequence(0, 20).toString()
                                    val cutLength = newStr.length
                                    setText(newStr)
                                    setSelection(cutLength - 1)
                                }
                            }
                        } catch (e: Exception) {
                            // Any failure while updating the counter or cutting the text is only
                            // logged, and the dialog stays open.
                            e.printStackTrace()
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {}
                })
            }
            confirmBtn = findViewById(R.id.confirmBtn)
            confirmBtn?.run {
                setOnClickListener {
                    val list: MutableList<String> = mutableListOf()
                    // Working on a copy leaves the cached list unchanged until the server accepts
                    // the new one.
                    val remarkInfo = ShopConfigManager.getInstance().remarkList
                    list.addAll(remarkInfo)
                    val newRemarkContent = orderRemarkEt?.editableText.toString()
                    if (newRemarkContent.isNotEmpty()) {
                        // 更新原有的备注信息
                        var insertPos = -1
                        if (oldContent.isNotEmpty()) {
                            // indexOf and remove both act on the first match only. If oldContent
                            // is no longer in the list, indexOf gives -1 and the new text is
                            // appended instead. Example: list [a, b, c], oldContent b, new text x
                            // gives insertPos 1, then [a, c], then [a, x, c].
                            insertPos = list.indexOf(oldContent)
                            list.remove(oldContent)
                        }
                        if (insertPos >= 0) {
                            // 在原位置替换备注
                            list.add(insertPos, newRemarkContent)
                        } else {
                            // 追加到备注列表末尾
                            list.add(newRemarkContent)
                        }
                        submitMode(list)
                    } else {
                        // Empty input sends no request and leaves the dialog open.
                        HoraiToastUtil.showShort(activity, "请输入备注内容")
                    }
                }
            }
            cancelBtn = findViewById(R.id.cancelBtn)
            cancelBtn?.run {
                setOnClickListener {
                    listener.invoke()
                    dismiss()
                }
            }
        }
    }

    fun submitMode(data: List<String>) {
        // Keys and values alternate and are spread into the vararg; the remark list travels as a
        // JSON array string.
        val params: List<String> = listOf("operatetype",
                "1090",
                "orderremarks",
                myGson().toJson(data))
        val localRequest: MApiRequest<OQWResponse> = BasicMApiRequest.mapiPost("http://mapi.service.example/mapi/queue/updateshopconfig.oqw",
                OQWResponse.DECODER,
                *params.toTypedArray())
        // If mapiService() returns null, nothing is sent and no callback runs, so the dialog stays
        // open.
        HoraiServiceManager.mapiService()?.exec(localRequest, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                // Skips all UI work if the fragment was detached while the request was running.
                if (activity == null || !isAdded) {
                    return
                }
                activity?.run {
                    HoraiToastUtil.showShort(this, "保存失败，请重试")
                }
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if (activity == null || !isAdded) {
                    return
                }
                // Any other status, or a null result, counts as failure. The cached list is
                // replaced only on this path.
                if (result?.statusCode == 2000) {
                    activity?.run {
                        HoraiToastUtil.showShort(this, "保存成功")
                    }
                    ShopConfigManager.getInstance().remarkList = data
                    listener.invoke()
                    dismiss()
                } else {
                    activity?.run {
                        HoraiToastUtil.showShort(this, "保存失败，请重试")
                    }
                }
            }
        })
    }

    fun setOnDismissListener(listener: (() -> Unit)) {
        this.listener = listener
    }
}
