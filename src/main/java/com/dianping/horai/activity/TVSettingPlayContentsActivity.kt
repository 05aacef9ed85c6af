/*
 * Shows the media list of one TV connection, picked by the "address" extra, and lets the user drag
 * items into a new order or delete them to a recycle list. onCreate registers with EventBus and
 * resolves the TVConnectInfo. Each onResume reloads the sorted list behind a progress dialog and
 * switches between the empty view and the list. refreshAdapter builds the adapter, listener and
 * drag helper once, then only swaps data. Deletes and moves update tvConnectInfo and push changes
 * through TVConnectManager, an "event_tv_medias" event reloads the list, and onDestroy
 * unregisters.
 */
package com.dianping.horai.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.widget.TextView
import com.dianping.horai.adapter.ItemDragCallback
import com.dianping.horai.adapter.TVSettingContentsAdapter
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.constants.TVData
import com.dianping.horai.base.model.MediaInfo
import com.dianping.horai.base.utils.getUriScheme
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.common.R
import com.dianping.horai.common.getSortedAllList
import com.dianping.horai.common.getSortedAllListSyncCache
import com.dianping.horai.common.recoverOrder
import com.dianping.horai.old.TVConnectInfo
import com.dianping.horai.old.tvconnect.TVConnectManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Collections

class TVSettingPlayContentsActivity : BaseHoraiActivity()   {

    /**
     * Looked up from TVConnectManager by address in onCreate; when it is null, refreshAdapter and
     * the delete and move handlers close the screen.
     */
    var tvConnectInfo: TVConnectInfo? = null
    var adapter: TVSettingContentsAdapter? = null
    /**
     * Given to the adapter when it is first built; onResume clears and refills this same list
     * rather than replacing it.
     */
    var allMedia: MutableList<MediaInfo> = mutableListOf();
    /**
     * Falls back to an empty string if reading the extra throws; it is also forwarded to the
     * recycle-bin screen.
     */
    private var address: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_content_setting_layout)

        // Registered before any data loads so onEvent receives reload events for the whole
        // lifetime; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        
        address = try {
            intent.getStringExtra("address")
        } catch (e: Exception) {
            ""
        }
        tvConnectInfo = TVConnectManager.getInstance().getTV(address)
        var netList = tvConnectInfo?.netMediaList ?: listOf()
        initView();
    }



    private fun initView() {

        val notEmptyView: TextView = findViewById(R.id.notEmptyView)
        val tvContentsRecyclerView: RecyclerView = findViewById(R.id.tvContentsRecyclerView)
        // Both list views start hidden until the onResume callback decides which one to show.
        notEmptyView.visibility = View.GONE
        tvContentsRecyclerView.visibility = View.GONE

        initOperateBar("电视连接与播放设置")
        var actionBar = supportActionBar;
        // The buttons are wired only when initOperateBar left a custom view on the action bar; the
        // saveBtn slot is relabelled and opens the recycle bin.
        if (actionBar != null && actionBar.customView != null) {
            val cancelBtnView: TextView? = findViewById(R.id.saveBtn)
            if (cancelBtnView != null) cancelBtnView.setVisibility(View.VISIBLE)
            val saveBtnView: TextView? = findViewById(R.id.saveBtn)
            saveBtnView?.text = "回收站"
            val returnView: TextView? = findViewById(R.id.cancelBtn)
            returnView?.text = "返回"

            val deletedView: TextView? = findViewById(R.id.saveBtn)
            deletedView?.setOnClickListener(object:  View.OnClickListener{
                override fun onClick(v: View?) {
                    // Builds a deep link from the app's scheme plus a path, and passes the address
                    // on so the recycle screen targets the same TV.
                    val uri = Uri.parse(getUriScheme() + "tvsettingdeletecontents")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.putExtra("address", address)
                    startActivity(intent)
                }
            })
        }
    }

    /**
     * Runs on every resume, so returning from the recycle-bin screen reloads the list.
     */
    override fun onResume() {
        super.onResume()
        showProgressDialog("数据同步中...")
        getSortedAllListSyncCache(tvConnectInfo, object : ValueCallback<MutableList<MediaInfo>> {
            override fun onReceiveValue(value: MutableList<MediaInfo>?) {
                dismissProgressDialog()
                // A null list and an empty list both take the empty branch, which leaves allMedia
                // and the adapter untouched.
                if (value != null && !value.isEmpty()) {
                    var emptyView: TextView = findViewById(R.id.emptyView)
                    emptyView.visibility = View.GONE
                    var tvContentsRecyclerView: RecyclerView = findViewById(R.id.tvContentsRecyclerView)
                    tvContentsRecyclerView.visibility = View.VISIBLE
                    val notEmptyView: TextView = findViewById(R.id.notEmptyView)
                    notEmptyView.visibility = View.VISIBLE
                    allMedia.clear()
                    allMedia.addAll(value)
                    refreshAdapter()
                } else {
                    var emptyView: TextView = findViewById(R.id.emptyView)
                    emptyView.visibility = View.VISIBLE
                    var tvContentsRecyclerView: RecyclerView = findViewById(R.id.tvContentsRecyclerView)
                    tvContentsRecyclerView.visibility = View.GONE
                    val notEmptyView: TextView = findViewById(R.id.notEmptyView)
                    notEmptyView.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Needs a TV connection or the activity finishes; otherwise restoreConfig runs before every
     * refresh.
     */
    private fun refreshAdapter() {
        if (tvConnectInfo == null) {
            finish()
            return
        } else {
            tvConnectInfo?.restoreConfig()
        }
        // The first call creates the adapter, its listener and the ItemTouchHelper; later calls
        // only reset the data, so the drag helper is attached once.
        if (adapter == null) {
            //未初始化
            adapter = TVSettingContentsAdapter(allMedia)
            adapter?.setItemClickListerner(object : TVSettingContentsAdapter.ItemClickListerner {
                override fun onItemClick(position: Int, mediaInfo: MediaInfo?) {
                }

                override fun onDelete(pos: Int, mediaInfo: MediaInfo?) {
                    val commonDialg = CommonDialog("", "删除后，可至“回收站“或美团排队TV“资源管理或U盘”里重新添加该文件", this@TVSettingPlayContentsActivity)
                    commonDialg.setCancelButton("取消") {
                        commonDialg.dismiss()
                    }
                    commonDialg.setConfirmButton("确定") {
                        // With a null mediaInfo the confirm button does nothing and the dialog
                        // stays open.
                        if (mediaInfo != null) {
                            if (tvConnectInfo == null) {
                                commonDialg.dismiss()
                                finish()
                                return@setConfirmButton
                            }
                            // With a disconnected TV the dialog closes and the screen exits before
                            // any list is changed.
                            if (tvConnectInfo != null && !tvConnectInfo!!.isConnected()) {
                                commonDialg.dismiss()
                                finish()
                                return@setConfirmButton
                            }

                            // Marks the item deleted and removes it from the local list and both
                            // lists on the TV connection before redrawing.
                            mediaInfo.state = 1
                            allMedia.remove(mediaInfo)
                            tvConnectInfo?.tvMedias?.mediaInfos?.remove(mediaInfo)
                            tvConnectInfo?.netMediaList?.remove(mediaInfo)
                            adapter?.setSortedList(allMedia)
                            adapter?.notifyDataSetChanged()
                            // Seeds an empty stored deleted list when none loads, then reads it
                            // back below.
                            if (tvConnectInfo?.loadDeletedMediaList() == null) {
                                tvConnectInfo?.saveDeletedMediaList(java.util.ArrayList());
                            }
                            var deletedMedias = tvConnectInfo!!.loadDeletedMediaList()
                            // Deduplicates by displayName: if the stored list already holds an
                            // item named "a.mp4", deleting another "a.mp4" stores nothing new;
                            // items with an empty name are never stored.
                            var isContain = false
                            deletedMedias?.forEach {
                                if (it.displayName == mediaInfo.displayName) {
                                    isContain = true
                                }
                            }
                            if (!isContain && !TextUtils.isEmpty(mediaInfo.displayName)) {
                                deletedMedias!!.add(mediaInfo)
                                tvConnectInfo!!.saveDeletedMediaList(deletedMedias as MutableList<MediaInfo>)
                            }
                            // Sends the whole list with true, then the deleted item alone with
                            // code 3, then posts "event_tv_medias_del".
                            TVConnectManager.getInstance().sendAllMeidaInfo(tvConnectInfo, true)
                            TVConnectManager.getInstance().sendMediaInfos2TV(tvConnectInfo, 3, Collections.singletonList(mediaInfo))
                            EventBus.getDefault().post(TVData("event_tv_medias_del", "", "", false))

                            commonDialg.dismiss()
                        }
                    }
                    commonDialg.show()
                }

                override fun clearView() {
                    // Sends the whole list with the false flag, unlike the delete path, which
                    // passes true.
                    TVConnectManager.getInstance().sendAllMeidaInfo(tvConnectInfo, false)
                }

                // Swaps the order values of the two positions: moving 2 to 3 sets list[2].order =
                // 3 and list[3].order = 2, then recoverOrder applies the list to tvConnectInfo.
                override fun itemMove(fromPosition: Int, toPosition: Int, mSortedList: List<MediaInfo>?) {
                    adapter?.notifyItemMoved(fromPosition, toPosition)
                    mSortedList?.let { list ->
                        list.get(fromPosition).order = toPosition
                        list.get(toPosition).order = fromPosition
                        if (tvConnectInfo == null) {
                            finish()
                            // This return exits itemMove itself, because let is inline, so
                            // recoverOrder is skipped.
                            return
                        }
                        recoverOrder(tvConnectInfo!!, list as MutableList<MediaInfo>, true)
                    }
                }
            })
            var tvContentsRecyclerView: RecyclerView = findViewById(R.id.tvContentsRecyclerView)
            tvContentsRecyclerView.adapter = adapter
            //拖拽
            val callback = ItemDragCallback(adapter)
            val helper = ItemTouchHelper(callback)
            helper.attachToRecyclerView(findViewById(R.id.tvContentsRecyclerView))
        } else {
            adapter?.setSortedList(allMedia)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Delivered on the main thread so the adapter is touched only on the UI thread; every other
     * event object is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(obj: Any) {
        if (obj is TVData && obj.code == "event_tv_medias") {
            // Uses getSortedAllList, not the cached variant, and gives the result straight to the
            // adapter without updating allMedia.
            getSortedAllList(tvConnectInfo, object : ValueCallback<MutableList<MediaInfo>> {
                override fun onReceiveValue(value: MutableList<MediaInfo>?) {
                    adapter?.setSortedList(value)
                    adapter?.notifyDataSetChanged()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A failed unregister is only logged, so it cannot stop the activity from being destroyed.
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fixed page identifier for this screen.
     */
    override fun pageName(): String {
        return "tv_content_setting"
    }
}
