/*
 * Callbacks for an account logging in, with its AccountInfo, and for logging out.
 */
package com.dianping.horai.base.manager;

import com.dianping.horai.base.model.AccountInfo;

public interface IAccountLife {
    void onLogin(AccountInfo accountInfo);
    void onLogout();
}
