/*
 * Lists the media stored as deleted for one TV connection and lets the user restore an item by
 * tapping it. Each onResume clears the shown list and reloads the deleted list on a background
 * executor. Back on the UI thread, it points the adapter at the new list and switches between the
 * list and the empty view. A tap removes the row and drops the item from the stored deleted list.
 * It then appends the item, with state 0, to the connection's network and TV media lists and sends
 * it to the TV.
 */
package com.dianping.horai.activity

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.ValueCallback
import android.widget.TextView
import com.dianping.horai.adapter.TVSettingContentsAdapter
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.model.MediaInfo
import com.dianping.horai.common.R
import com.dianping.horai.old.TVConnectInfo
import com.dianping.horai.old.tvconnect.TVConnectManager
import com.sankuai.android.jarvis.Jarvis
import java.util.Collections

class TVSettingDeletedContentsActivity : BaseHoraiActivity() {
    var adapter: TVSettingContentsAdapter? = null
    var tvConnectInfo: TVConnectInfo? = null
    /**
     * loadDeletedList replaces this list with a new object rather than filling it, so the adapter
     * has to be pointed at it again after each load. checkEmpty reads it to decide which view to
     * show.
     */
    var allMedia = mutableListOf<MediaInfo>()
    private var address = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_deleted_content_setting_layout)
        address = intent.getStringExtra("address")
        // The address extra is the lookup key; a failed lookup leaves tvConnectInfo null, and
        // refresh then closes the screen.
        tvConnectInfo = TVConnectManager.getInstance().getTV(address)
        initView()
    }

    private fun initView() {
        initActionBar("回收已删除的视频")
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        allMedia.clear()
        // This runs on every resume, so a connection missing here ends the screen before
        // restoreConfig and the load.
        if (tvConnectInfo == null) {
            finish()
            return
        }
        tvConnectInfo?.restoreConfig()
        // The callback ignores its argument and reads allMedia, which loadDeletedList assigns
        // before posting back.
        loadDeletedList(ValueCallback { mediaInfos ->
            checkEmpty()
            notifyAdapter()
        })

    }

    private fun notifyAdapter() {
        // The first call builds the adapter and binds it to the RecyclerView. Later calls only set
        // sortedList again, because allMedia now refers to the newly loaded list.
        if (adapter == null) {
            adapter = TVSettingContentsAdapter(false, allMedia)
            adapter?.itemClickListerner = object : TVSettingContentsAdapter.ItemClickListerner {
                override fun onDelete(pos: Int, mediaInfo: MediaInfo?) {

                }

                override fun onItemClick(position: Int, mediaInfo: MediaInfo?) {
                    mediaInfo?.let { info ->
                        adapter!!.sortedList.removeAt(position)
                        if (tvConnectInfo == null) {
                            finish()
                            return
                        }
                        if (tvConnectInfo?.loadDeletedMediaList() != null) {
                            // The presence test matches on displayName only, while remove below
                            // relies on MediaInfo equality.
                            var contains = false
                            tvConnectInfo?.loadDeletedMediaList()?.let { list ->
                                for (mi in list) {
                                    if (mi.displayName == info.displayName) {
                                        contains = true
                                        break
                                    }
                                }
                            }
                            if (contains) {
                                val deletedList = tvConnectInfo?.loadDeletedMediaList()!!
                                deletedList.remove(info)
                                tvConnectInfo!!.saveDeletedMediaList(deletedList)
                            }
                        }
                        // The same MediaInfo object goes into both lists, and a null list is
                        // skipped.
                        updateOriginList(tvConnectInfo?.netMediaList, info)
                        updateOriginList(tvConnectInfo?.tvMedias?.mediaInfos, info)

                        // Only the restored item is sent, wrapped in a one-element list.
                        TVConnectManager.getInstance().sendMediaInfos2TV(tvConnectInfo, 4, Collections.singletonList(info))
                        adapter?.notifyDataSetChanged()
                        checkEmpty()
                    }
                }

                override fun itemMove(fromPosition: Int, toPosition: Int, mSortedList: MutableList<MediaInfo>?) {

                }

                override fun clearView() {

                }
            }
            val recyclerView = findViewById<RecyclerView>(R.id.tvContentsRecyclerView)
            recyclerView.adapter = adapter
        } else {
            adapter?.sortedList = allMedia
            adapter?.notifyDataSetChanged()
        }
    }

    private fun loadDeletedList(callback: ValueCallback<MutableList<MediaInfo>>) {
        // The deleted list is read on the executor and the callback is posted with runOnUiThread,
        // so the view updates happen on the UI thread. A null result becomes an empty list, which
        // makes checkEmpty show the empty view.
        Jarvis.obtainExecutor().execute {
            allMedia = tvConnectInfo?.loadDeletedMediaList() ?: mutableListOf()
            runOnUiThread {
                callback.onReceiveValue(allMedia)
            }
        }
    }

    private fun updateOriginList(mediaInfos: MutableList<MediaInfo>?, mediaInfo: MediaInfo) {
        // The state is set on the shared object, so it changes in every list that holds this item.
        mediaInfo.state = 0
        mediaInfos?.add(mediaInfo)
    }

    private fun checkEmpty() {
        if (allMedia.isEmpty()) {
            findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.tvContentsRecyclerView).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.emptyView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.tvContentsRecyclerView).visibility = View.VISIBLE
        }
    }

    override fun pageName(): String {
        return "tv_delete_content"
    }
}
