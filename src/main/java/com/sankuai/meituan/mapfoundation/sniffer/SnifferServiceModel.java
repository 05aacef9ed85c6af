/*
 * Carries one log record for SnifferService: module, type, description, free-form log text, a
 * weight and a parameter map, all held as public mutable fields. The nested Builder sets these
 * fields one at a time on a single instance and returns that instance from build. toString prints
 * every field.
 */
package com.sankuai.meituan.mapfoundation.sniffer;

import java.util.HashMap;

public class SnifferServiceModel {

    public String module;       // 地图模块
    public String type;         // 采集类型 如下载场景下 type为 DOWNLOAD_START
    public String describe;     // describe 描述信息，包含相关参数及意义
    public String log;          // 复杂信息可以通过 log传输
    /**
     * Stays 1 unless the builder or the caller sets another value.
     */
    public long weight = 1;     // 采集权重，为了性能高频采集数据对权重参数做限制
    public HashMap<String, String> map;     // 上传参数map

    @Override
    public String toString() {
        return "SnifferServiceModel{" +
                "module='" + module + '\'' +
                ", type='" + type + '\'' +
                ", describe='" + describe + '\'' +
                ", log='" + log + '\'' +
                ", weight='" + weight + '\'' +
                ", map='" + map + '\'' +
                '}';
    }

    public static class Builder {
        /**
         * Created once per Builder. build returns this same object without copying it, so later
         * setter calls on the builder still change a model that was already built.
         */
        private final SnifferServiceModel model;

        public Builder() {
            model = new SnifferServiceModel();
        }

        public Builder module(String module) {
            model.module = module;
            return this;
        }

        public Builder type(String type) {
            model.type = type;
            return this;
        }

        public Builder describe(String describe) {
            model.describe = describe;
            return this;
        }

        public Builder log(String log) {
            model.log = log;
            return this;
        }

        public Builder weight(long weight) {
            model.weight = weight;
            return this;
        }

        public Builder map(HashMap<String, String> map) {
            // The map is stored by reference, so changes the caller makes to it later show up in
            // the model.
            model.map = map;
            return this;
        }

        public SnifferServiceModel build() {
            return model;
        }
    }
}
