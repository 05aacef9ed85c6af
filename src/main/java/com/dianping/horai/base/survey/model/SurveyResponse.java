/*
 * Gson model of the survey query response. It holds a status code and error text around nested
 * data, and that data holds the survey link and a hit result with an optional miss reason.
 * SurveyUtils reads surveyUrl to decide whether to open a page, and reads hitResult and missReason
 * to decide whether to report a hit. Every class is marked @Keep so the SerializedName fields
 * survive shrinking.
 */
package com.dianping.horai.base.survey.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 问券调研接口响应数据模型
 */
@Keep
public class SurveyResponse {
    
    /**
     * Only logged. Neither SurveyUtils path checks this value to decide success.
     */
    @SerializedName("statusCode")
    public int statusCode;
    
    /**
     * Only logged, alongside statusCode.
     */
    @SerializedName("errorDescription")
    public String errorDescription;
    
    /**
     * May be null. Both request paths check for null before reading it.
     */
    @SerializedName("data")
    public SurveyData data;
    
    /**
     * 问券数据
     */
    @Keep
    public static class SurveyData {
        /**
         * queryPoiSurvey opens this in a web page only when it is neither null nor empty, and
         * otherwise shows a toast.
         */
        @SerializedName("surveyUrl")
        public String surveyUrl;
        
        /**
         * updateRedPoint reports nothing when this is null.
         */
        @SerializedName("hitResult")
        public HitResult hitResult;
        
        @Override
        public String toString() {
            return "SurveyData{" +
                    "surveyUrl='" + surveyUrl + '\'' +
                    ", hitResult=" + hitResult +
                    '}';
        }
    }
    
    /**
     * 命中结果
     */
    @Keep
    public static class HitResult {
        /**
         * A hit counts as a success only when missReason is null.
         */
        @SerializedName("hit")
        public boolean hit;
        
        /**
         * When present, its code decides the result even if hit is true.
         */
        @SerializedName("missReason")
        public MissReason missReason;
        
        @Override
        public String toString() {
            return "HitResult{" +
                    "hit=" + hit +
                    ", missReason=" + missReason +
                    '}';
        }
    }
    
    /**
     * 未命中原因
     */
    @Keep
    public static class MissReason {
        /**
         * updateRedPoint treats codes 1001 and 1002 as a miss and any other code as a hit.
         */
        @SerializedName("code")
        public int code;
        
        @SerializedName("msg")
        public String msg;
        
        @Override
        public String toString() {
            return "MissReason{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    '}';
        }
    }
    
    /**
     * Nests the toString of data, which in turn nests hitResult and missReason, so one log line
     * shows the whole response.
     */
    @Override
    public String toString() {
        return "SurveyResponse{" +
                "statusCode=" + statusCode +
                ", errorDescription='" + errorDescription + '\'' +
                ", data=" + data +
                '}';
    }
}
