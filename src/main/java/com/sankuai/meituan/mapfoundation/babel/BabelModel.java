/*
 * Holds the fields of one Babel log event, filled through the nested Builder and read field by
 * field by BabelService.report. The boxed fields ts, value, isLv4Local and isNewLog stay null
 * until their builder setter runs, so report can tell an unset field from zero or false. Builder
 * writes into the one instance made in its constructor, so build returns that same object every
 * time and later setter calls still change it.
 */
package com.sankuai.meituan.mapfoundation.babel;

import java.util.HashMap;
import java.util.Map;

public class BabelModel {
    public String log;
    /**
     * Set only by Builder.optional, which stores a shallow HashMap copy, so later changes to the
     * caller's map do not reach this model; a null map leaves the field untouched.
     */
    public Map<String, Object> option;
    public String tag;
    public String reportChannel;
    public Long ts;
    public String token;
    public Double value;
    public String details;
    public String raw;
    public Boolean isLv4Local;
    public Boolean isNewLog;

    @Override
    public String toString() {
        return "BabelModel{" +
                "log='" + log + '\'' +
                ", option=" + option +
                ", tag='" + tag + '\'' +
                ", reportChannel='" + reportChannel + '\'' +
                ", ts=" + ts +
                ", token='" + token + '\'' +
                ", value=" + value +
                ", details='" + details + '\'' +
                ", raw='" + raw + '\'' +
                ", isLv4Local=" + isLv4Local +
                ", isNewLog=" + isNewLog +
                '}';
    }

    public static class Builder {
        /**
         * The single instance that every setter mutates; build returns this reference, not a copy.
         */
        BabelModel babelModel;

        public Builder() {
            babelModel = new BabelModel();
        }

        public Builder reportChannel(String reportChannel){
            babelModel.reportChannel = reportChannel;
            return this;
        }

        public Builder log(String log){
            babelModel.log = log;
            return this;
        }

        public Builder tag(String tag){
            babelModel.tag = tag;
            return this;
        }

        /**
         * The primitive argument is autoboxed, so after this call ts is non-null even for 0 and
         * report will forward it.
         */
        public Builder ts(long ts){
            babelModel.ts = ts;
            return this;
        }

        public Builder token(String token){
            babelModel.token = token;
            return this;
        }

        public Builder optional(Map<String, Object> Optional){
            if (Optional != null) {
                babelModel.option = new HashMap<>(Optional);
            }
            return this;
        }

        public Builder value(double value){
            babelModel.value = value;
            return this;
        }

        public Builder details(String details){
            babelModel.details = details;
            return this;
        }

        public Builder raw(String raw){
            babelModel.raw = raw;
            return this;
        }

        public Builder lv4LocalStatus(boolean status){
            babelModel.isLv4Local = status;
            return this;
        }

        public Builder newLogStatus(boolean status){
            babelModel.isNewLog = status;
            return this;
        }

        public BabelModel build() {
            return babelModel;
        }
    }
}
