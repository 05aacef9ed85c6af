package com.meituan.epassport.manage.forgot.model;

import android.support.annotation.Keep;

import com.meituan.epassport.base.network.model.AccountExData;
import java.io.Serializable;
import java.util.List;

/**
 * The accounts bound to a phone, as the find-password flow lists them.
 */
@Keep
public class AccInfo implements Serializable {
    private List<Account> list;

    public List<Account> getList() {
        return list;
    }

    public void setList(List<Account> list) {
        this.list = list;
    }

    /**
     * One account, with its login, merchant name, last sign-in time, extra lines and the ticket to reset it with.
     */
    @Keep
    public static class Account implements Serializable {
        public String login;
        public String name;
        public String lastLoginTime;
        public List<AccountExData> exData;
        public String ticket;
    }
}
