// Stand-in for the older EPassport SDK's account-login screen options: which inputs keep their text and whether the waimai hint shows.
package com.meituan.epassport.modules.login.model;

public class AccountLoginViewState {
    private final boolean keepTenantInput;
    private final boolean keepPassword;
    private final boolean keepWaimaiHint;
    private final boolean keepWarnHint;

    private AccountLoginViewState(Builder builder) {
        keepTenantInput = builder.keepTenantInput;
        keepPassword = builder.keepPassword;
        keepWaimaiHint = builder.keepWaimaiHint;
        keepWarnHint = builder.keepWarnHint;
    }

    public boolean isKeepTenantInput() {
        return keepTenantInput;
    }

    public boolean isKeepPassword() {
        return keepPassword;
    }

    public boolean isKeepWaimaiHint() {
        return keepWaimaiHint;
    }

    public boolean isKeepWarnHint() {
        return keepWarnHint;
    }

    public static class Builder {
        private boolean keepTenantInput = true;
        private boolean keepPassword = true;
        private boolean keepWaimaiHint = true;
        private boolean keepWarnHint = true;

        public Builder keepTenantInput(boolean keep) {
            keepTenantInput = keep;
            return this;
        }

        public Builder keepPassword(boolean keep) {
            keepPassword = keep;
            return this;
        }

        public Builder keepWaimaiHint(boolean keep) {
            keepWaimaiHint = keep;
            return this;
        }

        public Builder keepWarnHint(boolean keep) {
            keepWarnHint = keep;
            return this;
        }

        public AccountLoginViewState build() {
            return new AccountLoginViewState(this);
        }
    }
}
