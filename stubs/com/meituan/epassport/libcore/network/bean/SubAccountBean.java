// Stand-in for the older EPassport SDK's answer about a sub-account (created or looked up).
package com.meituan.epassport.libcore.network.bean;

import java.io.Serializable;

public class SubAccountBean implements Serializable {
    private BizAcctInfoTOBean bizAcctInfoTO;

    public BizAcctInfoTOBean getBizAcctInfoTO() {
        return bizAcctInfoTO;
    }

    public static class BizAcctInfoTOBean implements Serializable {
        private int id;
        private String login;
        private String name;

        public int getId() {
            return id;
        }

        public String getLogin() {
            return login;
        }

        public String getName() {
            return name;
        }
    }
}
