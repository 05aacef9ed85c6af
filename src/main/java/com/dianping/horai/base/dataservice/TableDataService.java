/*
 * Keeps the shop's table types in memory for the queue screens: a standard list, filled on first
 * read from the stored shop config or else from a built-in default set, and a custom list whose
 * tables belong to time periods built from server templates. Readers ask for all, available,
 * now-available or guest-count-matching tables, and the available lookups prefer custom tables
 * once at least two periods exist. Local edits to standard tables are saved to the shop config,
 * and the standard list is uploaded to the server with a preference flag that marks a failed
 * upload so it can be retried on reconnect. Custom tables are replaced wholesale from a server
 * fetch, registered listeners hear about init and updates, and a periodic sync beat notifies them
 * when the now-available set changes. Logout empties every list.
 */
package com.dianping.horai.base.dataservice;

import android.support.annotation.Nullable;

import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.edmobile.base.mapi.BaseMAPIServiceManager;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.IAccountLife;
import com.dianping.horai.base.manager.INetworkLife;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.manager.sync.OnSyncListener;
import com.dianping.horai.base.manager.sync.SyncLooperManager;
import com.dianping.horai.base.mapimodel.OQWResponse;
import com.dianping.horai.base.mapimodel.OQWShopTableTypeResponse;
import com.dianping.horai.base.mapimodel.OQWTableType;
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfig;
import com.dianping.horai.base.mapimodel.OQWTimePeriodConfigItem;
import com.dianping.horai.base.mapimodel.OQWTimePeriodTemplate;
import com.dianping.horai.base.model.AccountInfo;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.model.TimePeriodInfo;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.DateUtils;
import com.dianping.horai.base.utils.PreferencesUtils;
import com.dianping.model.SimpleMsg;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TableDataService implements INetworkLife, OnSyncListener, IAccountLife {
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static volatile TableDataService instance;
    private static String TAG = TableDataService.class.getSimpleName();

    /**
     * Standard table types; copy-on-write so callers can iterate while another thread clears or
     * refills it without a ConcurrentModificationException.
     */
    private final List<TableTypeInfo> tableList = new CopyOnWriteArrayList<TableTypeInfo>();
    private final List<TableTypeInfo> customizeTableList = new CopyOnWriteArrayList<TableTypeInfo>();
    /**
     * Periods active today, at most one per template id, sorted by start time once the custom list
     * is loaded.
     */
    private List<TimePeriodInfo> periodList = new ArrayList<TimePeriodInfo>(); //魔鬼桌每个需要排队的时间段
    /**
     * Template id to the custom tables that use that template; filled alongside
     * customizeTableList.
     */
    private Map<Integer, List<TableTypeInfo>> periodTableTypeMap = new HashMap<Integer, List<TableTypeInfo>>(); //魔鬼桌每个时间段能排哪些桌
    /**
     * Keyed by the listener's class simple name, so a second registration from the same class
     * replaces the first; weak references do not keep listeners alive.
     */
    private Map<String, WeakReference<OnTableDataListener>> onTableDataListenerList = new HashMap<String, WeakReference<OnTableDataListener>>();
    /**
     * Hash of the last now-available list seen by beatSyncOnce; 0 means no baseline has been
     * recorded yet.
     */
    private long nowAvailableTableListCode = 0l;

    /**
     * Runs once through getInstance, hooking the service into network, account and sync-beat
     * callbacks for the life of the process.
     */
    private TableDataService() {
        AppLifeManager.getInstance().registerNetwork(this);
        AppLifeManager.getInstance().registerAccount(this);
        SyncLooperManager.Companion.getInstance().addSyncListener(TableDataService.class.getSimpleName(), this);
    }

    /**
     * The whole check-and-create runs under the class lock, so concurrent first callers still
     * share one instance.
     */
    public static TableDataService getInstance() {
        synchronized (TableDataService.class) {
            if (instance == null) {
                synchronized (TableDataService.class) {
                    instance = new TableDataService();
                }
            }
            return instance;
        }
    }

    public List<TimePeriodInfo> getPeriodList() {
        // The live list is returned when there are two or more periods, so changes made by callers
        // reach the service; with zero or one period a new empty list is returned, which makes the
        // available lookups ignore custom tables.
        return periodList.size() < 2 ? new ArrayList<TimePeriodInfo>() : periodList;  //少于两个时间段时返回空
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Integer, List<TableTypeInfo>> getPeriodTableTypeMap() {
        return periodTableTypeMap;
    }

    /**
     * Builds a new list that leaves out entries with status -1; the entries themselves are shared.
     */
    public synchronized List<TableTypeInfo> getCustomizeTableList() {
        List<TableTypeInfo> result = new ArrayList<>();
        for (TableTypeInfo tableInfo : customizeTableList) {
            if (tableInfo != null && tableInfo.status != -1) {
                result.add(tableInfo);
            }
        }
        return result;
    }

    /**
     * Removes the first custom table with this type, locally only. If it was the last table of its
     * period, the period's map key and its periodList entry are dropped too, e.g. deleting the
     * only table of template 7 removes template 7 from both.
     */
    public void deleteCustomTable(int tableType) {
        TableTypeInfo needDeleteTable = null;
        for (int i = 0; i < customizeTableList.size(); i++) {
            TableTypeInfo table = customizeTableList.get(i);
            if (table != null && table.type == tableType) {
                needDeleteTable = table;
                break;
            }
        }

        if (needDeleteTable != null) {
            // Tables with no period (periodId 0 or below) are only removed from the custom list.
            if (periodTableTypeMap.size() > 0 && needDeleteTable.periodId > 0) {
                List<TableTypeInfo> periodForTables = periodTableTypeMap.get(needDeleteTable.periodId);
                if (periodForTables != null) {
                    if (periodForTables.size() > 0) {
                        periodForTables.remove(needDeleteTable);
                    }

                    if (periodForTables.size() == 0) {
                        periodTableTypeMap.remove(needDeleteTable.periodId);

                        for (int i = 0; i < periodList.size(); i++) {
                            TimePeriodInfo timePeriodInfo = periodList.get(i);
                            if (timePeriodInfo != null && timePeriodInfo.getId() == needDeleteTable.periodId) {
                                periodList.remove(timePeriodInfo);
                                break;
                            }
                        }
                    }
                }
            }

            customizeTableList.remove(needDeleteTable);
        }
    }

    /**
     * Copies fields into the existing custom table with the same type, or appends the given object
     * itself if none matches. The period map and period list are not updated here.
     */
    public void updateCustomTable(TableTypeInfo tableInfo) {
        boolean isExisted = false;
        for (TableTypeInfo tableTypeInfo : customizeTableList) {
            if (tableTypeInfo != null && tableTypeInfo.type == tableInfo.type) {
                tableTypeInfo.status = tableInfo.status;
                tableTypeInfo.tableName = tableInfo.tableName;
                tableTypeInfo.flag = tableInfo.flag;
                tableTypeInfo.minPeople = tableInfo.minPeople;
                tableTypeInfo.maxPeople = tableInfo.maxPeople;
                tableTypeInfo.queueType = tableInfo.queueType;
                tableTypeInfo.customFlag = tableInfo.customFlag;
                tableTypeInfo.periodId = tableInfo.periodId;
                tableTypeInfo.periodName = tableInfo.periodName;
                tableTypeInfo.timePeriodTemplate = tableInfo.timePeriodTemplate;
                tableTypeInfo.supportHighPriority = tableInfo.supportHighPriority;

                isExisted = true;
                break;
            }
        }
        if (!isExisted) {
            customizeTableList.add(tableInfo);
        }
    }

    //不会返回魔鬼桌的
    public synchronized List<TableTypeInfo> getTableList() {
        // A status of -1 means no status filter.
        return getTableList(-1);
    }

    /**
     * Fills the standard list on first use, from the shop config or else the defaults (which are
     * not written back to the config). A status of 0 or more keeps only tables with that exact
     * status; a negative status returns every table. The result is a new list sharing the table
     * objects.
     */
    public synchronized List<TableTypeInfo> getTableList(int status) {
        List<TableTypeInfo> result = new ArrayList<TableTypeInfo>();
        if (tableList.size() == 0) {
            result = ShopConfigManager.getInstance().getTableList();
            if (result != null && result.size() > 0) {
                tableList.addAll(result);
            }
        }

        if (tableList.size() == 0) {
            result = getDefaultTableTypeInfoList();
            if (result != null && result.size() > 0) {
                tableList.addAll(result);
            }
        }

        if (tableList.size() > 0) {
            // Covers a null from the shop config when the list was already filled.
            if (result == null) {
                result = new ArrayList<TableTypeInfo>();
            } else {
                result.clear();
            }

            if (status >= 0) {
                for (TableTypeInfo tableInfo : tableList) {
                    if (tableInfo != null && tableInfo.status == status) {
                        result.add(tableInfo);
                    }
                }
            } else {
                result.addAll(tableList);
            }
        }
        return result;
    }

    public synchronized List<TableTypeInfo> getNowAvailableTableList() {
        return getAvailableTableList(1);
    }

    //不考虑魔鬼桌时间段是否已开始
    public synchronized List<TableTypeInfo> getAvailableTableList() {
        return getAvailableTableList(0);
    }

    //mode 为 1 时魔鬼桌需在当前时间段内
    public synchronized List<TableTypeInfo> getAvailableTableList(int mode) {
        List<TableTypeInfo> result = new ArrayList<TableTypeInfo>();
        if (getPeriodList().size() > 0) {
            //如果设置了魔鬼桌
            result = getAvailableCustomTableList(mode);
            if (result.size() > 0) {
                return result;
            }
        }

        if (getPeriodList().size() > 0 && periodTableTypeMap.size() > 0) {
            //如果所有时间段都已过期
            return result;
        }

        if (tableList.size() == 0) {
            result = ShopConfigManager.getInstance().getTableList();
            if (result != null && result.size() > 0) {
                tableList.addAll(result);
            }
        }

        if (tableList.size() == 0) {
            result = getDefaultTableTypeInfoList();
            if (result != null && result.size() > 0) {
                tableList.addAll(result);
            }
        }

        if (tableList.size() > 0) {
            if (result == null) {
                result = new ArrayList<TableTypeInfo>();
            } else {
                result.clear();
            }

            for (TableTypeInfo tableInfo : tableList) {
                if (tableInfo != null && tableInfo.status == 1) {
                    result.add(tableInfo);
                }
            }
        }
        return result;
    }

    //只返回魔鬼桌的
    public synchronized List<TableTypeInfo> getAvailableCustomTableList(int mode) {
        List<TableTypeInfo> result = new ArrayList<TableTypeInfo>();

        if (customizeTableList.size() > 0) {
            for (TableTypeInfo tableInfo : customizeTableList) {
                if (tableInfo != null && tableInfo.status == 1) {
                    boolean inPeriod = false;
                    for (TimePeriodInfo timePeriodInfo : periodList) {
                        if (timePeriodInfo != null && timePeriodInfo.getId() == tableInfo.periodId) {
                            if (mode == 1) {    //如果是现在可选的魔鬼桌 需要比较当前时间
                                inPeriod = DateUtils.checkInTime(timePeriodInfo.getTimeExt(), timePeriodInfo.getTimeEnd());
                            } else {
                                inPeriod = true;
                            }

                            break;
                        }
                    }

                    if (inPeriod) {
                        result.add(tableInfo);
                    }
                }
            }
        }

        return result;
    }

    //返回的声明了支持该人数的桌（包括魔鬼桌）
    public List<TableTypeInfo> getMatchTableList(int guestCount) {
        List<TableTypeInfo> result = new ArrayList<TableTypeInfo>();
        List<TableTypeInfo> nowAvailableTableList = getNowAvailableTableList();
        for (TableTypeInfo tableInfo : nowAvailableTableList) {
            if (tableInfo != null && guestCount >= tableInfo.minPeople && guestCount <= tableInfo.maxPeople) {
                result.add(tableInfo);
            }
        }

        if (result.size() > 1) {
            Collections.sort(result, new Comparator<TableTypeInfo>() {
                public int compare(TableTypeInfo o1, TableTypeInfo o2) {
                    return o1.minPeople - o2.minPeople;
                }
            });
        }

        return result;
    }

    /**
     * A null or empty list leaves the current tables untouched; either way a pending upload is
     * retried if the sync flag says one failed.
     */
    public synchronized void updateTableList(List<TableTypeInfo> remoteTableList) {
        if (remoteTableList != null && remoteTableList.size() > 0) {
            tableList.clear();
            tableList.addAll(remoteTableList);
        }
        checkSyncStatus();
    }

    /**
     * Copies fields onto the standard table with the same type; an unknown type adds nothing.
     * Every call then stores a copy of the whole list in the shop config, which is where
     * getTableList reloads it from after clear.
     */
    public synchronized void updateTable(TableTypeInfo tableInfo) {
        if (tableInfo == null)
            return;

        if (tableList.size() > 0) {
            for (TableTypeInfo remoteTable : tableList) {
                if (remoteTable != null && remoteTable.type == tableInfo.type) {
                    remoteTable.status = tableInfo.status;
                    remoteTable.flag = tableInfo.flag;
                    remoteTable.customFlag = tableInfo.customFlag;
                    remoteTable.maxPeople = tableInfo.maxPeople;
                    remoteTable.minPeople = tableInfo.minPeople;
                    remoteTable.tableName = tableInfo.tableName;
                    remoteTable.queueType = tableInfo.queueType;
                    remoteTable.supportHighPriority = tableInfo.supportHighPriority;
                    break;
                }
            }
        }
        ShopConfigManager.getInstance().setTableList(new ArrayList<TableTypeInfo>(tableList));
    }

    /**
     * Only the standard list is emptied; the next getTableList refills it from the shop config.
     */
    public synchronized void clear() {
        tableList.clear();
    }

    @Nullable
    public synchronized TableTypeInfo getTableByType(int type) {
        if (tableList.size() > 0) {
            for (TableTypeInfo tableInfo : tableList) {
                if (tableInfo != null && tableInfo.type == type) {
                    return tableInfo;
                }
            }
        }

        if (customizeTableList.size() > 0) {
            for (TableTypeInfo tableInfo : customizeTableList) {
                if (tableInfo != null && tableInfo.type == type) {
                    return tableInfo;
                }
            }
        }

        return null;
    }

    //watch network status
    @Override
    public void onNetworkChange(boolean connected) {
        if (connected) {
            checkSyncStatus();
        }
    }

    /**
     * The flag is 1 after a failed upload and reset to 0 after a 2000 status, so this sends again
     * only when the last attempt failed.
     */
    private void checkSyncStatus() {
        if (PreferencesUtils.getInt(CommonUtilsKt.app(), "table_type_sync_status") == 1) {
            updateTableType();
        }
    }

    /**
     * Serializes the standard list for upload; high-priority support and periods are not sent. An
     * entry whose fields fail to serialize is skipped.
     */
    private JSONArray generateTableType() {
        JSONArray array = new JSONArray();
        for (TableTypeInfo info : tableList) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("tableName", info.tableName);
                obj.put("min", info.minPeople);
                obj.put("max", info.maxPeople);
                obj.put("type", info.type);
                obj.put("flag", info.flag);
                obj.put("customFlag", info.customFlag);
                obj.put("status", info.status);
                obj.put("queueType", info.queueType);
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Posts the whole standard list as a JSON array string. Returns null without sending for a
     * free login. Status 2000 clears the retry flag, a request failure sets it, and any other
     * status leaves it as it was.
     */
    public MApiRequest<OQWResponse> updateTableType() {
        if (HoraiAccountManager.getInstance().isFreeLogin()) {
            return null;
        }
        MApiRequest request = BasicMApiRequest.mapiPost("http://api.example/mapi/queue/updatetabletype.oqw", OQWResponse.DECODER, "tabletypelist", generateTableType().toString());

        BaseMAPIServiceManager.mapiService().exec(request, new ModelRequestHandler<OQWResponse>() {
            @Override
            public void onRequestFinish(MApiRequest<OQWResponse> request, OQWResponse response) {
                if (response.statusCode == 2000) {
                    PreferencesUtils.putInt(CommonUtilsKt.app(), "table_type_sync_status", 0);

                }
            }

            @Override
            public void onRequestFailed(MApiRequest<OQWResponse> request, SimpleMsg simpleMsg) {
                PreferencesUtils.putInt(CommonUtilsKt.app(), "table_type_sync_status", 1);
            }
        });
        return request;
    }

    /**
     * Fallback types used only when the shop config has none.
     */
    private List<TableTypeInfo> getDefaultTableTypeInfoList() {
        List<TableTypeInfo> list = new ArrayList<TableTypeInfo>();
        list.add(new TableTypeInfo(1, 2, "小桌", "A", 1, 1));
        list.add(new TableTypeInfo(3, 4, "中桌", "B", 2, 1));
        list.add(new TableTypeInfo(5, 8, "大桌", "C", 3, 1));
        list.add(new TableTypeInfo(9, 12, "特大桌", "D", 4, 0));
        list.add(new TableTypeInfo(1, 10, "包间", "E", 5, 0));
        return list;
    }

    // ------------------------- 魔鬼桌 begin-------------------------

    public Observable<Boolean> getCustomizeTableInfo() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                BaseMAPIServiceManager.mapiService().exec(BasicMApiRequest.mapiGet("http://api.example/mapi/queue/getcustomtabletype.oqw", CacheType.DISABLED, OQWShopTableTypeResponse.DECODER), new ModelRequestHandler<OQWShopTableTypeResponse>() {
                    @Override
                    public void onRequestFinish(MApiRequest<OQWShopTableTypeResponse> mApiRequest, OQWShopTableTypeResponse oqwResponse) {
                        try {
                            if (oqwResponse != null && oqwResponse.statusCode == 2000) {
                                updateCustomTableList(oqwResponse.tableTypeList);
                                subscriber.onNext(true);
                            } else {
                                subscriber.onNext(true);
                            }
                        } catch (Exception e) {
                            subscriber.onError(e);
                        }
                    }

                    @Override
                    public void onRequestFailed(MApiRequest<OQWShopTableTypeResponse> mApiRequest, SimpleMsg simpleMsg) {
                        subscriber.onNext(true);
                    }
                });
            }
        });
    }

    //增加桌 or 更新桌
    public MApiRequest<OQWResponse> updateCustomTable(TableTypeInfo tableInfo, ModelRequestHandler<OQWResponse> handler) {
        if (HoraiAccountManager.getInstance().isFreeLogin()) {
            return null;
        }

        JSONObject obj = new JSONObject();
        try {
            obj.put("flag", tableInfo.flag);
            obj.put("type", tableInfo.type);
            obj.put("max", tableInfo.maxPeople);
            obj.put("min", tableInfo.minPeople);
            obj.put("tableName", tableInfo.tableName);
            obj.put("status", tableInfo.status);
            obj.put("customFlag", tableInfo.customFlag);
            obj.put("queueType", tableInfo.queueType);
            obj.put("supportHighPriority", tableInfo.supportHighPriority);
            obj.put("periodTemplateId", tableInfo.periodId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MApiRequest request = BasicMApiRequest.mapiPost("http://api.example/mapi/queue/savecustomtabletype.oqw", OQWResponse.DECODER, "tabletypeinfo", obj.toString());

        BaseMAPIServiceManager.mapiService().exec(request, new ModelRequestHandler<OQWResponse>() {
            @Override
            public void onRequestFinish(MApiRequest<OQWResponse> request, OQWResponse response) {
                if (handler != null) {
                    handler.onRequestFinish(request, response);
                }
                notifyInitTableDataListener();
            }

            @Override
            public void onRequestFailed(MApiRequest<OQWResponse> request, SimpleMsg simpleMsg) {
                if (handler != null) {
                    handler.onRequestFailed(request, simpleMsg);
                }
            }
        });
        return request;
    }

    /**
     * Returns null for a null or empty list, and null entries leave null slots in the array. The
     * stored timePeriodTemplate is a JSON string parsed back into a template with Gson.
     */
    private OQWTableType[] convertTableTypeInfoListToOQWTableTypeList(List<TableTypeInfo> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        OQWTableType[] result = new OQWTableType[list.size()];
        for (int i = 0; i < list.size(); i++) {
            TableTypeInfo tableTypeInfo = list.get(i);
            if (tableTypeInfo != null) {
                OQWTableType temp = new OQWTableType();
                temp.timePeriodTemplate = AppContext.getGson().fromJson(tableTypeInfo.timePeriodTemplate, OQWTimePeriodTemplate.class);
                temp.type = tableTypeInfo.type;
                temp.queueType = tableTypeInfo.queueType;
                temp.status = tableTypeInfo.status;
                temp.tableName = tableTypeInfo.tableName;
                temp.min = tableTypeInfo.minPeople;
                temp.max = tableTypeInfo.maxPeople;
                temp.flag = tableTypeInfo.flag;
                temp.customFlag = tableTypeInfo.customFlag;
                temp.periodTemplateId = tableTypeInfo.periodId;
                temp.supportHighPriority = tableTypeInfo.supportHighPriority;
                result[i] = temp;
            }
        }

        return result;
    }

    /**
     * Null or empty input changes nothing, unlike the array overload, which clears everything
     * first.
     */
    public void updateCustomTableList(List<TableTypeInfo> list) {
        OQWTableType[] tableTypes = convertTableTypeInfoListToOQWTableTypeList(list);
        if (tableTypes != null) {
            updateCustomTableList(tableTypes);
        }
    }

    /**
     * Rebuilds the custom list, periods and period map from scratch, so a null or empty array
     * leaves all three empty and notifies no one. Entries without a template are skipped entirely.
     * Each table is mapped to its template id even when that template has no period active today.
     */
    public void updateCustomTableList(OQWTableType[] customTableTypes) {  //在init或者变更的时候更新
        customizeTableList.clear();
        periodList.clear();
        periodTableTypeMap.clear();

        if (customTableTypes != null && customTableTypes.length != 0) {
            for (int i = 0; i < customTableTypes.length; i++) {
                OQWTableType tableType = customTableTypes[i];
                if (tableType != null) {
                    OQWTimePeriodTemplate template = tableType.timePeriodTemplate;
                    if (template != null) {
                        TimePeriodInfo tempPeriod = new TimePeriodInfo(template.templateId, template.displayName);
                        // Equality is TimePeriodInfo's own equals, checked before times are set,
                        // so a template already added is not parsed again.
                        if (!periodList.contains(tempPeriod)) {
                            for (OQWTimePeriodConfig config : template.timePeriodConfigList) {
                                // Only the first config that is all-time or whose date range
                                // covers today is used; the first weekday item matching today
                                // supplies the times. With no weekday match the period is not
                                // added, and its tables then never count as available.
                                if (config != null && (config.allTime == 1 || DateUtils.checkInDate(config.dateBegin, config.dateEnd))) {
                                    tempPeriod.setDateBegin(config.dateBegin);
                                    tempPeriod.setDateEnd(config.dateEnd);

                                    for (OQWTimePeriodConfigItem period : config.periods) {
                                        if (DateUtils.checkInWeekday(period.weekdayBits)) {
                                            tempPeriod.setTimeBegin(period.timeBegin);
                                            tempPeriod.setTimeEnd(period.timeEnd);
                                            tempPeriod.setTimeExt(period.extTime);
                                            if (!periodList.contains(tempPeriod)) {
                                                periodList.add(tempPeriod);
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        TableTypeInfo tempTable = CommonUtilsKt.convertOnlineTableTypeToTableTypeInfo(tableType);
                        customizeTableList.add(tempTable);

                        if (periodTableTypeMap.containsKey(template.templateId)) {
                            // This local list is the map's value for the template, not the period
                            // field.
                            List<TableTypeInfo> periodList = periodTableTypeMap.get(template.templateId);
                            if (periodList == null) {
                                periodList = new ArrayList<TableTypeInfo>();
                            }
                            periodList.add(tempTable);
                            periodTableTypeMap.put(template.templateId, periodList);
                        } else {
                            List<TableTypeInfo> periodList = new ArrayList<TableTypeInfo>();
                            periodList.add(tempTable);
                            periodTableTypeMap.put(template.templateId, periodList);
                        }
                    }
                }
            }

            if (periodList.size() > 0) {
                // Orders periods by start time in minutes, e.g. "11:30" gives 690 and "17:00"
                // gives 1020, so lunch comes before dinner. Periods without a start time compare
                // as equal.
                Collections.sort(periodList, new Comparator<TimePeriodInfo>() {
                    @Override
                    public int compare(TimePeriodInfo o1, TimePeriodInfo o2) {
                        if (o1 != null && o1.getTimeBegin() != null && o2 != null && o2.getTimeBegin() != null) {
                            return Integer.parseInt(o1.getTimeBegin().split(":")[0]) * 60 + Integer.parseInt(o1.getTimeBegin().split(":")[1])
                                    - (Integer.parseInt(o2.getTimeBegin().split(":")[0]) * 60 + Integer.parseInt(o2.getTimeBegin().split(":")[1]));
                        }
                        return 0;
                    }
                });
            }

            // Init listeners are told before update listeners, and only when the array had
            // entries.
            notifyInitTableDataListener();
            notifyTableDataListener();
        }

    }

    @Nullable
    public TimePeriodInfo getTimePeriodInfo(int templateId) {
        for (TimePeriodInfo timePeriodInfo : periodList) {
            if (timePeriodInfo != null && timePeriodInfo.getId() == templateId) {
                return timePeriodInfo;
            }
        }
        return null;
    }

    @Nullable
    public TimePeriodInfo getTimePeriodInfoByType(int type) {
        TableTypeInfo tableTypeInfo = getTableByType(type);
        if (tableTypeInfo != null && tableTypeInfo.periodId > 0) {
            return getTimePeriodInfo(tableTypeInfo.periodId);
        }
        return null;
    }

    public List<TableTypeInfo> getTableListByPeriod(int templateId) {
        return getTableListByPeriod(templateId, -1);
    }

    /**
     * Template 0 means the standard list filtered by status. A template with custom tables returns
     * the live map list without status filtering; one with none falls back to the standard list,
     * e.g. template 7 with no tables gives getTableList(status).
     */
    public List<TableTypeInfo> getTableListByPeriod(int templateId, int status) {
        if (templateId == 0) {
            return getTableList(status);
        }

        List<TableTypeInfo> result = periodTableTypeMap.get(templateId);
        if (result != null && result.size() != 0) {
            return result;
        }

        return getTableList(status);
    }

    @Nullable
    public List<TableTypeInfo> getCustomTableListByPeriod(int periodId) {
        if (periodId == 0) {
            return null;
        }

        return periodTableTypeMap.get(periodId);
    }

    // ------------------------- 魔鬼桌 end -------------------------

    public interface OnTableDataListener {
        void onTableInit();

        void onTableUpdate();
    }

    /**
     * Registering again from the same class replaces the earlier listener.
     */
    public void registerListener(Class clz, OnTableDataListener listener) {
        onTableDataListenerList.put(clz.getSimpleName(), new WeakReference<OnTableDataListener>(listener));
    }

    public void unRegisterListener(Class clz) {
        onTableDataListenerList.remove(clz.getSimpleName());
    }

    /**
     * Listeners whose weak reference was cleared are skipped, but their entries stay until
     * unregistered.
     */
    private void notifyTableDataListener() {
        if (onTableDataListenerList.size() > 0) {
            for (Map.Entry<String, WeakReference<OnTableDataListener>> entry : onTableDataListenerList.entrySet()) {
                if (entry != null && entry.getValue() != null && entry.getValue().get() != null) {
                    entry.getValue().get().onTableUpdate();
                }
            }
        }
    }

    private void notifyInitTableDataListener() {
        if (onTableDataListenerList.size() > 0) {
            for (Map.Entry<String, WeakReference<OnTableDataListener>> entry : onTableDataListenerList.entrySet()) {
                if (entry != null && entry.getValue() != null && entry.getValue().get() != null) {
                    entry.getValue().get().onTableInit();
                }
            }
        }
    }

    @Override
    public void onStart() {
        nowAvailableTableListCode = 0l;
    }

    @Override
    public void beatSyncOnce() {
        if (customizeTableList.size() == 0)  //魔鬼桌有过才这个时机做同步
            return;

        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                long code = getNowAvailableTableList().hashCode();
                if (nowAvailableTableListCode != code) {
                    if (nowAvailableTableListCode != 0l) {
                        subscriber.onNext(true);
                    }
                    nowAvailableTableListCode = code;
                } else {
                    subscriber.onNext(false);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isChange) {
                        if (isChange) {
                            notifyTableDataListener();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors while computing the list are logged, not thrown.
                        CommonUtilsKt.sendNovaCodeLog(TableDataService.class, "beatSyncOnce", throwable);
                    }
                });

    }

    @Override
    public void onDestroy() {
        nowAvailableTableListCode = 0l;
    }

    @Override
    public void onLogin(AccountInfo accountInfo) {

    }

    @Override
    public void onLogout() {
        periodList.clear();
        periodTableTypeMap.clear();
        customizeTableList.clear();
        tableList.clear();
    }
}
