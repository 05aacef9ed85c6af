package com.sankuai.ng.common.env.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the swimlane lookup: one entry per swimlane, with its hosts by unique key.
 */
public class SwimlaneResult {
    @SerializedName("data")
    public List<SwimlaneData> data;

    public static class SwimlaneData {
        @SerializedName("swimlane")
        public String swimlane;
        @SerializedName("feature")
        public String feature;
        @SerializedName("author")
        public String author;
        @SerializedName("env")
        public String env;
        @SerializedName("hosts")
        public JsonObject hosts;
    }
}
