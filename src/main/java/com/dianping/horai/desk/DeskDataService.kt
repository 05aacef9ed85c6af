/*
 * Keeps an in-memory picture of a shop's desks, their mappings to queue table types, and which
 * mapped desks are free, and tells registered listeners when that free picture changes. Data
 * arrives three ways: a full fetch of desks plus mappings on start and when the network returns, a
 * status-only fetch on every second sync beat, and push code 10 for one desk. Each path recomputes
 * on the single background thread, then hops to the main thread, where listeners are notified only
 * if the free map really changed. Mapping edits go through a copy: createCacheMapInfo, bindTable,
 * updateDeskMapInfo, then updateBindTableInfo.
 */
package com.dianping.horai.desk

import android.net.Uri
import android.text.TextUtils

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.AppLifeManager
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.INetworkLife
import com.dianping.horai.base.manager.SingleBackService
import com.dianping.horai.base.manager.sync.OnSyncListener
import com.dianping.horai.base.manager.sync.SyncLooperManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OQWShopTableInfo
import com.dianping.horai.base.mapimodel.OQWShopTableInfoResponse
import com.dianping.horai.base.mapimodel.OQWShopTableStatusResponse
import com.dianping.horai.base.mapimodel.QueueTableMappingInfo
import com.dianping.horai.base.service.push.OnPushListener
import com.dianping.horai.base.service.push.SharkPushManager
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.myGson
import com.dianping.model.SimpleMsg

import org.json.JSONArray
import org.json.JSONObject

import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers

/**
 * The init block registers with the push, sync and network managers, so each construction adds
 * another set of registrations; callers go through instance.
 */
class DeskDataService : OnSyncListener, INetworkLife {
    companion object {
        /**
         * Synchronized lazy creation, so the first access from any thread builds the one shared
         * object.
         */
        val instance: DeskDataService by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DeskDataService()
        }
    }

    /**
     * Kept so onDestroy can abort the info fetch started by onStart.
     */
    private var getDeskInfoRequest: MApiRequest<*>? = null
    private var getDeskRequest: MApiRequest<*>? = null
    /**
     * Counts sync beats so that the status fetch runs only on every second one.
     */
    private var repeatCount = 0

    // Push code 10 carries a single table's status change
    private val onPushListener = object : OnPushListener {
        override fun onReceive(array: JSONArray?, data: JSONObject?, time: Long) {
            data?.let {
                try {
                    // A missing pushCode becomes -1, so the message is ignored.
                    val code = if (it.has("pushCode")) {
                        it.getInt("pushCode")
                    } else {
                        -1
                    }
                    if (code == 10) {
                        val tableId = if (it.has("tableId")) {
                            it.getString("tableId")
                        } else {
                            ""
                        }
                        val status = if (it.has("status")) {
                            it.getInt("status")
                        } else {
                            // A missing status defaults to 1, which updateTableFreeInfo treats as
                            // free.
                            1
                        }
                        updateTableStatus(tableId, status)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    init {
        SharkPushManager.instance.addPushListener(10, onPushListener)
        SyncLooperManager.instance.addSyncListener(DeskDataService::class.java.simpleName, this)
        AppLifeManager.getInstance().registerNetwork(this)
    }


    /**
     * The returned requests are not stored, so these two fetches cannot be aborted in onDestroy.
     */
    override fun onNetworkChange(isNetworkAvailable: Boolean) {
        if (isNetworkAvailable) {
            getDeskInfo()
            getDeskStatus()
        }
    }

    override fun onStart() {
        getDeskInfoRequest = getDeskInfo()
    }

    override fun beatSyncOnce() {
        // The counter only advances while logged in, because && short-circuits. Trace: the first
        // beat makes it 1, which is not above 1; the second makes it 2, so the status is fetched
        // and the counter resets to 0.
        if (HoraiAccountManager.getInstance().isRmsLogin && ++repeatCount > 1) {
            getDeskStatus()
            repeatCount = 0
        }
    }

    /**
     * Cached state is cleared before the pending requests are aborted.
     */
    override fun onDestroy() {
        release()
        var mapiService = HoraiServiceManager.mapiService()
        if (getDeskInfoRequest != null && mapiService != null) {
            mapiService.abort(getDeskInfoRequest, null, true)
        }
        if (getDeskRequest != null && mapiService != null) {
            mapiService.abort(getDeskRequest, null, true)
        }
    }

    /**
     * Replaced wholesale on the background thread by update, so main-thread readers see either the
     * old list or the new one.
     */
    private var shopDeskTableList: MutableList<OQWShopTableInfo> = mutableListOf()
    private var tableMappingInfo: MutableList<QueueTableMappingInfo> = mutableListOf()
    /**
     * Getter and setter are synchronized; the background thread builds a new map and then swaps it in.
     */
    @get:Synchronized
    @set:Synchronized
    var tableFreeInfo: HashMap<Int, MutableList<OQWShopTableInfo>> = hashMapOf()

    /**
     * Edit buffer for mappings; bindTable and getTableStatus work on this, not on
     * tableMappingInfo.
     */
    var cacheMappingInfoList: MutableList<QueueTableMappingInfo> = mutableListOf()
    /**
     * Desks with no mapping at all, rebuilt by updateUnMapShopTableInfo.
     */
    var unMapShopDeskTableList: MutableList<OQWShopTableInfo> = mutableListOf()
    /**
     * Desks whose mapping filterMapTypeInfo dropped because the seat count falls outside the
     * type's people range.
     */
    var modifyMapShopDeskTableList: MutableList<OQWShopTableInfo> = mutableListOf()
    /**
     * JSON of the previous free map, compared against the new one to decide whether listeners hear
     * about it.
     */
    private var cacheFreeTableInfo: String = ""

    /**
     * Status-only refresh: desks are replaced, but the mappings and the derived lists stay as they
     * were.
     */
    fun update(shopTableInfoList: Array<OQWShopTableInfo>?) {
        Observable.create<Boolean> {
            shopDeskTableList = shopTableInfoList?.toMutableList() ?: mutableListOf()
            it.onNext(updateTableFreeInfo())
        }.subscribeOn(SingleBackService.singleThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Boolean> {
            override fun onCompleted() {}
            override fun onError(e: Throwable?) {}
            override fun onNext(t: Boolean?) {
                if (t == true) notifiyDeskStatusUpdate()
            }
        })
    }

    /**
     * The order matters: the unmapped list is built from the unfiltered mappings, so a desk whose
     * mapping is then dropped is not counted as unmapped but lands in modifyMapShopDeskTableList;
     * the free map is built last, from filtered mappings only.
     */
    fun update(shopTableInfoList: Array<OQWShopTableInfo>?, shopTableMappingList: Array<QueueTableMappingInfo>?) {
        Observable.create<Boolean> {
            shopDeskTableList = shopTableInfoList?.toMutableList() ?: mutableListOf()

            tableMappingInfo.clear()
            shopTableMappingList?.let { tableMappingInfo.addAll(it) }

            updateUnMapShopTableInfo()
            filterMapTypeInfo()
            it.onNext(updateTableFreeInfo())
        }.subscribeOn(SingleBackService.singleThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Boolean> {
            override fun onCompleted() {}
            override fun onError(e: Throwable?) {}
            override fun onNext(t: Boolean?) {
                if (t == true) notifiyDeskStatusUpdate()
            }
        })
    }

    fun getDeskInfoSize(): Int {
        return shopDeskTableList.size
    }

    /**
     * Returns the current list; later updates replace it with a new one.
     */
    fun getShopDeskInfo(): List<OQWShopTableInfo> {
        return shopDeskTableList
    }

    data class AreaInfo(val areaId: String, val areaName: String)

    /**
     * Keeps the first name seen for each areaId, in desk order.
     */
    fun getDeskAreaInfo(): List<AreaInfo> {
        val areaList = mutableListOf<AreaInfo>()
        shopDeskTableList.forEach {
            if (!areaList.any { area -> area.areaId == it.areaId }) areaList.add(AreaInfo(it.areaId, it.areaName))
        }
        return areaList
    }

    fun getDeskInfoByArea(areaId: String): MutableList<OQWShopTableInfo> {
        return shopDeskTableList.filter { it.areaId == areaId }.toMutableList()
    }

    /**
     * Overwrites any unsaved edits, so call it before a bindTable session starts.
     */
    fun createCacheMapInfo() {
        cacheMappingInfoList.clear()
        cacheMappingInfoList.addAll(tableMappingInfo)
    }

    /**
     * Unbinding removes only the first mapping for that desk and ignores tableType, so a desk
     * bound to two types needs two calls. Binding does not check for duplicates.
     */
    fun bindTable(deskInfo: OQWShopTableInfo, tableType: Int, bind: Boolean) {
        if (!bind) {
            var tableInfo = cacheMappingInfoList.find { it.tableId == deskInfo.tableId }
            if (tableInfo != null) cacheMappingInfoList.remove(tableInfo)
        } else {
            var info = QueueTableMappingInfo()
            info.tableType = tableType
            info.tableId = deskInfo.tableId
            info.tableName = deskInfo.tableName
            info.areaId = deskInfo.areaId
            cacheMappingInfoList.add(info)
        }
    }

    /**
     * Adopts the edited mappings locally; the seat filter and the free map are not rerun here.
     */
    fun updateBindTableInfo() {
        tableMappingInfo.clear()
        tableMappingInfo.addAll(cacheMappingInfoList)
        updateUnMapShopTableInfo()
    }

    private fun updateUnMapShopTableInfo() {
        unMapShopDeskTableList.clear()
        // A desk counts as unmapped when no mapping carries its tableId.
        unMapShopDeskTableList = shopDeskTableList.filter { shopInfo ->
            !tableMappingInfo.any { it.tableId == shopInfo.tableId }
        }.toMutableList()
    }

    // Mappings whose table type is unknown fall under a null key and are dropped
    private fun filterMapTypeInfo() {
        // The key is true when the desk's seats fall within the type's min..max people, and false
        // when they fall outside or the desk is missing, since a null seat count is never in a
        // range. Example: type range 2..4 and a desk with 6 seats gives false, so the mapping is
        // removed and the desk is listed as modified.
        var modifyMap = tableMappingInfo.groupBy {
            var tableTypeInfo = TableDataService.getInstance().getTableByType(it.tableType)
            tableTypeInfo?.let { tableDesk ->
                shopDeskTableList.find { desk -> desk.tableId == it.tableId }?.seats in tableDesk.minPeople..tableDesk.maxPeople
            }
        }
        tableMappingInfo.clear()
        modifyMap[true]?.let { tableMappingInfo.addAll(it) }

        modifyMapShopDeskTableList.clear()
        // A false mapping whose desk is not in the list is dropped without being listed.
        modifyMap[false]?.forEach {
            shopDeskTableList.find { find -> it.tableId == find.tableId }?.let { deskInfo -> modifyMapShopDeskTableList.add(deskInfo) }
        }
    }

    /**
     * Returns the requested type if the desk is bound to it; otherwise it returns the first bound
     * type whose table has the same periodId; otherwise -1. Example: a desk bound to [3, 5]
     * queried for type 4 with period 2 returns 5 if type 5's period is 2. It reads the edit
     * buffer, so unsaved bindings count.
     */
    fun getTableStatus(tableId: String, tableType: Int, periodId: Int): Int {
        var split = cacheMappingInfoList.filter { it.tableId == tableId }.map { it.tableType }
        if (split.isEmpty()) return -1
        if (split.contains(tableType)) {
            return tableType
        } else {
            for (type in split) {
                TableDataService.getInstance().getTableByType(type)?.let {
                    if (it.periodId == periodId) return type
                }
            }
            return -1
        }
    }

    fun getTableBindCount(tableType: Int): Int {
        return tableMappingInfo.filter { it.tableType == tableType }.size
    }

    /**
     * Declared nullable but always returns a list, possibly empty.
     */
    fun getTableBindDesk(tableType: Int): List<String>? {
        return tableMappingInfo.filter { it.tableType == tableType }.map { it.tableId }
    }

    fun getBindDeskForTable(tableId: String): List<Int>? {
        return tableMappingInfo.filter { it.tableId == tableId }.map { it.tableType }
    }

    /**
     * The snapshot is taken before the rebuild so that the old and new maps can be compared. Only
     * desks with status 1 are counted, and a desk mapped to two types goes into both lists.
     * Example: free desk A mapped to types 2 and 3 gives {2:[A], 3:[A]}.
     */
    private fun updateTableFreeInfo(): Boolean {
        cacheFreeTableInfo = myGson().toJson(tableFreeInfo)
        val freeInfo = hashMapOf<Int, MutableList<OQWShopTableInfo>>()
        shopDeskTableList.filter { it.status == 1 }.forEach {
            tableMappingInfo.filter { mappingInfo -> it.tableId == mappingInfo.tableId }.forEach { mappingInfo ->
                if (freeInfo[mappingInfo.tableType] == null) freeInfo[mappingInfo.tableType] = mutableListOf()
                freeInfo[mappingInfo.tableType]?.add(it)
            }
        }
        // Swapped in through the synchronized setter rather than mutated in place.
        tableFreeInfo = freeInfo
        // The comparison is by serialized content, so a rebuild that gives the same map reports no
        // change.
        return cacheFreeTableInfo != myGson().toJson(freeInfo)
    }

    /**
     * The status is written into the shared desk object in place; an id not in the current list
     * emits nothing, so listeners are not called.
     */
    fun updateTableStatus(deskId: String, status: Int) {
        Observable.create<Boolean> {
            if (TextUtils.isEmpty(deskId)) it.onCompleted()
            var deskInfo = shopDeskTableList.find { it.tableId == deskId }
            deskInfo?.let { tableInfo ->
                tableInfo.status = status
                it.onNext(updateTableFreeInfo())
            }
        }.subscribeOn(SingleBackService.singleThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Boolean> {
            override fun onCompleted() {}
            override fun onError(e: Throwable?) {}
            override fun onNext(t: Boolean?) {
                if (t == true) notifiyDeskStatusUpdate()
            }
        })
    }

    /**
     * Not synchronized; it is read during notification on the main thread.
     */
    private var listenerList: ArrayList<OnDeskUpdate> = ArrayList()

    /**
     * Null is ignored, but adding the same listener twice means it is called twice.
     */
    fun setOnDeskUpdate(onQueueUpdate: OnDeskUpdate?) {
        onQueueUpdate?.let {
            listenerList.add(it)
        }
    }

    fun removeDeskStatusUpdate(onDeskUpdate: OnDeskUpdate) {
        if (listenerList.size > 0) listenerList.remove(onDeskUpdate)
    }

    fun notifiyDeskStatusUpdate() {
        for (update in listenerList) {
            update.onStatusUpdate()
        }
    }

    private fun release() {
        shopDeskTableList.clear()
        tableMappingInfo.clear()
        tableFreeInfo.clear()
        cacheMappingInfoList.clear()
        unMapShopDeskTableList.clear()
        modifyMapShopDeskTableList.clear()
        cacheFreeTableInfo = ""
    }

    /**
     * Returns null without sending anything when not logged in or when there is no shop id; on
     * success the result feeds the full update path.
     */
    fun getDeskInfo(): MApiRequest<*>? {
        if (!HoraiAccountManager.getInstance().isRmsLogin) return null
        if (getShopId() == 0) return null
        val builder = Uri.parse("http://api.example/mapi/queue/getshoptableinfo.oqw").buildUpon()
        builder.appendQueryParameter("thirdParty", "10")
        val url = builder.build().toString()
        val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWShopTableInfoResponse.DECODER)
        var mapiService = HoraiServiceManager.mapiService()
        mapiService?.exec(request, object : ModelRequestHandler<OQWShopTableInfoResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWShopTableInfoResponse>?, error: SimpleMsg?) {
            }

            override fun onRequestFinish(req: MApiRequest<OQWShopTableInfoResponse>?, result: OQWShopTableInfoResponse?) {
                result?.let {
                    // Only status code 2000 updates state; failures and other codes leave the
                    // current data untouched.
                    if (it.statusCode == 2000) {
                        instance.update(it.shopTableInfoList, it.shopTableMappingList)
                    }
                }
            }
        })
        return request
    }

    /**
     * Also refused for free logins. Sends the edit buffer as JSON; local mappings stay unchanged
     * until updateBindTableInfo is called.
     */
    fun updateDeskMapInfo(failHandler: (msg: String) -> Unit, finishHandler: () -> Unit): MApiRequest<*>? {
        if (!HoraiAccountManager.getInstance().isRmsLogin || HoraiAccountManager.getInstance().isFreeLogin) return null
        if (getShopId() == 0) return null
        val param = mutableListOf<String>()
        param.add("thirdParty")
        param.add("10")
        param.add("tableMappingList")
        param.add(myGson().toJson(instance.cacheMappingInfoList))
        val request = BasicMApiRequest.mapiPost("http://api.example/mapi/queue/updatequeuetablemapping.oqw", OQWResponse.DECODER, *param.toTypedArray())
        var mapiService = HoraiServiceManager.mapiService()
        mapiService?.exec(request, object : ModelRequestHandler<OQWResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                failHandler("保存失败，请检查网络重试")
            }

            override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                if (result != null && result.statusCode == 2000) {
                    finishHandler()
                } else {
                    // Uses the server's error description when there is one, otherwise a fixed
                    // network-failure message.
                    failHandler(result?.errorDescription ?: "保存失败，请检查网络重试")
                }
            }
        })
        return request
    }

    /**
     * Same guards as getDeskInfo; a success replaces the desks through the status-only update,
     * which keeps the mappings.
     */
    fun getDeskStatus(): MApiRequest<*>? {
        if (!HoraiAccountManager.getInstance().isRmsLogin) {
            return null
        }
        if (getShopId() == 0) return null
        val builder = Uri.parse("http://api.example/mapi/queue/getshoptablestatus.oqw").buildUpon()
        builder.appendQueryParameter("thirdParty", "10")
        val url = builder.build().toString()
        val request = BasicMApiRequest.mapiGet(url, CacheType.DISABLED, OQWShopTableStatusResponse.DECODER)
        var mapiService = HoraiServiceManager.mapiService()
        mapiService?.exec(request, object : ModelRequestHandler<OQWShopTableStatusResponse>() {
            override fun onRequestFailed(req: MApiRequest<OQWShopTableStatusResponse>?, error: SimpleMsg?) {
            }

            override fun onRequestFinish(req: MApiRequest<OQWShopTableStatusResponse>?, result: OQWShopTableStatusResponse?) {
                result?.let {
                    if (it.statusCode == 2000) {
                        instance.update(it.shopTableStatusList)
                    }
                }
            }
        })
        return request
    }

    /**
     * Callbacks run on the main thread; onStatusUpdate fires after a free-map change.
     */
    interface OnDeskUpdate {
        fun onStatusUpdate()
        fun onBindInfoUpdate()
    }
}
