/*
 * Launches in-app ACTION_VIEW intents for URIs, with the shorter overloads chaining down to one
 * method and filling in no extras, flag -1 and no result callback. That method refuses null input,
 * a URI without a scheme, or one that starts with none of the allowed schemes; otherwise it builds
 * the intent, limits it to the caller's own package and starts it. The optional callback learns of
 * success or receives the thrown exception.
 */
package com.meituan.epassport.base.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.meituan.epassport.base.constants.EpassportIntentConstants;

public class EpassportIntentCenter {

    public static boolean startActivity(Context context, Uri location) {
        return startActivity(context, location, null);
    }

    public static boolean startActivity(Context context, Uri location, Bundle bundle) {
        // -1 is the value configIntent reads as leave the intent's flags unset.
        return startActivity(context, location, bundle, -1);
    }


    public static boolean startActivity(Context context, Uri location, Bundle bundle, int flag) {
        return startActivity(context, location, bundle, flag, null);
    }

    public static boolean startActivity(Context context, Uri location, Bundle bundle, int flag, EpassportIntentResult result) {
        if (context == null || location == null) {
            return false;
        }

        if (location.getScheme() == null) {
            return false;
        }
        if (!EpassportIntentCenter.isSafeUrl(location)) {
            return false;
        }
        try {
            Intent intent = configIntent(context, location, bundle, flag);
            context.startActivity(intent);
            if (result != null) {
                result.success();
            }
            return true;
        } catch (Exception e) {
            if (result != null) {
                result.fail(e);
            }
            return false;
        }
    }

    public static Intent configIntent(Context context, Uri location, Bundle bundle, int flag) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(location);

        if (-1 != flag) {
            // setFlags replaces any flags already on the intent, so the full set must be passed in
            // one value.
            intent.setFlags(flag);
        }

        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (context != null) {
            // Setting the package limits resolution to activities of this same app.
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }

    public static boolean isSafeUrl(Uri uri) {
        for (String safeScheme : EpassportIntentConstants.SAFE_SCHEMES) {
            if (uri.toString().startsWith(safeScheme)) {
                return true;
            }
        }
        return false;
    }
}
