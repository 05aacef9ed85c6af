/*
 * Turns a BabelModel into a kitefly Log and sends it with Babel.logRT. The log text, tag and
 * option map are always passed to the Log.Builder, while boxed fields are passed only when
 * non-null and string fields only when non-empty, so unset values never reach the builder.
 */
package com.sankuai.meituan.mapfoundation.babel;

import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;

/**
 * babel 埋点服务
 */
public class BabelService {
    public static void report(BabelModel babelModel) {
        // A null model sends nothing and does not throw.
        if (babelModel == null) {
            return;
        }
        Log.Builder log = new Log.Builder(babelModel.log);
        log.tag(babelModel.tag).optional(babelModel.option);

        if(babelModel.isLv4Local != null){
            log.lv4LocalStatus(babelModel.isLv4Local);
        }

        if(babelModel.isNewLog != null){
            log.newLogStatus(babelModel.isNewLog);
        }

        if(babelModel.ts != null){
            log.ts(babelModel.ts);
        }

        if(babelModel.value != null){
            log.value(babelModel.value);
        }

        // TextUtils.isEmpty treats null and "" alike, so an empty reportChannel, token, details or
        // raw is skipped.
        if(!TextUtils.isEmpty(babelModel.reportChannel)){
            log.reportChannel(babelModel.reportChannel);
        }

        if(!TextUtils.isEmpty(babelModel.token)){
            log.token(babelModel.token);
        }
        if(!TextUtils.isEmpty(babelModel.details)){
            log.details(babelModel.details);
        }
        if(!TextUtils.isEmpty(babelModel.raw)){
            log.raw(babelModel.raw);
        }

        Babel.logRT(log.build());
    }
}
