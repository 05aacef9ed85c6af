/*
 * Converts the stored login record, a TokenBaseModel read and written through
 * EPassportPersistUtil, to and from a flat string-keyed map. getUserInfo copies token, account and
 * needChange fields under the KEY_ constants. setUserInfo builds a fresh model from a map that
 * uses those same keys and persists it, so a map from getUserInfo can be fed back in. Parts of the
 * stored model that are null are left out of the map, not written as null entries.
 */
package com.meituan.epassport.base.mcsupport;

import com.google.gson.reflect.TypeToken;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.NeedChangeModel;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.utils.GsonUtil;
import com.meituan.epassport.base.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountAdapter implements IAccountAdapter {
    /**
     * Map keys shared by getUserInfo and setUserInfo; renaming one changes the map contract in
     * both directions.
     */
    private static final String KEY_NEED_CHANGE = "needChangeTo";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_EXPIRE_IN = "expireIn";
    private static final String KEY_REFRESH_IN = "refreshIn";
    private static final String KEY_ACCOUNT = "accountLogin";
    private static final String KEY_NAME = "accountName";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_MOBILE = "maskMobile";
    private static final String KEY_ID = "id";
    private static final String KEY_BG_SOURCES = "bgSources";

    @Override
    public Map<String, Object> getUserInfo() {
        TokenBaseModel tokenBaseModel = EPassportPersistUtil.getTokenBaseModel();
        HashMap<String, Object> userInfo = new HashMap<>();
        AccessToken accessToken = tokenBaseModel.getAccessToken();
        // Each group below is skipped when its part of the model is null, so a caller must treat
        // any key as possibly absent.
        if (accessToken != null) {
            userInfo.put(KEY_ACCESS_TOKEN, accessToken.getAccessToken());
            userInfo.put(KEY_REFRESH_TOKEN, accessToken.getRefreshToken());
            userInfo.put(KEY_EXPIRE_IN, accessToken.getExpireIn());
            userInfo.put(KEY_REFRESH_IN, accessToken.getRefreshIn());
        }
        AccountInfo bizAcct = tokenBaseModel.getBizAcct();
        if (bizAcct != null) {
            userInfo.put(KEY_ID, bizAcct.getId());
            userInfo.put(KEY_ACCOUNT, bizAcct.getLogin());
            userInfo.put(KEY_NAME, bizAcct.getName());
            userInfo.put(KEY_MOBILE, bizAcct.getMaskMobile());
            userInfo.put(KEY_CONTACT, bizAcct.getContact());
            userInfo.put(KEY_BG_SOURCES, bizAcct.getBgSources());
        }
        NeedChangeModel needChange = tokenBaseModel.getNeedChange();
        if (needChange != null) {
            userInfo.put(KEY_NEED_CHANGE, needChange);
        }
        return userInfo;
    }

    @Override
    public boolean setUserInfo(Map<String, Object> userInfo) {
        // The model is linked to its three parts before any map value is read; the setters below
        // then fill those same objects in place.
        TokenBaseModel model = new TokenBaseModel();
        AccessToken accessToken = new AccessToken();
        AccountInfo accountInfo = new AccountInfo();
        NeedChangeModel changeModel = new NeedChangeModel();
        model.setAccessToken(accessToken);
        model.setBizAcct(accountInfo);
        model.setNeedChange(changeModel);
        try {
            // Each cast expects the exact boxed type: a Long under expireIn or id, or a number
            // under a String key, throws ClassCastException, and the catch turns that into false.
            accessToken.setAccessToken((String) userInfo.get(KEY_ACCESS_TOKEN));
            accessToken.setRefreshToken((String) userInfo.get(KEY_REFRESH_TOKEN));
            accessToken.setExpireIn((Integer) userInfo.get(KEY_EXPIRE_IN));
            accessToken.setRefreshIn((Integer) userInfo.get(KEY_REFRESH_IN));
            accountInfo.setLogin((String) userInfo.get(KEY_ACCOUNT));
            accountInfo.setName((String) userInfo.get(KEY_NAME));
            accountInfo.setContact((String) userInfo.get(KEY_CONTACT));
            accountInfo.setMaskMobile((String) userInfo.get(KEY_MOBILE));
            accountInfo.setId((Integer) userInfo.get(KEY_ID));
            Type type = new TypeToken<List<Integer>>() {
            }.getType();
            // bgSources may arrive as a list, as getUserInfo gives it, or as JSON text. For example,
            // "[1,2]" gives a list of 1 and 2.
            Object bgSources = userInfo.get(KEY_BG_SOURCES);
            // A missing bgSources value is null, so it takes the else branch and reaches
            // GsonUtil.fromJson as null.
            if (bgSources instanceof List) {
                accountInfo.setBgSources((List<Integer>) bgSources);
            } else {
                accountInfo.setBgSources(
                    GsonUtil.fromJson((String) bgSources, type));
            }
            // Reached only when every field above was read without throwing, so a failed cast
            // persists nothing.
            EPassportPersistUtil.setAccount(model);
            return true;
        } catch (Throwable t) {
            LogUtils.error("AccountAdapter", t);
            return false;
        }
    }
}
