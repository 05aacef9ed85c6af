package com.dianping.horai.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dianping.horai.base.manager.HoraiAccountManager;
import com.dianping.horai.base.manager.HornConfigManager;
import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.survey.SurveyRetrofitSingleton;
import com.dianping.horai.base.survey.model.SurveyResponse;
import com.dianping.horai.base.survey.request.SurveyRequest;
import com.dianping.horai.base.web.HoraiWebActivity;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

/**
 * 问券调研工具类
 * 负责问券的获取和展示
 */
public class SurveyUtils {
    
    /**
     * Log tag shared by every message in both request paths.
     */
    private static final String TAG = "问券请求";
    
    /**
     * 更新问券信息
     * @param activity 当前Activity
     * @param callback 回调
     */
    public static void updateRedPoint(Activity activity, SurveyCallback callback) {
        // Each call creates a new service proxy from the shared survey Retrofit client.
        SurveyRequest request = SurveyRetrofitSingleton.getRetrofit().create(SurveyRequest.class);
        
        // 获取问券ID
        String surveyId = HornConfigManager.INSTANCE.getSurveyId();
        // -1 is sent when no survey id is configured, meaning an empty or null string.
        long surveyIdLong = -1;
        if (!TextUtils.isEmpty(surveyId)) {
            // A configured id that is not numeric reports onError(-1) and returns before any
            // request is made.
            try {
                surveyIdLong = Long.parseLong(surveyId);
            } catch (Exception e) {
                LogUtilsKt.debugLog(TAG, "问券id解析出错" + e.getMessage());
                if (callback != null) {
                    callback.onError(-1, "问券id解析出错");
                }
                return;
            }
        }
        
        LogUtilsKt.debugLog(TAG, "请求问券信息，surveyId: " + surveyIdLong);

        // Sends the shop id, the parsed survey id, terminal type 21 and the current login token.
        // The call is asynchronous, so this method returns before any callback runs.
        Call<SurveyResponse> surveyService = request.queryPoiSurvey(
                ShopConfigManager.getInstance().getShopId(),
                surveyIdLong,
                21,
                HoraiAccountManager.getInstance().getToken()
        );
        
        surveyService.enqueue(new Callback<SurveyResponse>() {
            @Override
            public void onResponse(@NonNull Call<SurveyResponse> call, @NonNull Response<SurveyResponse> response) {
                // Requires both a 2xx HTTP status and a non-null body. The envelope's statusCode
                // is logged but never checked.
                if (response.isSuccessful() && response.body() != null) {
                    SurveyResponse surveyResponse = response.body();
                    LogUtilsKt.debugLog(TAG, "请求成功, code: " + surveyResponse.statusCode + 
                        ", msg: " + surveyResponse.errorDescription);
                    LogUtilsKt.debugLog(TAG, surveyResponse.data != null ? surveyResponse.data.toString() : "data为空");
                    
                    // 判断是否命中
                    if (callback != null && surveyResponse.data != null && surveyResponse.data.hitResult != null) {
                        // Example of how a hit is judged: hit=true with no missReason reports
                        // success, and missReason code 1003 reports success whatever hit is. Code
                        // 1001 or 1002, or hit=false with no missReason, reports "hit未命中". With a
                        // null callback, null data or a null hitResult, neither method of the
                        // callback runs.
                        SurveyResponse.HitResult hitResult = surveyResponse.data.hitResult;

                        // 如果hit为true且没有missReason，说明命中
                        // 如果missReason的code为1001或1002，说明未命中
                        if ((hitResult.hit && hitResult.missReason == null) ||
                            (hitResult.missReason != null
                                && hitResult.missReason.code != 1001 && hitResult.missReason.code != 1002)) {
                            LogUtilsKt.debugLog(TAG, "hit命中: " + surveyResponse.data.hitResult);
                            callback.onSuccess(surveyResponse);
                        } else {
                            callback.onError(-1, "hit未命中");
                        }
                    }
                } else {
                    // A non-2xx status or an empty body reports onError(-1).
                    LogUtilsKt.debugLog(TAG, "请求失败");
                    if (callback != null) {
                        callback.onError(-1, "请求失败");
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<SurveyResponse> call, @NonNull Throwable t) {
                LogUtilsKt.debugLog(TAG, "请求异常: " + t.getMessage());
                if (callback != null) {
                    // Passes on the throwable's own message, which may be null.
                    callback.onError(-1, t.getMessage());
                }
            }
        });
    }
    
    /**
     * 查询商家问券并根据surveyUrl是否有值进行跳转
     * @param activity 当前Activity
     * @param poiId 门店ID
     * @param surveyId 问券ID
     * @param terminalType 终端类型
     * @param token 登录token
     */
    public static void queryPoiSurvey(
            final Activity activity, 
            long poiId, 
            long surveyId, 
            int terminalType, 
            String token
    ) {
        // Unlike updateRedPoint, this method takes every query value from its caller and reports
        // the result to the user through the activity rather than through a callback.
        LogUtilsKt.debugLog(TAG, "请求问券信息，surveyId: " + surveyId);
        
        SurveyRequest request = SurveyRetrofitSingleton.getRetrofit().create(SurveyRequest.class);
        Call<SurveyResponse> call = request.queryPoiSurvey(poiId, surveyId, terminalType, token);
        
        call.enqueue(new Callback<SurveyResponse>() {
            @Override
            public void onResponse(@NonNull Call<SurveyResponse> call, @NonNull Response<SurveyResponse> response) {
                // Only a non-empty surveyUrl opens a page. A successful response with no data or
                // an empty URL shows the "暂无问券调查" toast instead.
                if (response.isSuccessful() && response.body() != null) {
                    SurveyResponse surveyResponse = response.body();
                    LogUtilsKt.debugLog(TAG, "请求成功, code: " + surveyResponse.statusCode + 
                        ", msg: " + surveyResponse.errorDescription);
                    
                    // 检查surveyUrl是否有值
                    String surveyUrl = surveyResponse.data != null ? surveyResponse.data.surveyUrl : null;

                    if (surveyUrl != null && !surveyUrl.isEmpty()) {
                        // surveyUrl有值，跳转到Web页面
                        Intent intent = new Intent(activity, HoraiWebActivity.class);
                        // The extras give the web page its URL and a title name, and tell it not
                        // to show a title bar.
                        LogUtilsKt.debugLog(TAG, "使用反馈跳转URL: " + surveyUrl);
                        intent.putExtra("url", surveyUrl);
                        intent.putExtra("titleName", "使用反馈");
                        intent.putExtra("needShowTitle", false);
                        // Runs in the network callback and uses the captured activity to start the
                        // page.
                        activity.startActivity(intent);
                    } else {
                        // surveyUrl为空，不跳转并提示
                        LogUtilsKt.debugLog(TAG, "使用反馈点击，surveyUrl为空，不跳转");
                        CommonUtilsKt.shortToast(activity, "暂无问券调查");
                    }
                } else {
                    // A non-2xx status or an empty body is only logged, with no toast, unlike a
                    // transport failure.
                    LogUtilsKt.debugLog(TAG, "请求失败");
                }
            }
            
            @Override
            public void onFailure(@NonNull Call<SurveyResponse> call, @NonNull Throwable t) {
                LogUtilsKt.debugLog(TAG, "请求异常: " + t.getMessage());
                // A transport failure always shows the network-error toast through the captured
                // activity.
                CommonUtilsKt.shortToast(activity, "网络异常，请稍后再试");
            }
        });
    }
    
    /**
     * 问券回调接口
     */
    public interface SurveyCallback {
        /**
         * Called by updateRedPoint only when the survey counts as a hit.
         */
        void onSuccess(SurveyResponse response);
        /**
         * Every error that updateRedPoint reports uses code -1.
         */
        void onError(int code, String message);
    }
}
