/*
 * Sends the monitoring component's own metrics through a lazily created single instance. The
 * constructor builds common tags (platform, app version code, OS version, phone model) and creates
 * a MetricDataSendHelper with this object as its callback, marked as self-metric and forced onto
 * the Raptor tunnel. getInstance then loads the helper's sampling configuration. send and
 * getConfigRateData delegate to the helper, getUrl and transformSendData build the request URL and
 * body, and sendNow and flush only log.
 */
package com.dianping.monitor.impl;

import android.content.Context;
import android.net.Uri;

import com.dianping.monitor.BLog;
import com.dianping.monitor.UtilTools;
import com.dianping.monitor.metric.MetricData;
import com.dianping.monitor.metric.MetricDataSendHelper;
import com.dianping.monitor.metric.MetricSendCallback;
import com.dianping.monitor.metric.MetricSender2;
import com.dianping.monitor.metric.MetricUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控自身指标发送的相关实现
 * <p>
 * 能力和内部定义参考 {@link MetricSendV3Manager}
 */
class SelfMetricSendManager implements MetricDataSendHelper.Callback, MetricSender2 {

    private static final String TAG = "SelfMetric/V3";
    /**
     * Sent as the "v" query parameter, but only when getUrl builds the default URL.
     */
    private static final int VERSION = 3;
    private static final int PLATFORM = 1;
    private static boolean DEBUG = BaseMonitorService.DEBUG;
    /**
     * volatile lets threads that skip the lock see the instance reference written inside it.
     */
    private static volatile SelfMetricSendManager INSTANCE;

    private final MetricDataSendHelper metricDataSendHelper;
    private final List<String> commonTags = new ArrayList<String>();


    /**
     * The context is used only on the first successful call, and later calls ignore their
     * argument.
     */
    public static SelfMetricSendManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MetricSendV3Manager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SelfMetricSendManager(context);
                    INSTANCE.initSamplingConfig();
                }
            }
        }

        return INSTANCE;
    }

    private SelfMetricSendManager(Context context) {
        // The list order set here is the order passed to generateMetricProtocolData with every
        // batch.
        commonTags.add(String.valueOf(PLATFORM));
        commonTags.add(String.valueOf(UtilTools.getVersionCode(context)));
        commonTags.add(UtilTools.getSystemVersion());
        commonTags.add(UtilTools.getPhoneModel());

        metricDataSendHelper = new MetricDataSendHelper(this, false);

        // 标记为监控自身的指标数据
        metricDataSendHelper.setIsSelfMetricData(true);
        // 强制使用 Raptor 通道上报
        metricDataSendHelper.setIsForceUseRaptorTunnel(true);
    }

    private void initSamplingConfig() {
        metricDataSendHelper.initSamplingConfig();
    }

    @Override
    public String getUrl(String userAgent, String deviceToken, String originalUrl) {
        // A null originalUrl gives the configured metric URL plus v=3. Otherwise the given URL is
        // kept as-is with no version parameter.
        Uri.Builder builder = (originalUrl == null) ? Uri.parse(CatConfig.getMetrixUrl()).buildUpon().appendQueryParameter("v", String.valueOf(VERSION)) : Uri.parse(originalUrl).buildUpon();
        // p is always appended, even when the given URL already carries one.
        builder.appendQueryParameter("p", userAgent);
        // With a null token the URL ends up as, for example, base?v=3&p=<userAgent>, with no
        // unionId.
        if (deviceToken != null) {
            builder.appendQueryParameter("unionId", deviceToken);
        }

        String url = builder.toString();
        BLog.info(TAG, "metric url: " + url);

        return url;
    }

    @Override
    public String transformSendData(List<MetricData> dataList) {
        // Every batch is serialized together with the same commonTags built in the constructor.
        String sendData = MetricUtils.generateMetricProtocolData(commonTags, dataList);
        BLog.info(TAG, "self metric send data: " + sendData);

        return sendData;
    }

    /**
     * 自监控的指标不支持该方法
     */
    @Override
    public void sendNow(MetricData metricData, MetricSendCallback callback) {
        // The callback is not invoked, so a caller waiting on it gets no result.
        BLog.info(TAG, "self monitor not support sendNow.");
    }

    @Override
    public void send(MetricData metricData) {
        metricDataSendHelper.send(metricData);
    }

    @Override
    public int getConfigRateData(String metricName) {
        return metricDataSendHelper.getConfigRateData(metricName);
    }

    @Override
    public void flush() {
        // Nothing is forced out by this call, and any data the helper holds stays with it.
        BLog.info(TAG, "self monitor not support flush.");
    }
}
