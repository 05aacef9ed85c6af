// Stand-in for the older EPassport SDK's list of accounts bound to a phone.
package com.meituan.epassport.modules.password.model;

import java.io.Serializable;
import java.util.List;

public class AccInfo implements Serializable {
    private List<Account> list;

    public List<Account> getList() {
        return list;
    }

    public static class Account implements Serializable {
        public String login;
        public String partKey;
        public String name;
    }
}
