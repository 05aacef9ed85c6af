/*
 * Shows the locally stored table types in a vertical list and lets the user switch each one
 * between status 0 and 1. Rows are loaded from the DAO once, when the view is created. An edit
 * click is forwarded over EventBus. A check toggle rereads the row by its type, saves the flipped
 * status and, unless free-logged, calls updateTableType, keeping the returned request so onDestroy
 * can abort it. Save-success events are received only between onStart and onStop, and then redraw
 * the list.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.horai.R
import com.dianping.horai.adapter.TableTypeAdapter
import com.dianping.horai.constants.EventData
import com.dianping.horai.constants.EventManager
import com.dianping.horai.mapimodel.OQWResponse
import com.dianping.horai.model.TableTypeInfo
import com.dianping.horai.model.TableTypeInfoDao
import com.dianping.horai.utils.commonTableTypeCheck
import com.dianping.horai.utils.FreeLoginManager
import com.dianping.horai.utils.tableTypeInfoDao
import com.dianping.horai.utils.updateTableType
import com.dianping.horaibase.utils.mapiService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class TableTypeListHDFragment : Fragment() {
    lateinit var adapter: TableTypeAdapter
    /**
     * Snapshot from the DAO handed to the adapter; it is not reloaded when a save-success event
     * arrives.
     */
    var tableTypeInfoList: List<TableTypeInfo> = ArrayList()
    private var mRequest: MApiRequest<OQWResponse>? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_table_type_list, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData must run first because initView builds the adapter from tableTypeInfoList;
        // reversed, the adapter would get the empty initial list.
        initData()
        initView()
    }

    private fun initView() {
        view.findViewById<RecyclerView>(R.id.tableTypeListRecycler).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = TableTypeAdapter(tableTypeInfoList, context)
        adapter.setItemClickListener(object : TableTypeAdapter.OnItemClickListener {
            override fun onClick(action: String, data: Any) {
                if (action == "editTable") {
                    EventBus.getDefault().post(EventData(EventManager.TABLET_TYPE_REFRESH, data as TableTypeInfo))
                }
            }

            override fun onCheck(action: String, data: TableTypeInfo, handler: (status: Int) -> Unit) {
                if (action == "selectTable") {
                    val tableTypeInfoList = tableTypeInfoDao().queryBuilder().where(TableTypeInfoDao.Properties.Type.eq(data.type)).list()
                    // Expects at least one stored row with this type and uses the first match.
                    val tableTypeInfo = tableTypeInfoList[0]
                    val status = tableTypeInfo.status
                    // toggles the status between 0 and 1
                    val nextStatus = Math.abs(status - 1)

                    // Local helper shared by both save paths so each writes the same nextStatus,
                    // updating the DAO before any remote update is started.
                    fun saveTable(){
                        tableTypeInfo.status = nextStatus
                        tableTypeInfoDao().update(tableTypeInfo)
                        if (!FreeLoginManager.isFreeLogged()) {
                            mRequest = updateTableType()
                        }
                    }

                    // The third callback saves and reports nextStatus; the minimum-one rule below
                    // runs only when this check returns true.
                    if(commonTableTypeCheck({},{},{
                            saveTable()
                            handler(nextStatus)
                        },context)) {
                        val typeList = tableTypeInfoDao().loadAll()

                        val checkedIds = typeList.filter {
                            it.status == 1
                        }
                        // Counts from a fresh loadAll that includes this row, e.g. unchecking the
                        // only row with status 1 shows the toast and keeps it at 1, while with two
                        // checked rows it saves 0.
                        if (status == 1 && checkedIds.size <= 1) {
                            shortToast(activity, "请至少选择一个桌型")
                        } else {
                            saveTable()
                            handler(nextStatus)
                        }
                    }
                }
            }
        })
        view.findViewById<RecyclerView>(R.id.tableTypeListRecycler).adapter = adapter
    }

    private fun initData() {
        tableTypeInfoList = tableTypeInfoDao().loadAll()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so events arrive only while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: Any) {
        // Matches only when the posted event equals this constant, so EventData objects like the
        // one posted on edit are ignored.
        if (event == EventManager.TABLET_TABLE_TYPE_SAVE_SUCCESS) {
            adapter.notifyDataSetChanged()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Only the most recent update request is held, so only that one is aborted.
        mRequest?.let { mapiService().abort(it,null,true) }
    }
}
