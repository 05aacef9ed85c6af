/*
 * Edits or creates one table type. initData picks the type number and builds a working
 * TableTypeInfo, refreshView and initView bind it to the name, people-range, tag, online-switch,
 * period and desk-binding rows, and onSaveClick checks the form before saving it. A type argument
 * of 0 means create mode, where a new type number is derived from the existing custom tables.
 * Types below 20 are saved locally through TableDataService, while types 20 and above are tied to
 * a period, sent with updateCustomTable and cached only after a successful response. The
 * showOperate argument makes the screen read-only, which disables the rows and leaves out every
 * listener.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.SimpleAdapter
import com.dianping.horai.base.constants.CommonConstants
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.authority.AuthorityLeaveManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.model.TableTypeInfo
import com.dianping.horai.base.sound.HoraiSoundPlayerEngine
import com.dianping.horai.base.utils.LogClick
import com.dianping.horai.base.utils.LogView
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.shortToast
import com.dianping.horai.base.utils.startSettingFragment
import com.dianping.horai.common.R
import com.dianping.horai.common.commonTableTypeCheck
import com.dianping.horai.desk.DeskDataService
import com.dianping.horai.view.SelectDialogHeaderView
import com.dianping.horai.view.TitleArrowCellView
import com.dianping.horai.view.TitleRightEditCellView
import com.dianping.horai.view.TitleSwitchCellView
import com.dianping.model.SimpleMsg
import java.util.ArrayList
import java.util.regex.Pattern

class TableTypeAddFragment : HoraiBaseSettingFragment() {

    /**
     * Table type number taken from the arguments; 0 on entry means create mode, and initData then
     * replaces it with a derived number.
     */
    private var mType: Int = 0
    /**
     * Working copy that the text watchers edit and onSaveClick saves; in edit mode it is a fresh
     * object copied from the cached entry, not the cached entry itself.
     */
    private var tableTypeInfo: TableTypeInfo? = null
    /**
     * Flags of the other table types in the same list, joined into one string, used to block tag
     * choices that are already taken; updateSelectedList rebuilds it.
     */
    private var selectedList: String = ""
    /**
     * Row in the tag dialog that matches the current flag; it keeps its previous value when no row
     * matches.
     */
    private var currentIndex: Int = -1
    /**
     * The open tag dialog, or null; while it is non-null, showTagDialog will not open a second
     * one.
     */
    private var alertDialog: AlertDialog? = null
    private var isCreate = false
    /**
     * False makes the screen read-only: views get a disabled style and initView attaches no
     * listeners.
     */
    private var showOperate: Boolean = true

    override fun layout(): Int {
        return R.layout.fragment_table_type_add
    }

    /**
     * Fills the views from tableTypeInfo before the watchers are added, so the setValue and
     * setText calls in refreshView do not write back into tableTypeInfo.
     */
    override fun initView() {
        refreshView()
        updateSelectedList()
        if (showOperate) {
            requireView().findViewById<TitleRightEditCellView>(R.id.nameEditTextView).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    tableTypeInfo?.apply {
                        this.tableName = s.toString()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
            requireView().findViewById<EditText>(R.id.minEditText).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    tableTypeInfo?.apply {
                        // Empty text stores 0; onSaveClick reads the field again on its own and
                        // rejects a minimum of 0.
                        this.minPeople = if (TextUtils.isEmpty(s?.toString())) 0 else s!!.toString().toInt()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            requireView().findViewById<EditText>(R.id.maxEditText).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    tableTypeInfo?.apply {
                        this.maxPeople = if (TextUtils.isEmpty(s?.toString())) 0 else s!!.toString().toInt()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })

            requireView().findViewById<TitleArrowCellView>(R.id.tagFlagView).setOnClickListener {
                showTagDialog()
            }

            // The online switch appears only when the shop config exists, enables online tables,
            // and the account has read rights for show_table_online.
            if (ShopConfigManager.getInstance().configDetail != null && ShopConfigManager.getInstance().configDetail.showTableOnline && AuthorityLeaveManager.getInstance().checkRead("show_table_online")) {
                requireView().findViewById<TitleSwitchCellView>(R.id.onlineView).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TitleSwitchCellView>(R.id.onlineView).visibility = View.GONE
            }

            // Desk binding is offered only for this login mode; the row shows how many desks are
            // bound to mType, or a notice when no desks have been loaded.
            if (HoraiAccountManager.getInstance().isRmsLogin) {
                requireView().findViewById<TitleArrowCellView>(R.id.bindTableView).visibility = View.VISIBLE
                 if (DeskDataService.instance.getDeskInfoSize() > 0) {
                     val count = DeskDataService.instance.getTableBindCount(mType)
                     if (count == 0) {
                         requireView().findViewById<TitleArrowCellView>(R.id.bindTableView).setValue("请绑定")
                     } else {
                         requireView().findViewById<TitleArrowCellView>(R.id.bindTableView).setValue("已绑定${count}桌")
                     }
                 } else {
                     requireView().findViewById<TitleArrowCellView>(R.id.bindTableView).setValue("未获取到有效桌台")
                 }
                requireView().findViewById<TitleArrowCellView>(R.id.bindTableView).setOnClickListener {
                    LogClick(this, "c_order_b_5cos9a40", "b_order_b_v32rxddq_mc")
                    // With no desks loaded, a click only logs and does nothing more.
                    if (DeskDataService.instance.getDeskInfoSize() == 0) {
                        return@setOnClickListener
                    }
                    // Passes the current type, period and people range to the desk screen; typed
                    // values are already in tableTypeInfo through the watchers, even if not yet
                    // saved.
                    val bundle = Bundle()
                    bundle.putInt("tableType", mType)
                    bundle.putInt("periodId", tableTypeInfo?.periodId ?: 0)
                    bundle.putInt("tableMin", tableTypeInfo?.minPeople ?: 0)
                    bundle.putInt("tableMax", tableTypeInfo?.maxPeople ?: 0)
                    activity?.startSettingFragment(DeskSettingFragment::class.java, bundle)
                }
            } else {
                requireView().findViewById<TitleArrowCellView>(R.id.bindTableView).visibility = View.GONE
            }

            // Opens the period picker with the current selection; onFragmentResume later reads a
            // templateId from this fragment's arguments.
            requireView().findViewById<TitleArrowCellView>(R.id.bindPeriodView).setOnClickListener {
                val bundle = Bundle()
                bundle.putInt("templateId", tableTypeInfo?.periodId ?: 0)
                bundle.putString("templateName", tableTypeInfo?.periodName ?: "")
                activity?.startSettingFragment(TablePeriodFragment::class.java, bundle)
            }

            requireView().findViewById<TitleRightEditCellView>(R.id.customTagFlagView)
                    .addTextChangedListener(object : TextWatcher{
                        override fun afterTextChanged(s: Editable?) {
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                            // Drops the last typed character when it is not allowed or the prefix exceeds five characters
                            try {
                                // Accepts only one or more characters from the common CJK range,
                                // letters, digits and underscore. For example, A1 is kept, A- is
                                // cut back to A, and ABCDEF is cut back to ABCDE.
                                val pattern = Pattern.compile("^[\u4e00-\u9fa5_a-zA-Z0-9]+$")
                                val matcher = pattern.matcher(s)
                                if (!matcher.matches() && s!!.length <= 5) {
                                    requireView().findViewById<TitleRightEditCellView>(R.id.customTagFlagView)
                                            .setValue(s.subSequence(0, s.length - 1).toString())
                                    return
                                }
                                if (s.isNullOrBlank()) {
                                    return
                                }
                                if (s.length > 5) {
                                    requireView().findViewById<TitleRightEditCellView>(R.id.customTagFlagView)
                                            .setValue(s.subSequence(0, s.length - 1).toString())
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
        }
    }

    /**
     * Copies tableTypeInfo into the views and applies showOperate as a style or enabled state; it
     * does nothing when tableTypeInfo is null.
     */
    fun refreshView() {
        tableTypeInfo?.let { info ->
            requireView().findViewById<TitleRightEditCellView>(R.id.nameEditTextView).setValue(info.tableName)
            requireView().findViewById<TitleRightEditCellView>(R.id.nameEditTextView).setStyle(showOperate)
            requireView().findViewById<EditText>(R.id.minEditText).setText(info.minPeople.toString())
            requireView().findViewById<EditText>(R.id.maxEditText).setText(info.maxPeople.toString())
            requireView().findViewById<EditText>(R.id.minEditText).isEnabled = showOperate
            requireView().findViewById<EditText>(R.id.maxEditText).isEnabled = showOperate
            // Reverses the mapping in saveAction: FLAG_CUSTOM shows the stored letter, FLAG_OTHER
            // shows 其他 plus the custom prefix field, and any other value shows 无.
            if (info.customFlag == CommonConstants.FLAG_CUSTOM) {
                requireView().findViewById<TitleArrowCellView>(R.id.tagFlagView).setValue(info.flag)
            } else if (info.customFlag == CommonConstants.FLAG_OTHER) {
                requireView().findViewById<TitleArrowCellView>(R.id.tagFlagView).setValue("其他")
                showCustomFlag(info.flag ?: "")
            } else {
                requireView().findViewById<TitleArrowCellView>(R.id.tagFlagView).setValue("无")
            }
            requireView().findViewById<TitleArrowCellView>(R.id.tagFlagView).setStyle(showOperate)
            // Switch on means queueType 0; onSaveClick maps the switch back the same way.
            requireView().findViewById<TitleSwitchCellView>(R.id.onlineView).setOpened(info.queueType == 0)
            requireView().findViewById<TitleSwitchCellView>(R.id.onlineView).setStyle(showOperate)
            // Only types 20 and above carry a period, so the period row is hidden for smaller
            // types.
            if (info.type < 20) {
                requireView().findViewById<TitleArrowCellView>(R.id.bindPeriodView).visibility = View.GONE
            } else {
                requireView().findViewById<TitleArrowCellView>(R.id.bindPeriodView).setValue(info.periodName)
                requireView().findViewById<TitleArrowCellView>(R.id.bindPeriodView).setStyle(showOperate)
                requireView().findViewById<TitleArrowCellView>(R.id.bindPeriodView).visibility = View.VISIBLE
            }
        }
    }

    override fun initData() {
        mType = arguments?.getInt("type", 0) ?: 0
        showOperate = arguments?.getBoolean("showOperate", true) ?: true
        // Create mode: the new type is one above the largest custom type, or 20 when there are
        // none. For example, existing types 20, 21 and 23 give 24.
        if (mType == 0) {
            isCreate = true
            val customTableList = TableDataService.getInstance().customizeTableList
            mType = if (customTableList.isNullOrEmpty()) {
                20
            } else {
                var maxType = -1
                for (info in customTableList) {
                    maxType = Math.max(maxType, info.type)
                }
                maxType + 1
            }
            tableTypeInfo = TableTypeInfo()
            tableTypeInfo?.type = mType
        } else {
            // Edit mode copies the cached entry field by field, so edits stay off the cached
            // object until a save. An unknown type gets an empty TableTypeInfo, and an exception
            // during the lookup leaves tableTypeInfo null.
            try {
                LogView(this, "c_order_b_5cos9a40", "b_order_b_ek5oilqd_mv")
                val info = TableDataService.getInstance().getTableByType(mType)
                if (info != null) {
                    tableTypeInfo = TableTypeInfo()
                    tableTypeInfo?.apply {
                        this.type = info.type
                        this.tableName = info.tableName
                        this.minPeople = info.minPeople
                        this.maxPeople = info.maxPeople
                        this.flag = info.flag
                        this.status = info.status
                        this.customFlag = info.customFlag
                        this.queueType = info.queueType
                        this.supportHighPriority = info.supportHighPriority
                        this.periodName = info.periodName
                        this.periodId = info.periodId
                    }
                }  else {
                    tableTypeInfo = TableTypeInfo()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Applies a positive templateId and its templateName from the arguments to tableTypeInfo; a
     * value of 0 or a missing key leaves the period as it was.
     */
    override fun onFragmentResume() {
        arguments?.let { args ->
            val templateId = args.getInt("templateId", 0)
            if (templateId > 0) {
                tableTypeInfo?.let {
                    it.periodId = templateId
                }
                tableTypeInfo?.let {
                    it.periodName = args.getString("templateName", "")
                }
            }
        }
    }

    /**
     * Read-only mode gets no save button: large screens get a bar that only closes, and others get
     * a plain title bar.
     */
    override fun initActionBar() {
        var title = "编辑桌型"
        if (isCreate) {
            title = "新增桌型"
        }
        if (showOperate) {
            addOperatorActionBar(title, View.OnClickListener { onSaveClick() }, View.OnClickListener { finish() })
        } else {
            if (isBigScreen()) {
                addOperatorActionBar(title, View.OnClickListener { finish() })
            } else {
                addCustomActionbar(title)
            }
        }
    }

    /**
     * Builds the flags to disable in the tag dialog. Types below 20 use all other types in the
     * general list; types 20 and above use the other custom types of the same period, and the list
     * is empty when no period is chosen. Types 20 and above need tableTypeInfo to be non-null
     * here.
     */
    private fun updateSelectedList() {
        selectedList = ""
        val tableList = if (mType < 20) {
            TableDataService.getInstance().tableList
        } else {
            val periodId = tableTypeInfo!!.periodId
            val periodTableList = if (periodId > 0) {
                TableDataService.getInstance().getCustomTableListByPeriod(periodId)
            } else {
                ArrayList<TableTypeInfo>()
            }
            periodTableList
        }
        tableList?.let {
            for (info in it) {
                if (info.type != mType) {
                    // Flags are joined with no separator, so other flags A and 甲 give the string
                    // A甲, and later checks use contains on that string.
                    selectedList += info.flag
                }
            }
        }
    }

    /**
     * The guard allows only one open dialog; each close path resets alertDialog to null so the
     * next click can open it again.
     */
    private fun showTagDialog() {
        if (alertDialog != null) {
            return
        }

        activity?.let { activity ->
            val builder = AlertDialog.Builder(activity)
            val titleList = arrayOf("无", "A", "B", "C", "D", "E", "F", "G", "H", "I", "K", "V", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "其他")
            // Finds the row whose label equals the stored flag; forEachIndexed keeps going after a
            // match, and currentIndex keeps its earlier value when nothing matches.
            titleList.forEachIndexed { i, s ->
                if (TextUtils.equals(tableTypeInfo?.flag, s)) {
                    currentIndex = i
                    return@forEachIndexed
                }
            }
            val adapter = SimpleAdapter(activity, R.layout.horai_simple_list_item_choice, R.id.checked_text, titleList)
            adapter.setUsedList(selectedList)
            adapter.setCurrentSelected(currentIndex)
            adapter.setOnItemClick(object : SimpleAdapter.OnItem {
                override fun click(pos: Int) {
                    if (pos >= 0 || pos < titleList.size) {
                        // A flag already used by another type is ignored: the view and
                        // tableTypeInfo keep their values, and the method returns before the
                        // dismiss below.
                        if (selectedList.contains(titleList[pos])) {
                            alertDialog = null
                            return
                        }
                        requireView().findViewById<TitleArrowCellView>(R.id.tagFlagView).setValue(titleList[pos])
                        tableTypeInfo?.apply {
                            this.flag = titleList[pos]
                        }
                        // Choosing 其他 shows an empty custom prefix field; any other choice hides
                        // that field and its note.
                        if (tableTypeInfo?.flag == "其他") {
                            showCustomFlag("")
                            tableTypeInfo?.customFlag = CommonConstants.FLAG_CUSTOM
                        } else {
                            requireView().findViewById<TitleRightEditCellView>(R.id.customTagFlagView).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.customTagNote).visibility = View.GONE
                        }
                    }
                    if (isFragmentAdded() && alertDialog != null) {
                        alertDialog!!.dismiss()
                    }
                    alertDialog = null
                }
            })
            // Item clicks are handled through the adapter's own listener, so null is passed here;
            // currentIndex only sets which row starts checked.
            builder.setSingleChoiceItems(adapter, currentIndex, null)
            builder.setOnDismissListener {
                alertDialog = null
            }
            val headView = SelectDialogHeaderView(activity)
            headView.setOnClick(View.OnClickListener {
                if (isFragmentAdded()) {
                    alertDialog?.dismiss()
                    alertDialog = null
                }
            })

            builder.setCustomTitle(headView)
            alertDialog = builder.show()
        }

    }

    /**
     * Shows the custom prefix field and its note, fills the field with flag, and applies the
     * read-only style when showOperate is false.
     */
    private fun showCustomFlag(flag: String) {
        requireView().findViewById<TitleRightEditCellView>(R.id.customTagFlagView).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.customTagNote).visibility = View.VISIBLE
        requireView().findViewById<TitleRightEditCellView>(R.id.customTagFlagView).setValue(flag)
        requireView().findViewById<TitleRightEditCellView>(R.id.customTagFlagView).setStyle(showOperate)
    }

    /**
     * Reads the values from the views rather than from tableTypeInfo, checks them, then saves
     * through saveAction.
     */
    private fun onSaveClick() {
        val tableName = requireView().findViewById<TitleRightEditCellView>(R.id.nameEditTextView).value
        val minPeople = if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.minEditText).text)) 0 else requireView().findViewById<EditText>(R.id.minEditText).text.toString().toInt()
        val maxPeople = if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.maxEditText).text)) 0 else requireView().findViewById<EditText>(R.id.maxEditText).text.toString().toInt()
        val flag = requireView().findViewById<TitleArrowCellView>(R.id.tagFlagView).value
        val customFlag = requireView().findViewById<TitleRightEditCellView>(R.id.customTagFlagView).value
        // An open switch maps to queueType 0, matching refreshView.
        val queueType = if (requireView().findViewById<TitleSwitchCellView>(R.id.onlineView).isOpen) 0 else 1
        var alertMsg = ""

        // This chain stops at the first failed check, but the period checks below run afterwards
        // and can overwrite alertMsg.
        if (tableName == "") {
            alertMsg = "桌型名称不可为空"
        } else if (!(minPeople > 0 && maxPeople < 100 && minPeople <= maxPeople)) {
            alertMsg = "请输入正确的就餐人数"
        } else if (flag == "") {
            alertMsg = "请选择桌型标志"
        } else if (flag == "其他" && TextUtils.isEmpty(customFlag)) {
            alertMsg = "请输入叫号前缀"
        } else if (flag == "其他" && customFlag == HoraiSoundPlayerEngine.APPEND_VOICE_END) {
            alertMsg = "不可输入Z"
        } else if (mType >= 20 && ((tableTypeInfo?.periodId ?: 0) == 0)) {
            alertMsg = "请选择取号市别";
        }

        // Runs only when a period is chosen, and compares against the custom tables of that
        // period, skipping this type itself.
        if ((tableTypeInfo?.periodId ?: 0) > 0) {
            val tableList: List<TableTypeInfo>? = TableDataService.getInstance().getCustomTableListByPeriod((tableTypeInfo?.periodId ?: 0))
            val tableTypeInfo = tableList?.find {
                if (it.type == this.tableTypeInfo?.type) {
                    return@find false
                }

                // A clash is a non-empty selected flag equal to another table's flag, or, for 其他,
                // the typed prefix equal to another table's flag. Inside this lambda,
                // this.tableTypeInfo names the field, because the local val of the same name hides
                // it.
                return@find (!TextUtils.isEmpty(flag) && it.flag == flag) || (flag == "其他" && it.flag == customFlag)
            }

            if (tableTypeInfo != null) {
                alertMsg = "当前桌型选择的叫号前缀与其他桌型重复，请重新选择"
            }

            // For each desk bound to this type, any other type in the same period that is also
            // bound to that desk sets the message. For example, a desk bound to types 21 and 24
            // blocks saving 24 when 21 is in the same period.
            val deskIdList = DeskDataService.instance.getTableBindDesk(mType)
            if (deskIdList != null && deskIdList.isNotEmpty()) {
                val tableIdList = tableList?.map {
                    it.type
                }
                deskIdList.forEach {
                    val bindingTableIds = DeskDataService.instance.getBindDeskForTable(it)?.filter { bind ->
                        return@filter bind != mType && tableIdList?.contains(bind) == true
                    }

                    if (!bindingTableIds.isNullOrEmpty()) {
                        alertMsg = "当前桌型绑定的桌台与其他桌型重复，请重新选择"
                    }
                }
            }
        }
        // Any message is shown as a toast and stops the save.
        if (!TextUtils.isEmpty(alertMsg)){
            activity?.let { activity -> shortToast(activity, alertMsg) }
            return
        }

        // Writes the form values into tableTypeInfo and saves it; it is invoked only as the third
        // callback passed to commonTableTypeCheck.
        val saveAction: () -> Unit = {
            tableTypeInfo?.apply {
                this.tableName = tableName
                this.minPeople = minPeople
                this.maxPeople = maxPeople
                this.queueType = queueType
                // Maps the tag row to the stored fields: 其他 stores the typed prefix with
                // FLAG_OTHER, 无 stores an empty flag with FLAG_NONE, and a letter is stored with
                // FLAG_CUSTOM.
                if (flag == "其他") {
                    this.flag = customFlag
                    this.customFlag = CommonConstants.FLAG_OTHER
                } else if (flag == "无") {
                    this.customFlag = CommonConstants.FLAG_NONE
                    this.flag = ""
                } else {
                    this.flag = flag
                    this.customFlag = CommonConstants.FLAG_CUSTOM
                }
                // Custom types are sent to the server with status 1. The local cache is updated
                // and the screen closed only after a 2000 status code; any other response, or a
                // failure, leaves the screen open with a toast.
                if (mType >= 20) {
                    this.status = 1
                    TableDataService.getInstance().updateCustomTable(this, object : ModelRequestHandler<OQWResponse>() {
                        override fun onRequestFailed(request: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                            activity?.let { activity ->
                                shortToast(activity, "保存失败，请重试")
                            }
                        }

                        override fun onRequestFinish(request: MApiRequest<OQWResponse>?, response: OQWResponse?) {
                            if (response != null && response.statusCode == 2000) {
                                activity?.let { activity ->
                                    shortToast(activity, "保存成功")
                                }
                                // Here tableTypeInfo is the fragment field, the same object that
                                // was just sent.
                                TableDataService.getInstance().updateCustomTable(tableTypeInfo)
                                finish()
                            } else {
                                activity?.let { activity ->
                                    shortToast(activity, "保存失败，${response?.errorDescription ?: "网络错误"}")
                                }
                            }
                        }
                    })
                } else {
                    // Types below 20 are saved locally with no request, then updateTableType runs
                    // before the screen closes.
                    TableDataService.getInstance().updateTable(this)
                    TableDataService.getInstance().updateTableType()
                    finish()
                }
            }



        }

        commonTableTypeCheck({}, {}, { saveAction() }, context!!)
    }
}
