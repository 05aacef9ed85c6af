/*
 * Keeps an in-memory model of the shop's desks, their bindings to queue table types, and the free
 * desks grouped by type. It refreshes that model from three sources: the full desk-info request,
 * the status request sent every fifth sync beat, and push messages with code 10. Each source leads
 * into update or updateTableStatus. These rewrite the shared lists on a new thread and then, on
 * the main thread, notify OnDeskUpdate listeners only when the free-desk grouping changed. Binding
 * edits use a copy: createCacheMapInfo copies the live mappings, bindTable edits the copy, and
 * updateBindTableInfo commits it locally while updateDeskMapInfo uploads it.
 */
package com.dianping.horai.dataservice

import android.net.Uri
import android.text.TextUtils
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.CacheType
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.account.HoraiAccountManager
import com.dianping.horai.base.dataservice.TableDataService
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.sync.OnSyncListener
import com.dianping.horai.base.manager.sync.SyncLooperManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OQWShopTableInfo
import com.dianping.horai.base.mapimodel.OQWShopTableInfoResponse
import com.dianping.horai.base.mapimodel.OQWShopTableStatusResponse
import com.dianping.horai.base.mapimodel.QueueTableMappingInfo
import com.dianping.horai.base.service.push.OnPushListener
import com.dianping.horai.base.service.push.addPushListener
import com.dianping.horai.base.utils.getShopId
import com.dianping.horai.base.utils.isSupportDesk
import com.dianping.horai.base.utils.myGson
import com.dianping.model.SimpleMsg
import org.json.JSONArray
import org.json.JSONObject
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.LazyThreadSafetyMode

class DeskDataService {
    /**类型数量维护接口*/
    private var shopDeskTableList: MutableList<OQWShopTableInfo> = mutableListOf()
    /**
     * Committed desk-to-type bindings; filterMapTypeInfo drops any whose desk seat count falls
     * outside the type's people range.
     */
    private var tableMappingInfo: MutableList<QueueTableMappingInfo> = mutableListOf()
    /**
     * Maps a table type to its bound desks with status 1; updateTableFreeInfo rebuilds it from
     * scratch.
     */
    var tableFreeInfo: HashMap<Int, MutableList<OQWShopTableInfo>> = hashMapOf()

    /**绑定接口 策略：缓存list，修改缓存内容，updateBindTableInfo时候修改绑定列表*/
    var cacheMappingInfoList: MutableList<QueueTableMappingInfo> = mutableListOf()
    /**
     * Desks with no binding in tableMappingInfo, recomputed after each full update and each
     * committed bind edit.
     */
    var unMapShopDeskTableList: MutableList<OQWShopTableInfo> = mutableListOf()
    /**
     * Desks whose binding filterMapTypeInfo removed during the last full update.
     */
    var modifyMapShopDeskTableList: MutableList<OQWShopTableInfo> = mutableListOf()

    /**
     * JSON snapshot of tableFreeInfo taken before each rebuild and compared afterwards to detect a
     * change.
     */
    private var cacheFreeTableInfo = ""
    private var repeatCount = 0 //心跳计数，每5次心跳拉取一次桌位状态

    /**
     * Reacts only to pushCode 10, with tableId defaulting to empty and status to 1; a malformed
     * message is printed rather than thrown.
     */
    private val onPushListener = object : OnPushListener {
        override fun onReceive(messageTaskJson: JSONArray?, json: JSONObject?, extParam: Long) {
            if (json == null) return
            try {
                val pushCode = if (json.has("pushCode")) json.getInt("pushCode") else -1
                if (pushCode == 10) {
                    val tableId = if (json.has("tableId")) json.getString("tableId") else ""
                    val status = if (json.has("status")) json.getInt("status") else 1
                    updateTableStatus(tableId, status)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private val onSyncListener = object : OnSyncListener {
        override fun beatSyncOnce() {
            // The status request goes out when the count passes 4, so it is sent on every fifth
            // beat, after which the count resets.
            repeatCount++
            if (repeatCount > 4) {
                getDeskStatus()
                repeatCount = 0
            }
        }

        override fun onStart() {}

        override fun onDestroy() {}
    }

    companion object {
        /**
         * The network callbacks below always update this shared instance.
         */
        val instance: DeskDataService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DeskDataService() }
    }

    /**
     * The push listener is registered only here, so if desk support is off on first access it is
     * never added for this instance.
     */
    init {
        initDeskInfo()
    }

    private fun initDeskInfo() {
        if (isSupportDesk()) {
            addPushListener(10, onPushListener)
        }
    }

    fun startSync() {
        if (isSupportDesk()) {
            // Keyed by the class simple name; stopSync removes the listener by the same key.
            SyncLooperManager.instance.addSyncListener(DeskDataService::class.java.simpleName, onSyncListener)
        }
    }

    fun stopSync() {
        SyncLooperManager.instance.removeSyncListener(DeskDataService::class.java.simpleName)
    }

    /**
     * Light refresh from the status request: it replaces the desk list but keeps the existing
     * mappings, then rebuilds the free grouping.
     */
    fun update(shopTableInfoList: Array<OQWShopTableInfo>?) {
        Observable.create(Observable.OnSubscribe<Boolean> {
            // A null array gives an empty list, which leaves tableFreeInfo empty.
            shopDeskTableList = shopTableInfoList?.toMutableList() ?: mutableListOf()

            it.onNext(updateTableFreeInfo())
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Observer<Boolean> {
            override fun onNext(t: Boolean?) {
                if (t == true) {
                    notifiyDeskStatusUpdate()
                }
            }

            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * Full refresh. Unmapped desks are computed before filterMapTypeInfo, so a desk whose mapping
     * is dropped for a seat mismatch lands in modifyMapShopDeskTableList but not in
     * unMapShopDeskTableList. The free grouping is built from the filtered mappings.
     */
    fun update(shopTableInfoList: Array<OQWShopTableInfo>?, shopTableMappingList: Array<QueueTableMappingInfo>?) {
        Observable.create(Observable.OnSubscribe<Boolean> {
            shopDeskTableList = shopTableInfoList?.toMutableList() ?: mutableListOf()

            tableMappingInfo.clear()
            if (shopTableMappingList != null) tableMappingInfo.addAll(shopTableMappingList)

            updateUnMapShopTableInfo()
            filterMapTypeInfo()
            it.onNext(updateTableFreeInfo())
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Observer<Boolean> {
            override fun onNext(t: Boolean?) {
                if (t == true) {
                    notifiyDeskStatusUpdate()
                }
            }

            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    fun getDeskInfoSize(): Int {
        return shopDeskTableList.size
    }

    /**
     * Returns distinct areas in first-seen order; for example, desks in areas A, B, A give [A, B].
     */
    fun getDeskAreaInfo(): MutableList<AreaInfo> {
        val areaInfo = mutableListOf<AreaInfo>()
        shopDeskTableList.forEach { tableInfo ->
            if (areaInfo.firstOrNull {
                    it.areaId == tableInfo.areaId
                } == null) {
                areaInfo.add(
                    AreaInfo(tableInfo.areaId, tableInfo.areaName)
                )
            }
        }
        return areaInfo
    }

    fun getDeskInfoByArea(areaId: String): MutableList<OQWShopTableInfo> {
        return shopDeskTableList.filter { it.areaId == areaId }.toMutableList()
    }

    /**
     * Starts an editing session by copying the committed mappings; bindTable, getTableStatus and
     * updateDeskMapInfo all work on this copy.
     */
    fun createCacheMapInfo() {
        cacheMappingInfoList.clear()
        cacheMappingInfoList.addAll(tableMappingInfo)
    }

    /**
     * True adds a mapping even when the desk already has one; false removes only the first mapping
     * with that tableId.
     */
    fun bindTable(
        deskInfo: OQWShopTableInfo,
        tableType: Int,
        state: Boolean
    ) {
        if (state) cacheMappingInfoList.add(QueueTableMappingInfo().apply {
            this.tableType = tableType
            this.tableId = deskInfo.tableId
            this.tableName = deskInfo.tableName
            this.areaId = deskInfo.areaId
        }) else cacheMappingInfoList.firstOrNull { it.tableId == deskInfo.tableId }.apply {
            if (this != null) cacheMappingInfoList.remove(this)
        }
    }

    /**
     * Commits the edited copy and recomputes unmapped desks; it neither rebuilds tableFreeInfo nor
     * notifies listeners.
     */
    fun updateBindTableInfo() {
        tableMappingInfo.clear()
        tableMappingInfo.addAll(cacheMappingInfoList)
        updateUnMapShopTableInfo()
    }

    private fun updateUnMapShopTableInfo() {
        unMapShopDeskTableList.clear()
        // Selects desks with no mapping for their tableId. The field is then replaced by a new
        // list, so holders of the old list see it emptied.
        val unMapList = shopDeskTableList.filter { table ->
            tableMappingInfo.firstOrNull {
                it.tableId == table.tableId
            } == null
        }
        unMapShopDeskTableList = unMapList.toMutableList()
    }

    private fun filterMapTypeInfo() {
        // Groups mappings by whether the desk's seats lie in the type's minPeople..maxPeople
        // range. An unknown type, or a desk missing from the list (null seats), goes to false.
        // Example: range 2..4 and a desk with 6 seats gives false.
        val orderGroup = tableMappingInfo.groupBy { mapping ->
            val typeInfo = TableDataService.getInstance().getTableByType(mapping.tableType)
            typeInfo != null && shopDeskTableList.firstOrNull {
                it.tableId == mapping.tableId
            }?.seats in (typeInfo.minPeople..typeInfo.maxPeople)
        }

        tableMappingInfo.clear()
        orderGroup[true]?.let {
            tableMappingInfo.addAll(it)
        }

        modifyMapShopDeskTableList.clear()
        // A mapping is recorded here only if its desk exists; a desk whose type is unknown is
        // still recorded.
        orderGroup[false]?.forEach {
            val shopTableInfo = shopDeskTableList.firstOrNull { table -> table.tableId == it.tableId }
            if (shopTableInfo != null) modifyMapShopDeskTableList.add(shopTableInfo)
        }
    }

    /**
     * Reads the editing copy and returns -1 when the desk is unbound there.
     */
    fun getTableStatus(tableId: String): Int {
        return cacheMappingInfoList.firstOrNull { it.tableId == tableId }?.tableType ?: -1
    }

    /**
     * Counts committed bindings only, not the editing copy.
     */
    fun getTableBindCount(tableType: Int): Int {
        return tableMappingInfo.filter { it.tableType == tableType }.size
    }

    /**
     * Only desks with status 1 and a mapping are grouped, and the first mapping per desk decides
     * the type. Returns true when the serialized grouping differs from the snapshot. Example: desk
     * T1 bound to type 3 moves from status 1 to 2, so type 3's list loses T1 and the result is
     * true.
     */
    private fun updateTableFreeInfo(): Boolean {
        cacheFreeTableInfo = myGson().toJson(tableFreeInfo)
        tableFreeInfo.clear()
        val tableList = shopDeskTableList.filter {
            it.status == 1
        }
        tableList.forEach {
            val tableType = tableMappingInfo.firstOrNull { mapping -> mapping.tableId == it.tableId }?.tableType
            if (tableType != null) {
                if (tableFreeInfo[tableType] == null) tableFreeInfo[tableType] = mutableListOf()
                tableFreeInfo[tableType]?.add(it)
            }
        }
        return cacheFreeTableInfo != myGson().toJson(tableFreeInfo)
    }

    /**
     * Applies one desk's status change from a push; when no desk matches tableId, nothing is
     * emitted and listeners are not notified.
     */
    fun updateTableStatus(tableId: String, tableStatus: Int) {
        Observable.create(Observable.OnSubscribe<Boolean> {
            if (TextUtils.isEmpty(tableId)) it.onCompleted()
            val status = shopDeskTableList.firstOrNull { it.tableId == tableId }
            if (status != null) {
                // Mutates the shared desk object in place, so lists holding the same object see
                // the new status.
                status.status = tableStatus
                it.onNext(updateTableFreeInfo())
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(object :
            Observer<Boolean> {
            override fun onNext(t: Boolean?) {
                if (t == true) {
                    notifiyDeskStatusUpdate()
                }
            }

            override fun onCompleted() {
            }

            override fun onError(e: Throwable?) {
            }
        })
    }

    /**
     * Listeners are held until removeDeskStatusUpdate is called; release does not clear them.
     */
    private val listenerList = arrayListOf<OnDeskUpdate>()
    fun setOnDeskUpdate(l: OnDeskUpdate?) {
        if (l != null) listenerList.add(l)
    }

    fun removeDeskStatusUpdate(l: OnDeskUpdate) {
        if (listenerList.size > 0) listenerList.remove(l)
    }

    /**
     * Calls onStatusUpdate on each registered listener.
     */
    fun notifiyDeskStatusUpdate() {
        listenerList.forEach {
            it.onStatusUpdate()
        }
    }

    /**
     * Clears all cached data but leaves the push, sync and update listeners registered.
     */
    fun release() {
        shopDeskTableList.clear()
        tableMappingInfo.clear()
        tableFreeInfo.clear()
        cacheMappingInfoList.clear()
        unMapShopDeskTableList.clear()
        modifyMapShopDeskTableList.clear()
        cacheFreeTableInfo = ""
    }

    /**
     * Returns null without sending when desk support is off or shopId is 0. Otherwise it sends an
     * uncached request, and a statusCode of 2000 triggers the full update; failures are ignored.
     */
    fun getDeskInfo(): MApiRequest<*>? {
        if (!isSupportDesk()) return null
        val shopId = getShopId()
        if (shopId == 0) return null
        val url: String =
            Uri.parse("https" + "://mapi.queue-service.example/mapi/queue/getshoptableinfo.oqw").buildUpon()
                .appendQueryParameter("thirdParty", "10").build().toString()
        val mapiRequest = BasicMApiRequest.mapiGet(
            url,
            CacheType.DISABLED,
            OQWShopTableInfoResponse.DECODER
        )

        HoraiServiceManager.mapiService()?.exec(mapiRequest, object : ModelRequestHandler<OQWShopTableInfoResponse>() {
            override fun onRequestFinish(req: MApiRequest<OQWShopTableInfoResponse>?, result: OQWShopTableInfoResponse?) {
                if (result?.statusCode == 2000) {
                    DeskDataService.instance.update(result.shopTableInfoList, result.shopTableMappingList)
                }
            }

            override fun onRequestFailed(req: MApiRequest<OQWShopTableInfoResponse>?, error: SimpleMsg?) {
            }
        })

        return mapiRequest
    }

    /**
     * Also skipped under free login. Uploads cacheMappingInfoList as JSON. A network failure and a
     * non-2000 status both call failHandler, the latter with the server's errorDescription when
     * present.
     */
    fun updateDeskMapInfo(failHandler: (String) -> Unit, finishHandler: () -> Unit): MApiRequest<*>? {
        if (!isSupportDesk()) return null
        if (HoraiAccountManager.getInstance().isFreeLogin()) return null
        val shopId = getShopId()
        if (shopId == 0) return null

        val mapiRequest = BasicMApiRequest.mapiPost("https://mapi.queue-service.example/mapi/queue/updatequeuetablemapping.oqw",
            OQWResponse.DECODER,
            "thirdParty", "10",
            "tableMappingList", myGson().toJson(DeskDataService.instance.cacheMappingInfoList)
        )

        HoraiServiceManager.mapiService()?.exec(mapiRequest,
            object : ModelRequestHandler<OQWResponse>() {
                override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                    failHandler("保存失败，请检查网络重试")
                }

                override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                    if (result?.statusCode == 2000) {
                        finishHandler()
                    } else {
                        failHandler(result?.errorDescription ?: "保存失败，请检查网络重试")
                    }
                }
            })
        return mapiRequest
    }

    /**
     * Sent by the sync beat; a statusCode of 2000 runs the light update, which keeps the current
     * mappings.
     */
    fun getDeskStatus(): MApiRequest<*>? {
        if (!isSupportDesk()) return null
        val shopId = getShopId()
        if (shopId == 0) return null

        val url: String =
            Uri.parse("https" + "://mapi.queue-service.example/mapi/queue/getshoptablestatus.oqw").buildUpon()
                .appendQueryParameter("thirdParty", "10").build().toString()
        val mapiRequest = BasicMApiRequest.mapiGet(
            url,
            CacheType.DISABLED,
            OQWShopTableStatusResponse.DECODER
        )
        HoraiServiceManager.mapiService()?.exec(mapiRequest, object : ModelRequestHandler<OQWShopTableStatusResponse>() {
            override fun onRequestFinish(req: MApiRequest<OQWShopTableStatusResponse>?, result: OQWShopTableStatusResponse?) {
                if (result?.statusCode == 2000) {
                    DeskDataService.instance.update(result.shopTableStatusList)
                }
            }

            override fun onRequestFailed(req: MApiRequest<OQWShopTableStatusResponse>?, error: SimpleMsg?) {
            }
        })
        return mapiRequest
    }

    /**
     * Only onStatusUpdate is invoked by notifiyDeskStatusUpdate.
     */
    interface OnDeskUpdate {
        fun onStatusUpdate()
        fun onBindInfoUpdate()
    }

    /**
     * One entry per distinct areaId, as built by getDeskAreaInfo.
     */
    data class AreaInfo(val areaId: String, val areaName: String)
}
