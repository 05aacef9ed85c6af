/*
 * Caches the shop's authority entries and answers, for a given code, which level the shop holds.
 * The cache is filled from ShopConfigManager when the single instance is built, and
 * setAuthorityList replaces it and writes the new list back there. Levels are ordered none, read,
 * operate, so the check methods compare with >= and a higher level includes the lower ones.
 */
package com.dianping.horai.base.manager.authority;

import android.text.TextUtils;

import com.dianping.horai.base.manager.config.ShopConfigManager;
import com.dianping.horai.base.mapimodel.OQWQueueShopAuthority;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>
 * 商家权限管理类
 * </p>
 */
public class AuthorityLeaveManager {

    /** 无权限 */
    public static final int AUTHORITY_NONE = 0;

    /** 只读权限 */
    public static final int AUTHORITY_READ = 1;

    /** 可操作权限 */
    public static final int AUTHORITY_OPERATE = 2;
    /**
     * Built lazily on the first getInstance call.
     */
    private static AuthorityLeaveManager instance;
    private List<OQWQueueShopAuthority> authorityList = new ArrayList<>();

    public static AuthorityLeaveManager getInstance() {
        if ( instance == null ) {
            instance = new AuthorityLeaveManager();
        }
        return instance;
    }

    private AuthorityLeaveManager() {
        init();
    }

    /**
     * <p>
     * 初始化数据
     * </p>
     */
    private void init() {
        // May leave the list null; setAuthorityList and queryAuthority both allow for that.
        authorityList = ShopConfigManager.getInstance().getAuthorityList();
    }

    /**
     * Replaces the contents in place; a null array makes Collections.addAll throw after the list
     * has already been cleared.
     */
    public void setAuthorityList( OQWQueueShopAuthority[] authoritys ) {
        if ( authorityList == null ) {
            authorityList = new ArrayList<>();
        } else {
            authorityList.clear();
        }
        Collections.addAll( authorityList, authoritys );
        // 设置权限数据
        ShopConfigManager.getInstance().setAuthorityList( authorityList );
    }

    /**
     * <p>
     * 根据权限code查看权限等级
     * </p>
     */
    public int queryAuthority( String code ) {
        // The first non-null entry whose code matches wins; a null or empty list or an unknown
        // code yields AUTHORITY_NONE.
        if ( authorityList != null && authorityList.size() > 0 ) {
            for ( OQWQueueShopAuthority authority : authorityList ) {
                if ( authority != null && TextUtils.equals( authority.authorityCode, code ) ) {
                    return authority.authorityLeave;
                }
            }
        }
        return AUTHORITY_NONE;
    }

    /**
     * <p>
     * 根据传入的code判断有无读取权限
     * </p>
     */
    public boolean checkRead(String code){
        // An entry with level 1 passes this check; one with level 0 does not.
        return queryAuthority(code) >= AUTHORITY_READ ;
    }

    /**
     * <p>
     * 根据传入的code判断有无操作权限
     * </p>
     */
    public boolean checkOperate(String code){
        // Only level 2 or above passes, so a read-only entry (1) returns false here but true in
        // checkRead.
        return queryAuthority(code) >= AUTHORITY_OPERATE ;
    }
}
