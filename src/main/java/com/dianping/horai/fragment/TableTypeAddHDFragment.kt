/*
 * Edits an existing table type. A refresh event carrying a type loads the matching TableTypeInfo
 * from the local DAO into the name, minimum and maximum fields. A later save event validates those
 * fields, writes them back to the same record and posts a save-success event. Both events arrive
 * through the default EventBus, which this fragment listens to only between onStart and onStop. On
 * save a server update request is started unless FreeLoginManager reports a free login, and it is
 * kept so onDestroy can abort it.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.horai.R
import com.dianping.horai.constants.EventData
import com.dianping.horai.constants.EventManager
import com.dianping.horai.mapimodel.OQWResponse
import com.dianping.horai.model.TableTypeInfo
import com.dianping.horai.model.TableTypeInfoDao
import com.dianping.horai.utils.FreeLoginManager
import com.dianping.horai.utils.commonTableTypeCheck
import com.dianping.horai.utils.tableTypeInfoDao
import com.dianping.horai.utils.updateTableType
import com.dianping.horaibase.utils.mapiService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TableTypeAddHDFragment : Fragment() {
    companion object {
        var TABLE_TYPE_KEY = "table_type_key"
    }

    private var mRequest: MApiRequest<OQWResponse>? = null


    /**
     * Only assigned by a TABLET_TYPE_REFRESH event; a save event arriving before one reads an
     * uninitialized lateinit and throws.
     */
    lateinit var tableTypeInfo: TableTypeInfo

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_table_type_add_hd, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }

    @Subscribe
    fun onEvent(event: String) {
        if (event == EventManager.TABLET_TABLE_TYPE_SAVE) {
            val tableName = view.findViewById<EditText>(R.id.nameEditText).text.toString()
            val minStr = view.findViewById<EditText>(R.id.minEditText).text
            // An empty field becomes 0, which then fails the range check below instead of reaching
            // toInt.
            val minPeople = if (TextUtils.isEmpty(minStr)) 0 else view.findViewById<EditText>(R.id.minEditText).text.toString().toInt()
            val maxStr = view.findViewById<EditText>(R.id.maxEditText).text
            val maxPeople = if (TextUtils.isEmpty(maxStr)) 0 else view.findViewById<EditText>(R.id.maxEditText).text.toString().toInt()
            val errMsg = when {
                tableName == "" -> "桌型名称不为空"
                // Passes only when 1 ≤ min ≤ max ≤ 99. For example, min 2 with max 4 passes, min 5
                // with max 3 fails, and an empty min (0) fails.
                minPeople <= 0 || maxPeople >= 100 || minPeople > maxPeople -> "请输入正确的就餐人数"
                else -> ""
            }
            if (!TextUtils.isEmpty(errMsg)) {
                activity.shortToast(errMsg)
                return
            }
            //编辑逻辑
            fun saveAction() {
                tableTypeInfo.tableName = tableName
                tableTypeInfo.minPeople = minPeople
                tableTypeInfo.maxPeople = maxPeople
                // The fields are copied onto the loaded record first, so update writes the edited
                // values to the row the refresh loaded.
                tableTypeInfoDao().update(tableTypeInfo)
                if (!FreeLoginManager.isFreeLogged) {
                    mRequest = updateTableType()
                }
                // Posted whether or not a server request was started.
                EventBus.getDefault().post(EventManager.TABLET_TABLE_TYPE_SAVE_SUCCESS)
            }
            // saveAction runs at once when commonTableTypeCheck returns true; it is also handed to
            // that function as its third callback.
            if (commonTableTypeCheck({}, {}, { saveAction() }, context)) {
                saveAction()
            }
        }
    }

    @Subscribe
    fun onEvent(event: EventData) {
        when (event.name) {
            EventManager.TABLET_TYPE_REFRESH -> {
                val mType = event.obj.type
                //根据桌型ID 查询到对应的桌型信息
                tableTypeInfo = tableTypeInfoDao().queryBuilder().where(TableTypeInfoDao.Properties.Type.eq(mType)).list()[0]
                view.findViewById<EditText>(R.id.nameEditText).setText(tableTypeInfo.tableName)
                view.findViewById<EditText>(R.id.nameEditText).setSelection(view.findViewById<EditText>(R.id.nameEditText).text.toString().trim().length)
                // Concatenating with "" makes a String, so the CharSequence setText is chosen
                // instead of the Int overload, which would treat the count as a resource id.
                view.findViewById<EditText>(R.id.minEditText).setText("" + tableTypeInfo.minPeople)
                view.findViewById<EditText>(R.id.maxEditText).setText("" + tableTypeInfo.maxPeople)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Aborts the update request kept by saveAction, if one was started.
        mRequest?.let { mapiService().abort(it, null, true) }
    }
}
