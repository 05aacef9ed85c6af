package com.dianping.horai.base.survey.request;

import com.dianping.horai.base.survey.model.SurveyResponse;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * 问券调研接口
 */
public interface SurveyRequest {
    
    /**
     * 查询商家问券
     * @param poiId 门店ID
     * @param surveyId 问券ID
     * @param terminalType 终端类型
     * @param token 登录token
     * @return 问券响应
     */
    @GET("cem/gw/survey/queryPoiSurvey")
    Call<SurveyResponse> queryPoiSurvey(
            @Query("poiId") long poiId,
            @Query("surveyId") long surveyId,
            @Query("terminalType") int terminalType,
            @Query("token") String token
    );
}
