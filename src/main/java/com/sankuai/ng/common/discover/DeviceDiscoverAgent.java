/*
 * Tracks devices that announce themselves by encrypted UDP broadcasts on port 8008 and reports
 * them to per-type listeners. start() creates a receiver whose listener decrypts each packet with
 * RC4, parses the JSON into DeviceInfo, updates mRegisteredDevices and notifies listeners whose
 * key matches the device type or ANY. A scheduled task evicts devices that have been silent for
 * over 60 seconds and reports them as lost. discoverDevice() starts the agent lazily, registers
 * the listener and replays devices already known; stop() quits the receiver and the evictor and
 * drops the listeners.
 */
package com.sankuai.ng.common.discover;

import com.google.gson.Gson;
import com.sankuai.ng.common.cipher.rc4.RC4;
import com.sankuai.ng.common.threadpool.Schedulers;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 设备发现代理类
 *
 */
final class DeviceDiscoverAgent implements IDiscoverAgent{

    /**
     * 默认的设备发现端口号：8008
     */
    private static final int DEVICE_DISCOVER_PORT = 8008;

    /**
     * 任意类型设备标识
     */
    private static final String ANY_DEVICE_TYPE = "ANY";

    /**
     * 用户注册的设备发现监听器的集合
     */
    private Map<String, IDiscoverListener> mDiscoverMap = new HashMap<>();

    /**
     * 当前已发现的在线设备实例
     */
    private List<DeviceInfo> mRegisteredDevices;

    /**
     * 设备最长保活时长，超过这个时长认为设备已经下线了。取值单位是毫秒
     */
    private static final long MAX_KEEPALIVE_TIME = TimeUnit.SECONDS.toMillis(60);

    /**
     * 表征发现代理是否已经被启动
     */
    private AtomicBoolean mStarted;

    /**
     * UDP包接收器
     */
    private DatagramBroadcastReceiver mDatagramBroadcastReceiver;

    /**
     * 设备保活检查失效的清理服务
     */
    private ScheduledExecutorService mEvictorService;

    /**
     * 设备保活检查频率
     */
    private static final long EVICTOR_FREQUENCY = TimeUnit.SECONDS.toMillis(30);

    /**
     * 构造方法
     */
    public DeviceDiscoverAgent(){
        mRegisteredDevices = new ArrayList<>();

        mStarted = new AtomicBoolean(false);
    }

    /**
     * 注册设备扫描监听器，根据监听器去上报设备发现和失联情况。
     *
     * @param deviceType 要发现的设备种类
     * @param listener 设备扫描监听器
     */
    @Override
    public void discoverDevice(String deviceType, IDiscoverListener listener) {
        // Receiving starts lazily on the first registration; start() itself prevents a double
        // start.
        if(!mStarted.get()){
            start(); //启动发现代理
        }

        if(null == deviceType || deviceType.length() == 0){
            // A null or empty type registers under ANY, which matches every device type.
            deviceType = ANY_DEVICE_TYPE; //如果输入的设备标识为空，则转为“任意设备”
        }

        synchronized (mDiscoverMap) {
            // There is one listener per type key, so registering again for the same type replaces
            // the earlier listener.
            mDiscoverMap.put(deviceType, listener);
        }

        //刚添加完监听，把已发现的匹配设备回调给监听器
        synchronized (mRegisteredDevices) {
            for (DeviceInfo device : mRegisteredDevices) {
                // Replays only devices still marked FOUND that match the requested type, or all of
                // them for ANY.
                if ((deviceType.equals(device.deviceType) || ANY_DEVICE_TYPE.equals(deviceType))
                        && device.deviceStatus == DeviceStatus.FOUND) {
                    listener.onDeviceFound(device);
                }
            }
        }
    }

    /**
     * 启动常规UDP去发现设备
     */
    @Override
    public void start() {
        // compareAndSet makes concurrent calls start only one receiver and one evictor.
        if(mStarted.compareAndSet(false, true)) { //空闲状态可启动发现代理，如果已经启动了，则什么都不做
            //创建udp包接收器并启动接收数据
            mDatagramBroadcastReceiver = new DatagramBroadcastReceiver(DEVICE_DISCOVER_PORT);
            mDatagramBroadcastReceiver.addBroadcastReceiveListener(new DeviceBroadcastReceiver()); //设置接收器的监听器
            // A new receiver is built on each start, since a receiver that has quit cannot run
            // again.
            mDatagramBroadcastReceiver.start(); //启动接收线程

            //构建设备保活清理服务
            mEvictorService = Schedulers.newThread();
            // The first check runs 30 s after start, then every 30 s.
            mEvictorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    synchronized (mRegisteredDevices) {
                        Iterator<DeviceInfo> it = mRegisteredDevices.iterator();
                        while (it.hasNext()) {
                            DeviceInfo device = it.next();
                            //判断设备是否已经过期
                            if((System.currentTimeMillis() - device.getLastestUpdateTime()) > MAX_KEEPALIVE_TIME) {
                                // Removal goes through the iterator so the list can change while
                                // it is being scanned.
                                it.remove();

                                //需要回调监听器，告诉设备已经丢失
                                synchronized (mDiscoverMap) {
                                    for (Map.Entry<String, IDiscoverListener> entry : mDiscoverMap.entrySet()) {
                                        // The lock order here is devices, then listeners;
                                        // onReceive and discoverDevice never hold both locks at
                                        // once, so no lock cycle forms.
                                        if (null != entry
                                                && (entry.getKey().equals(device.deviceType)
                                                || entry.getKey().equals(ANY_DEVICE_TYPE))) {
                                            // The status is set to LOST only when a matching
                                            // listener exists, though the device leaves the list
                                            // either way.
                                            device.deviceStatus = DeviceStatus.LOST;
                                            entry.getValue().onDeviceLost(device);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }, EVICTOR_FREQUENCY, EVICTOR_FREQUENCY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 停止扫描设备，释放相关资源
     */
    @Override
    public void stop() {
        // Known devices are not cleared, so discoverDevice() after a restart replays them until
        // the new evictor removes stale ones.
        if(mStarted.get()){
            //状态复位
            mStarted.set(false);

            //通知接收线程退出
            mDatagramBroadcastReceiver.quit();

            //清空发现器集合
            mDiscoverMap.clear();

            //关闭设备过期清理服务
            mEvictorService.shutdownNow();
            // shutdownNow cancels the periodic eviction; a new executor is created on the next
            // start().
            mEvictorService = null;
        }
    }

    /**
     * 设备数据包接收器
     */
    private final class DeviceBroadcastReceiver implements DatagramBroadcastReceiver.IBroadcastReceiveListener{

        /**
         * 设备数据包接收器的接收回调
         *
         * @param data
         */
        @Override
        public void onReceive(DatagramPacket data){
            if(null == data)
                return;

            try {
                //对接收到的设备广播消息解密
                byte[] message = data.getData();
                byte[] key = DeviceSecureKey.initKey();
                // The whole datagram is decrypted; the receiver copies exactly the received bytes,
                // so no trailing buffer space is included.
                byte[] decryData = RC4.decry_RC4(message, key, false);

                //提取出设备信息
                String deviceInfoString = new String(decryData);
                Gson gson = new Gson();
                DeviceInfo deviceInfo = gson.fromJson(deviceInfoString, DeviceInfo.class);

                synchronized (mRegisteredDevices){
                    //先移除旧记录，设备仍在线则刷新时间后重新加入
                    mRegisteredDevices.remove(deviceInfo);
                    if (deviceInfo.deviceStatus == DeviceStatus.FOUND){
                        deviceInfo.setLastestUpdateTime(System.currentTimeMillis());
                        mRegisteredDevices.add(deviceInfo);
                    }
                }

                //回调用户注册的监听器
                synchronized (mDiscoverMap){
                    for(Map.Entry<String, IDiscoverListener> entry : mDiscoverMap.entrySet()){
                        if(null != entry
                                && (entry.getKey().equals(deviceInfo.deviceType)
                                || entry.getKey().equals(ANY_DEVICE_TYPE))) {
                            // Announcements with any status other than FOUND are passed on as lost
                            // devices.
                            if (deviceInfo.deviceStatus == DeviceStatus.FOUND) {
                                entry.getValue().onDeviceFound(deviceInfo);
                            } else {
                                entry.getValue().onDeviceLost(deviceInfo);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Decryption or parsing failures, such as malformed JSON, drop only this packet.
                e.printStackTrace();
            }
        }
    }

}
