/*
 * Serializable record of one queue order from the cloud service, exposed through the
 * IQueueOrderInfo getters. Its public fields can be set directly, and most getters just return one
 * of them, so renaming or retyping a field changes what the interface reports. Several fields have
 * no getter here, and four getters have no backing field and return constants. @Keep preserves the
 * field names under code shrinking.
 */
package com.dianping.horai.base.cloud.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.dianping.horai.base.model.IQueueOrderInfo;
import com.dianping.horai.base.utils.QOrderConstant;

import java.io.Serializable;

@Keep
public class QueueOrderDetailModel implements Serializable, IQueueOrderInfo {

    /**
     * The annotation lets lint check values against the QOrderConstant.OrderStatus constants;
     * nothing checks the value at run time.
     */
    @QOrderConstant.OrderStatus
    public int status;

    @Nullable
    public String orderViewId;

    @Nullable
    public String queueNo;

    //排队卡备注
    @Nullable
    public String orderRemark;

    public long addTime;

    public long mealTime;

    public long firstCallTime;

    /**
     * QCloudOperateManager.updateQueueOrder sends callNoCount + 1 with each status update, without
     * changing this field.
     */
    public int callNoCount;

    @Nullable
    public String phoneNo;

    @Nullable
    public String tableTypeName;

    public int tableType;

    public String tableDesc;

    /**
     * 桌号展示
     */
    public String tableName;

    public int reserve;

    public String posOrderId;

    public String tableId;

    public String orderType;

    /**
     * 桌台编号
     */
    @Nullable
    public String tableCode;

    public int printCount;

    public long revokeTime;

    public int scanCodeStatus;

    public long reserveTime;

    public long preOrderTime;

    /**
     * 预点单单号
     */
    public String preOrderId;

    /**
     * 桌台选择预点单状态
     */
    public int preOrderStatus;

    @Nullable
    public String qrCodeUrl;

    @Nullable
    public String qrCodeUuid;

    public long passTime;

    public int source;

    public int waitingMinutes;

    /**
     * Exposed through getNum().
     */
    public int no;

    /**
     * 排序字段
     */
    public int sortNum;

    /**
     * 序号
     */
    public int index;

    /**
     * 数量重置
     */
    public int reset;

    /**
     * 就餐人数
     */
    public int peopleCount;

    /**
     * 人数下限
     */
    public int orderMin;

    /**
     * 人数上限
     */
    public int orderMax;

    /**
     * 会员类型
     */
    public int memberType;

    /**
     * 会员等级
     */
    public int memberLevel;

    /**
     * 桌台类型标识
     */
    @Nullable
    public String tableTypeFlag;

    /**
     * May be null; callers of getExtraInfo must check before reading labels or labelType.
     */
    @Nullable
    public OrderExtraInfoModel extraInfo;

    @Override
    public String getOrderViewId() {
        return orderViewId;
    }

    @Override
    public String getTableCode() {
        return tableCode;
    }

    public OrderExtraInfoModel getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(OrderExtraInfoModel extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Returns tableTypeFlag, the same flag kind that TableWaitInfo carries for each table type.
     */
    @Override
    public String getFlag() {
        return tableTypeFlag;
    }

    public String getPreOrderId() {
        return preOrderId;
    }

    public String getTableId() {
        return tableId;
    }

    @Override
    public int getNum() {
        return no;
    }

    /**
     * Fixed at 0; memberType and memberLevel are not consulted.
     */
    @Override
    public int isMember() {
        return 0;
    }

    @Override
    public int getTableType() {
        return tableType;
    }

    @Override
    public String getTableTypeName() {
        return tableTypeName;
    }

    @Override
    public String getPhoneNo() {
        return phoneNo;
    }

    /**
     * Reports callNoCount.
     */
    @Override
    public int getCallTimes() {
        return callNoCount;
    }

    @Override
    public long getAddTime() {
        return addTime;
    }

    @Override
    public long getMealTime() {
        return mealTime;
    }

    @Override
    public long getReserveTime() {
        return reserveTime;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public long getPassTime() {
        return passTime;
    }

    /**
     * Reports firstCallTime; no other call time is kept in this record.
     */
    @Override
    public long getCallTime() {
        return firstCallTime;
    }

    @Override
    public int getSource() {
        return source;
    }

    /**
     * True only when passTime is strictly greater than mealTime: passTime 1000 and mealTime 900
     * give true, while equal values, including both 0, give false.
     */
    @Override
    public boolean isDelay() {
        return passTime > mealTime;
    }

    @Override
    public String getOrderRemark() {
        return orderRemark;
    }

    /**
     * getAvailable, getHighPriority and getIgnoreQueue each return a fixed 0, since no field here
     * holds those values.
     */
    @Override
    public int getAvailable() {
        return 0;
    }

    @Override
    public int getHighPriority() {
        return 0;
    }

    @Override
    public int getIgnoreQueue() {
        return 0;
    }

}
