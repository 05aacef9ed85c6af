/*
 * Keeps the shop's queue orders in memory and keeps them in step with the local QueueInfo table,
 * an index map and a list of orders being called. initQueueData loads rows from the database.
 * After that, insertQueue, updateQueueInfo and changeQueueStatus edit the in-memory QueueInfo
 * objects, set isSave to 0, and post UpdateQueueEvent plus LAN broadcasts. updateQueueDatabase and
 * related methods write the unsaved rows back. getSyncQueueInfo turns orders whose
 * shouldUpdateStatus() is true into a JSON array, and updateQueueOrderStatus resets those orders
 * afterwards. Most queries keep only orders with available == 0 and status == 3. One lazily
 * created instance registers for account events, and onLogout clears the data so it can be loaded
 * again.
 */
package com.dianping.horai.localservice;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dianping.horai.base.constants.UpdateQueueEvent;
import com.dianping.horai.base.dataservice.QueueDataObserver;
import com.dianping.horai.base.initapplication.AppContext;
import com.dianping.horai.base.manager.AppLifeManager;
import com.dianping.horai.base.manager.IAccountLife;
import com.dianping.horai.base.manager.SingleBackService;
import com.dianping.horai.base.manager.config.ParametersConfigManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.model.AccountInfo;
import com.dianping.horai.base.model.QueueInfo;
import com.dianping.horai.base.model.QueueInfoDao;
import com.dianping.horai.base.model.TableTypeInfo;
import com.dianping.horai.base.sound.QueueVoicePlayerManager;
import com.dianping.horai.base.utils.CommonUtilsKt;
import com.dianping.horai.base.utils.DateUtils;
import com.dianping.horai.localservice.lan.LocalQueueDataProvider;
import com.dianping.horai.localservice.utils.QueueUtilKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

public class QueueDataService implements IAccountLife, IQDataService {
  /**
   * Created on the first getInstance call; the constructor registers it with AppLifeManager, which
   * is how onLogout reaches it.
   */
  private static QueueDataService instance;
  /**
   * Set to true before the returned Observable runs, so a second initQueueData call gets false
   * even if the first subscription has not executed yet; only onLogout sets it back.
   */
  private boolean isInit = false;

  /**
   * Records whether the previous getQueueNum result was 0, so that a second zero in a row is
   * logged; resetQueue sets it back to false.
   */
  private boolean isZero = false;
  /**
   * A CopyOnWriteArrayList, so loops over it see a snapshot and do not throw while other threads
   * add orders; clear() swaps in a new instance instead of emptying this one.
   */
  private List<QueueInfo> queueList = new CopyOnWriteArrayList<>();
  /**
   * A plain ArrayList that updateUnAvailableQueueList can replace with the caller's own list
   * object.
   */
  private List<QueueInfo> unAvailableQueueList = new ArrayList<>();
  /**
   * Keyed by orderViewId. The field is final because index methods and changeQueueStatus
   * synchronize on it. Entries come from updateQueueIndexListByType and are removed on status 5, 6
   * or 8 or by clearQueueIndexList.
   */
  private final Map<String, QueueInfo> queueIndexList = new HashMap<>();
  /**
   * Orders moved to status 4 by changeQueueStatus; they are taken out again on status 5, 6 or 8.
   */
  private List<QueueInfo> callingQueueList = new ArrayList<>();
  /**
   * The lastRecord value passed to the latest non-empty getQueueIndexListByType call;
   * clearQueueIndexList compares against it.
   */
  private long lastRecordIndexTime = 0;

  @Override public void onLogin(AccountInfo accountInfo) {

  }

  /**
   * isInit is reset only after clear(), so the next initQueueData call reloads into fresh lists.
   */
  @Override public void onLogout() {
    clear();
    isInit = false;
  }

  private QueueDataService() {
    AppLifeManager.getInstance().registerAccount(this);
  }

  /**
   * Every call after the first returns the same object.
   */
  public static QueueDataService getInstance() {
    if (instance == null) {
      instance = new QueueDataService();
    }
    return instance;
  }

  /**
   * Emits false at once when the shop id is 0 or the data is already loaded. Otherwise it returns
   * an Observable that does both database loads when subscribed, on the subscriber's thread, and
   * emits true.
   */
  public Observable<Boolean> initQueueData() {
    if (CommonUtilsKt.getShopId() == 0) {
      return Observable.just(false);
    }
    if (isInit) return Observable.just(false);
    isInit = true;
    return Observable.create(subscriber -> {
      subscriber.onStart();
      int size = queueList.size();
      CommonUtilsKt.sendNovaCodeLogI(QueueDataService.class, "initQueueData start", "size:" + size);
      // Start of the load window: now minus initOrderDayCount days. For example, a count of 2
      // gives now minus 172,800,000 ms.
      long startTime =
          CommonUtilsKt.currentTimeMillis() - 24 * 60 * 60 * 1000 * ParametersConfigManager.INSTANCE.getConfig()
          .getInitOrderDayCount();
      long lastTime = ShopConfigManager.getInstance().getLastResetTime();
      // A reset after the window start moves the start up to the reset time, so orders from before
      // the last resetQueue are not reloaded.
      if (lastTime > startTime) {
        startTime = lastTime;
      }
      // Available == 0 rows of this shop added after the window start; they replace queueList and
      // post an UpdateQueueEvent.
      List<QueueInfo> list = CommonUtilsKt.queueInfoDao()
          .queryBuilder()
          .where(QueueInfoDao.Properties.ShopId.eq(CommonUtilsKt.getShopId()),
              QueueInfoDao.Properties.Available.eq(0), QueueInfoDao.Properties.AddTime.gt(startTime))
          .list();

      QueueUtilKt.sortQueueList(list);
      updateQueueData(list);

      // Available == 1 rows that still have IsUpdate == 0, in the same window, capped at 1000
      // rows.
      List<QueueInfo> unAvailableQueueList = CommonUtilsKt.queueInfoDao()
          .queryBuilder()
          .where(QueueInfoDao.Properties.ShopId.eq(CommonUtilsKt.getShopId()),
              QueueInfoDao.Properties.IsUpdate.eq(0), QueueInfoDao.Properties.Available.eq(1),
              QueueInfoDao.Properties.AddTime.gt(startTime))
          .limit(1000)
          .list();
      // Makes the queried list itself the field's value.
      updateUnAvailableQueueList(unAvailableQueueList);
      if (unAvailableQueueList != null && this.unAvailableQueueList != unAvailableQueueList) {
        this.unAvailableQueueList.clear();
        this.unAvailableQueueList.addAll(unAvailableQueueList);
      }
      size = queueList.size();
      CommonUtilsKt.sendNovaCodeLog(QueueDataService.class, "initQueueData finish", "size:" + size);
      subscriber.onNext(true);
      subscriber.onCompleted();
    });
  }

  /**
   * Sorts the shared list in place, so every later read of queueList sees the new order.
   */
  public void sort() {
    QueueUtilKt.sortQueueList(queueList);
  }

  public void sort(int tableType) {
    List<QueueInfo> list = new ArrayList<>();
    if (queueList == null || queueList.size() == 0) return;
    for (QueueInfo info : queueList) {
      if (info != null && info.tableType == tableType && info.available == 0 &&
          info.status == 3) {
        list.add(info);
      }
    }
    QueueUtilKt.sortQueueList(list);
  }

  /**
   * Locks this instance, not QueueDataService.class, which the other list writers use. A null list
   * leaves the contents as they are, but the event is still posted.
   */
  public synchronized void updateQueueData(List<QueueInfo> list) {
    if (list != null) {
      queueList.clear();
      queueList.addAll(list);
    }
    EventBus.getDefault().post(new UpdateQueueEvent(true, "updateQueueData"));
  }

  /**
   * Stores the caller's list reference, so later changes the caller makes to that list show up
   * here.
   */
  public void updateUnAvailableQueueList(List<QueueInfo> list) {
    if (list != null) {
      unAvailableQueueList = list;
    }
  }

  /**
   * Returns the orders whose isUpdate is still 0. When there are none, it empties the backing
   * list, so updateUnAvailableQueueDatabase then returns early.
   */
  public List<QueueInfo> getUnAvailableQueueList() {
    List<QueueInfo> list = new ArrayList<>();
    if (unAvailableQueueList.size() > 0) {
      for (QueueInfo queueInfo : unAvailableQueueList) {
        if (queueInfo.isUpdate == 0) {
          list.add(queueInfo);
        }
      }
    }
    if (list.size() == 0)
    {
      unAvailableQueueList.clear();
    }
    return list;
  }

  /**
   * Skips orders whose shouldUpdateStatus() is false. Each remaining order is sent in full when
   * isUpdate is 0 or type is 1; otherwise only the fields whose status flag is 0 are sent. With no
   * orders the result is "[]".
   */
  public String getSyncQueueInfo(int type) {
    StringBuilder builder = new StringBuilder();
    builder.append("[");
    if (queueList.size() > 0) {
      HashMap<String, Object> params = new HashMap<>();
      for (QueueInfo info : queueList) {
        if (!info.shouldUpdateStatus()) {
          continue;
        }
        params.clear();
        if (info.isUpdate == 0 || type == 1) {
          QueueUtilKt.covertQueueInfoToJson(info, params);
          builder.append(AppContext.getGson().toJson(params));
          builder.append(',');
        } else {
          // Later checks overwrite "status". For example, callStatus 0 and mealStatus 0 together
          // send 5; adding skipStatus 0 sends 6; revokeStatus 0 finally sends the order's own
          // status.
          if (info.callStatus == 0) {
            params.put("callNoCount", info.callTimes);
            params.put("firstCallTime", info.callTime);
            params.put("status", 4);
          }
          if (info.mealStatus == 0) {
            params.put("mealTime", info.mealTime);
            params.put("status", 5);
          }
          if (info.skipStatus == 0) {
            params.put("passTime", info.passTime);
            params.put("status", 6);
          }
          if (info.revokeStatus == 0) {
            params.put("revokeTime", info.invokeTime);
            params.put("status", info.status);
          }
          if (info.scannedQrcode == 1) {
            // Changes the order itself from 1 to 2, so in this partial mode the scan status is
            // sent only once.
            info.scannedQrcode = 2;
            params.put("scanCodeStatus", info.scannedQrcode);
          }
          if (info.highPriority == 1) {
            params.put("highPriority", 1);
          }
          // An order with no changed field in partial mode is left out completely; orderViewId and
          // updateTime are added only when another field is present.
          if (params.size() > 0) {
            params.put("orderViewId", info.orderViewId);
            params.put("updateTime", info.updateTime);
            builder.append(AppContext.getGson().toJson(params));
            builder.append(',');
          }
        }
      }
    }

    // Drops the trailing comma from the last object; the builder always holds "[", so it is never
    // empty here.
    if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
      builder.deleteCharAt(builder.length() - 1);
    }
    builder.append("]");
    return builder.toString();
  }

  /**
   * The copy-and-mark step runs later on SingleBackService. It gathers the orders with isSave ==
   * 0, sets them to 1 and writes them in one transaction.
   */
  public void updateQueueDatabase() {
    if (queueList.size() == 0) {
      return;
    }
    SingleBackService.getInstance().handleEvent(new Runnable() {
      @Override public void run() {
        List<QueueInfo> list = new ArrayList<>();
        if (queueList.size() > 0) {
          // Takes the same class lock as insertQueue's add and queryQueueInfo, so an order cannot
          // be added while it is being gathered.
          synchronized (QueueDataService.class) {
            for (QueueInfo info : queueList) {
              if (info.isSave == 0) {
                list.add(info);
                info.isSave = 1;
              }
            }
          }
        }

        if (list.size() > 0) {
          CommonUtilsKt.queueInfoDao().updateInTx(list);
        }
      }
    });
  }

  /**
   * Writes the whole list on the calling thread and then stores its size as the last queue number.
   * An exception is printed and swallowed; if it comes from updateInTx, the size is not stored.
   */
  public void updateAllInQueueList() {
    try {
      if (queueList != null && queueList.size() > 0) {
        CommonUtilsKt.queueInfoDao().updateInTx(queueList);
      }

      ShopConfigManager.getInstance().setLastQueueNum(queueList.size());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Works like updateQueueDatabase but on the unavailable list, and without taking the class lock.
   */
  public void updateUnAvailableQueueDatabase() {
    if (unAvailableQueueList.size() == 0) {
      return;
    }
    SingleBackService.getInstance().handleEvent(new Runnable() {
      @Override public void run() {
        List<QueueInfo> list = new ArrayList<>();
        if (unAvailableQueueList.size() > 0) {
          for (QueueInfo info : unAvailableQueueList) {
            if (info.isSave == 0) {
              list.add(info);
              info.isSave = 1;
            }
          }
        }

        if (list.size() > 0) {
          CommonUtilsKt.queueInfoDao().updateInTx(list);
        }
      }
    });
  }

  public void updateQueueOrderStatus(String orderViewId, int status) {
    // An isMember of -1 leaves the membership field unchanged.
    updateQueueOrderStatus(orderViewId, status, -1);
  }

  /**
   * Resets the update flags of each order that shouldUpdateStatus() and whose updateTime is at or
   * before the given time; 0 matches all. For example, orders at 100 and 200 with updateTime 150
   * reset only the first. Each reset order gets isSave = 0, so the next database pass writes it.
   */
  public void updateQueueOrderStatus(long updateTime) {
    if (queueList != null && queueList.size() > 0) {
      for (QueueInfo info : queueList) {
        if (info.shouldUpdateStatus() && (info.updateTime <= updateTime || updateTime == 0)) {
          info.resetUpdateStatus();
          info.isSave = 0;
        }
      }
    }
  }

  public void updateQueueOrderStatus(String orderViewId, int status, int isMember) {
    updateQueueOrderStatus(orderViewId, status, isMember, 0);
  }

  /**
   * Searches queueList first and then unAvailableQueueList; the first case-insensitive id match
   * ends the search. Status 1 resets the update flags, but the updateTime check applies only to
   * queueList. isSave becomes 0 for the matched order whatever the status.
   */
  public void updateQueueOrderStatus(String orderViewId, int status, int isMember,
      long updateTime) {
    if (queueList != null && queueList.size() > 0) {
      for (QueueInfo info : queueList) {
        if (info.orderViewId.equalsIgnoreCase(orderViewId)) {
          if (status == 1 && (info.updateTime <= updateTime || updateTime == 0)) {
            info.resetUpdateStatus();
          }
          if (isMember >= 0) {
            info.isMember = isMember;
          }
          info.isSave = 0;
          return;
        }
      }
    }
    if (unAvailableQueueList != null && unAvailableQueueList.size() > 0) {
      for (QueueInfo info : unAvailableQueueList) {
        if (info.orderViewId.equalsIgnoreCase(orderViewId)) {
          if (status == 1) {
            info.resetUpdateStatus();
          }
          if (isMember >= 0) {
            info.isMember = isMember;
          }
          info.isSave = 0;
          return;
        }
      }
    }
  }

  /**
   * Keeps waiting orders whose table type is in the given list. They are sorted by add time when
   * skipCallNum is 0, and by sortNum otherwise.
   */
  public List<QueueInfo> getAllInQueueListByTable(List<TableTypeInfo> list) {
    int size = queueList.size();
    CommonUtilsKt.sendNovaCodeLogI(QueueDataService.class, "getAllInQueueList", "size:" + size);
    List<QueueInfo> newList = new ArrayList<>();
    if (queueList == null || queueList.size() == 0) return newList;
    List<Integer> tables = new ArrayList<>();
    for (int i = 0; i < list.size(); i++) {
      // The types are boxed Integers, so tables.contains(info.tableType) compares them with
      // equals.
      tables.add(list.get(i).type);
    }
    for (QueueInfo info : queueList) {
      if (info.available == 0 && info.status == 3 &&
          tables.contains(info.tableType)) {
        newList.add(info);
      }
    }
    if (ShopConfigManager.getInstance().getConfigDetail().skipCallNum == 0) {
      return QueueUtilKt.sortQueueListByAddTime(newList);
    }
    size = newList.size();
    CommonUtilsKt.sendNovaCodeLogI(QueueDataService.class, "getAllInQueueList finish", "list size:" + size);
    return QueueUtilKt.sortQueueListBySortNum(newList);
  }

  /**
   * Same filter and ordering as the table version, but over every table type.
   */
  public List<QueueInfo> getAllInQueueList() {
    List<QueueInfo> list = new ArrayList<>();
    if (queueList == null || queueList.size() == 0) return list;
    for (QueueInfo info : queueList) {
      if (info.available == 0 && info.status == 3) {
        list.add(info);
      }
    }
    if (ShopConfigManager.getInstance().getConfigDetail().skipCallNum == 0) {
      return QueueUtilKt.sortQueueListByAddTime(list);
    }
    return QueueUtilKt.sortQueueListBySortNum(list);
  }

  /**
   * Looks only at available orders with status 3 and compares phone numbers without regard to
   * case.
   */
  public boolean checkPhoneInQueue(String phone) {
    if (TextUtils.isEmpty(phone)) return false;
    if (queueList == null || queueList.size() == 0) return false;
    for (QueueInfo info : queueList) {
      if (info.available == 0 && info.status == 3
          && phone.equalsIgnoreCase(info.phoneNo)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Asks the database, not memory, so orders of any status or availability count if their AddTime
   * is after the time DateUtils.getDateTime gives for now.
   */
  public boolean checkPhoneInDay(String phone) {
    if (TextUtils.isEmpty(phone)) return false;
    long time = DateUtils.getDateTime(CommonUtilsKt.currentTimeMillis());
    return CommonUtilsKt.queueInfoDao()
        .queryBuilder()
        .where(QueueInfoDao.Properties.ShopId.eq(CommonUtilsKt.getShopId()),
            QueueInfoDao.Properties.PhoneNo.eq(phone), QueueInfoDao.Properties.AddTime.gt(time))
        .count() > 0;
  }

  public List<QueueInfo> getAllAvailableList() {
    // Returns the live list itself, so changes a caller makes also change the service's data.
    return queueList;
  }

  /**
   * Orders with status 5, 6 or 8, newest updateTime first; nulls would sort to the front.
   */
  public List<QueueInfo> getHistoryQueueList() {
    List<QueueInfo> list = new ArrayList<>();
    if (queueList == null || queueList.size() == 0) return list;
    for (QueueInfo info : queueList) {
      if (info.status == 5 || info.status == 8
          || info.status == 6) {
        list.add(info);
      }
    }
    Collections.sort(list, (a, b) -> {
      if (a == null && b == null) return 0;
      if (a == null) return -1;
      if (b == null) return 1;

      if (a.updateTime == b.updateTime) return 0;
      return a.updateTime > b.updateTime ? -1 : 1;
    });
    return list;
  }

  /**
   * Same as the other history query but limited to the listed table types; its comparator has no
   * null checks.
   */
  public List<QueueInfo> getHistoryQueueList(List<TableTypeInfo> list) {
    List<QueueInfo> newList = new ArrayList<>();
    if (queueList == null || queueList.size() == 0) return newList;
    List<Integer> tables = new ArrayList<>();
    for (int i = 0; i < list.size(); i++) {
      tables.add(list.get(i).type);
    }
    for (QueueInfo info : queueList) {
      if (tables.contains(info.tableType) && (info.status == 5
          || info.status == 8 || info.status == 6)) {
        newList.add(info);
      }
    }
    Collections.sort(newList, (a, b) -> {
      if (a.updateTime == b.updateTime) return 0;
      return a.updateTime > b.updateTime ? -1 : 1;
    });
    return newList;
  }

  public List<QueueInfo> query(int tableType) {
    return filterQueueListByType(tableType);
  }

  public List<QueueInfo> query(int tableType, int highPriority) {
    return filterQueueListByType(tableType, highPriority);
  }

  /**
   * The first order by sortNum among waiting orders of that type and priority, or null when there
   * is none.
   */
  public QueueInfo getQueueHead(int tableType, int highPriority) {
    List<QueueInfo> list = query(tableType, highPriority);
    if (list == null || list.size() == 0) {
      return null;
    }
    return list.get(0);
  }

  /**
   * Calls the observer straight away on the calling thread with the filtered list; nothing is
   * deferred.
   */
  public void queryAsync(QueueDataObserver observer, int tableType, int highPriority) {
    List<QueueInfo> list = filterQueueListByType(tableType, highPriority);
    if (observer != null) {
      observer.onQueueInfoChange(list);
    }
  }

  /**
   * Skips null entries and keeps waiting orders of one table type, ordered by sortNum.
   */
  private List<QueueInfo> filterQueueListByType(int tableType) {
    List<QueueInfo> list = new ArrayList<>();
    if (queueList == null || queueList.size() == 0) return list;
    for (QueueInfo info : queueList) {
      if (info != null && info.tableType == tableType && info.available == 0
          && info.status == 3) {
        list.add(info);
      }
    }
    return QueueUtilKt.sortQueueListBySortNum(list);
  }

  /**
   * Also requires highPriority to equal the argument, so priority and normal orders are queued
   * apart.
   */
  private List<QueueInfo> filterQueueListByType(int tableType, int highPriority) {
    List<QueueInfo> list = new ArrayList<>();
    if (queueList == null || queueList.size() == 0) return list;
    for (QueueInfo info : queueList) {
      if (info != null && info.tableType == tableType && info.available == 0
          && info.status == 3 && info.highPriority == highPriority) {
        list.add(info);
      }
    }
    return QueueUtilKt.sortQueueListBySortNum(list);
  }

  /**
   * Case-insensitive; only queueList is searched, not the unavailable list.
   */
  public boolean checkQueueOrder(String orderViewId) {
    for (QueueInfo info : queueList) {
      if (info.orderViewId.equalsIgnoreCase(orderViewId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Ignores a null order or an id that is empty or "0". A known id has its fields copied into the
   * existing object by updateQueueInfo, which also posts an event and a broadcast; a new id is
   * added under the class lock.
   */
  public void insertQueue(final QueueInfo data, boolean isLocal) {
    if (data == null) return;
    if (TextUtils.isEmpty(data.orderViewId) || "0".equals(data.orderViewId)) return;
    final boolean exist = checkQueueOrder(data.orderViewId);
    if (exist) {
      updateQueueInfo(data);
    } else {
      synchronized (QueueDataService.class) {
        queueList.add(data);
      }
    }
    // Set to 1 because the insertOrReplace below writes this object, so updateQueueDatabase leaves
    // it out.
    data.isSave = 1;
    Handler handler = new Handler(Looper.getMainLooper());
    // Posted to the main looper, so the database write happens after this method returns, even
    // when the method is called on the main thread.
    handler.post(new Runnable() {
      @Override public void run() {
        CommonUtilsKt.queueInfoDao().insertOrReplace(data);
      }
    });

    EventBus.getDefault().post(new UpdateQueueEvent(true, "insertQueue"));
    // Only orders that are not local and have source 1 or 9 go to pushNewOrder.
    if (!isLocal && (data.source == 1 || data.source == 9)) {
      QueueUtilKt.pushNewOrder(data);
    }
    LocalQueueDataProvider.Companion.getInstance().broadcastQueueData();
  }

  public void updateQueueInfo(QueueInfo data) {
    updateQueueInfo(data, 0);
  }

  /**
   * Copies the listed fields from data into the in-memory order with the same id, then sets
   * isUpdate and isSave to 0. Fields not listed, such as isMember and available, are kept. An
   * updateTime of 0 means now. The event and the broadcast follow even when no id matched, but not
   * when the list is empty.
   */
  public void updateQueueInfo(QueueInfo data, long updateTime) {
    if (data == null || queueList == null || queueList.size() == 0) return;
    for (QueueInfo info : queueList) {
      if (!info.orderViewId.equalsIgnoreCase(data.orderViewId)) continue;
      info.isUpdate = 0;
      info.isSave = 0;
      info.status = data.status;
      info.lastStatus = data.lastStatus;
      info.callTime = data.callTime;
      info.callTimes = data.callTimes;
      info.orderRemark = data.orderRemark;
      info.printStatus = data.printStatus;
      info.printTime = data.printTime;
      info.printNoteTime = data.printNoteTime;
      info.peopleCount = data.peopleCount;
      info.phoneNo = data.phoneNo;
      info.addTime = data.addTime;
      info.updateTime = updateTime == 0 ? CommonUtilsKt.currentTimeMillis() : updateTime;
      info.invokeTime = data.invokeTime;
      info.mealTime = data.mealTime;
      info.scannedQrcode = data.scannedQrcode;
      info.sortNum = data.sortNum;
      info.isInCallForTv = data.isInCallForTv;
      info.keepQueue = data.keepQueue;
      info.ignoreQueue = data.ignoreQueue;
      info.totalTime = data.totalTime;
      info.qrCodeUrl = data.qrCodeUrl;
      info.qrCodeUuid = data.qrCodeUuid;
      info.passTime = data.passTime;
      info.tableTypeName = data.tableTypeName;
      info.tableType = data.tableType;
      info.source = data.source;
      info.num = data.num;
      info.rePrintCount = data.rePrintCount;
      info.highPriority = data.highPriority;
      break;
    }
    EventBus.getDefault().post(new UpdateQueueEvent(true, "updateQueueInfo"));
    LocalQueueDataProvider.Companion.getInstance().broadcastQueueInfo(data);
  }

  /**
   * Builds a JSON array of the index entries with status 3, for example
   * {"orderViewId":id,"tableType":2,"index":4}. highPriority is added only when it is 1. An empty
   * map returns "[]" without recording lastRecord.
   */
  public String getQueueIndexListByType(long lastRecord) {
    synchronized (queueIndexList) {
      if (queueIndexList == null || queueIndexList.size() == 0) {
        return "[]";
      }
      StringBuilder builder = new StringBuilder();
      Map<String, Object> map = new HashMap<>();
      builder.append("[");
      for (Map.Entry<String, QueueInfo> queueInfoEntry : queueIndexList.entrySet()) {
        if (queueInfoEntry != null && queueInfoEntry.getValue() != null
            && queueInfoEntry.getValue().status == 3) {
          map.clear();
          try {
            map.put("orderViewId", queueInfoEntry.getKey());
            map.put("tableType", queueInfoEntry.getValue().tableType);
            map.put("index", queueInfoEntry.getValue().sortNum);
            if (queueInfoEntry.getValue().highPriority == 1) {
              map.put("highPriority", 1);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          if (map.size() > 0) {
            builder.append(AppContext.getGson().toJson(map));
            builder.append(',');
          }
        }
      }
      if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
        builder.deleteCharAt(builder.length() - 1);
      }
      builder.append("]");
      lastRecordIndexTime = lastRecord;
      return builder.toString();
    }
  }

  /**
   * Clears only when lastRecord is at least the value the latest getQueueIndexListByType recorded.
   * For example, with 500 recorded, 400 keeps the entries and 500 clears them.
   */
  public void clearQueueIndexList(long lastRecord) {
    synchronized (queueIndexList) {
      if (lastRecord >= lastRecordIndexTime) {
        queueIndexList.clear();
      }
    }
  }

  /**
   * Adds or refreshes an entry for each waiting order of the type; entries for other orders stay.
   */
  public void updateQueueIndexListByType(int tableType) {
    synchronized (queueIndexList) {
      List<QueueInfo> list = filterQueueListByType(tableType);
      for (QueueInfo info : list) {
        queueIndexList.put(info.orderViewId, info);
      }
    }
  }

  /**
   * Counts the waiting orders of one table type, both priorities together.
   */
  public int getWaitNum(int tableType) {
    int num = 0;
    for (QueueInfo info : queueList) {
      if (info.tableType == tableType && info.available == 0
          && info.status == 3) {
        num++;
      }
    }
    return num;
  }

  /**
   * Any argument that is not a QueueInfo gives 0.
   */
  @Override public int getWaitNum(Object data) {
    return data instanceof QueueInfo ? getWaitNum((QueueInfo) data) : 0;
  }

  @Override public QueueInfo queryFirst(int tableType) {
    List<QueueInfo> list = query(tableType);
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  /**
   * Orders ahead of data: same type and priority, waiting, with a smaller sortNum. For example,
   * sortNums 1, 2 and 5 with data.sortNum 5 give 2.
   */
  public int getWaitNum(QueueInfo data) {
    int num = 0;
    for (QueueInfo info : queueList) {
      if (info.tableType == data.tableType && info.available == 0
          && info.highPriority == data.highPriority && info.status == 3
          && info.sortNum < data.sortNum) {
        num++;
      }
    }
    return num;
  }

  /**
   * Blocks a reset while any available order has status 3, or has status 1 and was added less than
   * 2000 ms ago. For example, an order added at now minus 1500 ms blocks; at now minus 2500 ms it
   * does not.
   */
  public boolean checkCanReset() {
    long now = CommonUtilsKt.currentTimeMillis();
    for (QueueInfo info : queueList) {
      if (info.available == 0) {
        if (info.status == 3) {
          return false;
        }
        if (info.status == 1 && info.addTime + 2000 > now) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Marks every order unavailable and saved and writes the whole list before it is cleared; a
   * write failure is only logged. It then records the reset time, clears queue orders, posts the
   * event, empties the list, sets the last number to 0 and broadcasts.
   */
  public void resetQueue() {
    isZero = false;
    for (QueueInfo info : queueList) {
      if (info.available != 1) {
        info.available = 1;
      }
      info.isSave = 1;
    }
    try {
      CommonUtilsKt.queueInfoDao().updateInTx(queueList);
    } catch (Exception e) {
      CommonUtilsKt.sendNovaCodeLog(QueueDataService.class, "queueInfoDao", e);
    }

    ShopConfigManager.getInstance().setLastResetTime(CommonUtilsKt.currentTimeMillis());
    QueueUtilKt.clearQueueOrder();
    EventBus.getDefault().post(new UpdateQueueEvent(true, "resetQueue"));
    queueList.clear();
    ShopConfigManager.getInstance().setLastQueueNum(0);
    LocalQueueDataProvider.Companion.getInstance().broadcastQueueData();
  }

  /**
   * Next display number. It starts at queueStartNum minus 1 and takes the largest num among
   * available orders of the same type and priority with status 1, 3, 5, 6 or 8, then adds one.
   */
  public synchronized int getQueueNum(int tableType, int highPriority, String orderViewId) {
    int num = ShopConfigManager.getInstance().getConfigDetail().queueStartNum - 1;
    int countNum = 0;
    int sameHighPriority = 0;
    int sameQueueNumCount = 0;
    for (QueueInfo info : queueList) {
      countNum++;
      if (info.available == 0 && info.tableType == tableType && info.highPriority == highPriority) {
        sameHighPriority++;
        if (info.status == 1
            || info.status == 3
            || info.status == 5
            || info.status == 6
            || info.status == 8) {
          sameQueueNumCount++;
          num = Math.max(num, info.num);
        }
      }
    }

    // If the candidate's digits contain queueSkipNum, it adds 10 to the power of the digits after
    // the match. For example, with skip 4, 14 becomes 15 and 40 becomes 50.
    String skipNum = String.valueOf(ShopConfigManager.getInstance().getConfigDetail().queueSkipNum);
    String numStr = String.valueOf(num + 1);
    int index = numStr.indexOf(skipNum);
    if (index >= 0) {
      num = Integer.parseInt(numStr) + (int) Math.pow(10, numStr.length() - index - 1);
    } else {
      num = Integer.parseInt(numStr);
    }

    if (num != 0) {
      // 不等于0的情况
      isZero = false;
    } else if (!isZero) {
      // 首次出现0的情况
      isZero = true;
    } else {
      // 连续两次出现0的情况
      long currentTime = CommonUtilsKt.currentTimeMillis();
      // countNum, sameHighPriority and sameQueueNumCount are counted only for this log line.
      CommonUtilsKt.sendNovaCodeLog(QueueDataService.class, "queue_num_zero_error",
          "current_time: " + currentTime + ", order_id: " + orderViewId + ", table_type: "
              + tableType + ", highPriority: " + highPriority + ", countNum: " + countNum + ", "
              + sameHighPriority + ", " + sameQueueNumCount);
    }
    return num;
  }

  /**
   * Next sort position: the largest sortNum among waiting orders of the same type and priority,
   * plus 2 for priority orders or plus 1 otherwise. For example, a largest value of 7 with
   * priority 1 gives 9; with no orders, 2 or 1.
   */
  public int getQueueSortNum(int tableType, int highPriority) {
    int num = 0;
    for (QueueInfo info : queueList) {
      if (info.available == 0 && info.tableType == tableType
          && info.status == 3
          && info.highPriority == highPriority) {
        num = Math.max(num, info.sortNum);
      }
    }
    if (highPriority == 1) {
      num += 2;
    } else {
      ++num;
    }
    return num;
  }

  /**
   * Holds the class lock while it scans; null entries are skipped and ids are compared without
   * regard to case.
   */
  @Nullable public QueueInfo queryQueueInfo(String orderId) {
    synchronized (QueueDataService.class) {
      for (QueueInfo info : queueList) {
        if (info != null && info.orderViewId.equalsIgnoreCase(orderId)) {
          return info;
        }
      }
      return null;
    }
  }

  /**
   * Matches the id exactly across all shops in the database and returns the first row, or null.
   */
  @Nullable public QueueInfo queryQueueInfoInDB(String orderId) {
    synchronized (QueueDataService.class) {
      List<QueueInfo> list = CommonUtilsKt.queueInfoDao()
          .queryBuilder()
          .where(QueueInfoDao.Properties.OrderViewId.eq(orderId))
          .list();
      if (list != null && list.size() > 0) {
        return list.get(0);
      }
    }

    return null;
  }

  /**
   * Runs under the queueIndexList lock. Statuses 3, 4, 5, 6 and 8 work on the in-memory object
   * with the same id instead of the one passed in; if that object is missing, the call is logged
   * and stops. Time fields are stamped by status, and updateQueueStatus runs for every status that
   * reaches it.
   */
  public void changeQueueStatus(QueueInfo data, int status) {
    synchronized (queueIndexList) {
      if (data != null) {
        String orderId = data.orderViewId;
        int tableType = data.tableType;

        // 这些状态改为使用内存队列中的实例
        if (status == 4 || status == 5
            || status == 8 || status == 6
            || status == 3) {
          data = queryQueueInfo(orderId);
        }

        if (data == null) {
          CommonUtilsKt.sendNovaCodeLog(this, "changeQueueStatus", "orderViewId=" + orderId);
          return;
        }

        data.isSave = 0;
        long now = CommonUtilsKt.currentTimeMillis();
        if (status == 4) {
          // A repeated call keeps the first call time.
          if (data.callTime == 0) {
            data.callTime = now;
          }
          data.callStatus = 0;
          data.isInCallForTv = true;
        } else if (status == 6) {
          data.passTime = now;
          data.skipStatus = 0;
          data.isInCallForTv = false;
          // Statuses 6, 5 and 8 take the order out of the index map, so it drops out of the next
          // index JSON.
          queueIndexList.remove(data.orderViewId);
        } else if (status == 5) {
          data.mealTime = now;
          data.mealStatus = 0;
          data.isInCallForTv = false;
          queueIndexList.remove(data.orderViewId);
        } else if (status == 3) {
          data.invokeTime = now;
          data.revokeStatus = 0;
        } else if (status == 8) {
          data.cancelStatus = 0;
          data.isInCallForTv = false;
          queueIndexList.remove(data.orderViewId);
        }
        data.updateTime = now;

        // 更新callingList信息
        updateCallingList(data, status);
        // Status 4 only marks the order as calling; the status field changes for every other
        // status.
        if (status != 4) {
          data.lastStatus = data.status;
          data.status = status;
          QueueDataService service = getInstance();
          // 排序时内存中的queue为已修改的数据
          service.sort(tableType);
          // 刷新索引队列
          updateQueueIndexListByType(data.tableType);
          // 删除语音队列历史内容
          String num = CommonUtilsKt.numberFormat(data.num);
          // Builds the voice key. If numberFormat gives "12", the suffix is "!1!2!". It is
          // appended to flag, with "VIP" replaced by "vip!" for priority orders.
          StringBuilder builder = new StringBuilder();
          builder.append("!");
          for (int i = 0; i < num.length(); i++) {
            builder.append(num.charAt(i)).append("!");
          }

          String flag;
          if (data.highPriority == 1) {
            flag = data.flag.replace("VIP", "vip!") + builder;
          } else {
            flag = data.flag + builder;
          }

          QueueVoicePlayerManager.getInstance().remove(flag);
          LocalQueueDataProvider.Companion.getInstance().broadcastQueueData();
          LocalQueueDataProvider.Companion.getInstance().broadcastQueueCallInfo();
          EventBus.getDefault().post(new UpdateQueueEvent(true, "changeQueueStatus"));
        }
        QueueUtilKt.updateQueueStatus();
      }
    }
  }

  /**
   * Exact, case-insensitive match on the formatted number, over orders of any status.
   */
  public List<QueueInfo> searchQueueInfoWithNum(String num) {
    List<QueueInfo> list = new ArrayList<>();
    for (QueueInfo info : queueList) {
      if (num.equalsIgnoreCase(CommonUtilsKt.numberFormat(info.num))) {
        list.add(info);
      }
    }
    return list;
  }

  /**
   * Substring match on the stored phone; orders without a phone are skipped.
   */
  public List<QueueInfo> searchQueueInfoWithPhone(String phone) {
    List<QueueInfo> list = new ArrayList<>();
    for (QueueInfo info : queueList) {
      if (!TextUtils.isEmpty(info.phoneNo) && info.phoneNo.contains(phone)) {
        list.add(info);
      }
    }
    return list;
  }

  /**
   * Uses the instance lock. For 4, 5, 6 and 8, changeQueueStatus passes the in-memory object, so
   * the same instance is added and later removed.
   */
  private synchronized void updateCallingList(QueueInfo info, int status) {
    if (status == 4) {
      if (!callingQueueList.contains(info)) {
        callingQueueList.add(info);
      }
    } else if (status == 5
        || status == 6
        || status == 8) {
      if (callingQueueList.contains(info)) {
        callingQueueList.remove(info);
      }
    }
  }

  public List<QueueInfo> getCallingQueueList() {
    // Returns the live list, not a copy.
    return callingQueueList;
  }

  /**
   * Replaces the two lists with new instances, so lists handed out earlier keep their old
   * contents. The index map is emptied under its own lock.
   */
  public void clear() {
    queueList = new CopyOnWriteArrayList<>();
    unAvailableQueueList = new ArrayList<>();
    synchronized (queueIndexList) {
      queueIndexList.clear();
    }
  }
}
