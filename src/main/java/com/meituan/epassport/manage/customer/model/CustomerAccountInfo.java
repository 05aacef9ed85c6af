/*
 * A response model holding a list of customer account entries and a request code. The nested
 * AccountInfo entries expose their fields through getters only, except the select flag, which
 * callers can toggle to mark which entry is chosen.
 */
package com.meituan.epassport.manage.customer.model;

import android.support.annotation.Keep;

import com.meituan.epassport.base.network.model.DataBaseModel;

import java.io.Serializable;
import java.util.List;

@Keep
public class CustomerAccountInfo extends DataBaseModel {


    private List<AccountInfo> customerAcctInfos;
    private String requestCode;

    public List<AccountInfo> getCustomerAcctInfos() {
        return customerAcctInfos;
    }

    public void setCustomerAcctInfos(List<AccountInfo> customerAcctInfos) {
        this.customerAcctInfos = customerAcctInfos;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * AccountInfo is a non-static inner class, so each instance is tied to an enclosing
     * CustomerAccountInfo.
     */
    @Keep
    public class AccountInfo implements Serializable{

        private String acctId;
        private String bizLine;
        private String customerId;
        private String customerName;
        private String customerType;
        private String login;
        private String phone;
        /**
         * This is the only field with a setter here; the other fields have no setters in this
         * code, so they get values only when the object is populated from outside.
         */
        private boolean select;
        private boolean submit;

        public String getAcctId() {
            return acctId;
        }

        public String getPhone() {
            return phone;
        }

        public String getLogin() {
            return login;
        }

        public String getCustomerId() {
            return customerId;
        }

        public String getCustomerName() {
            return customerName;
        }

        public boolean isSubmit() {
            return submit;
        }

        public String getBizLine() {
            return bizLine;
        }

        public String getCustomerType() {
            return customerType;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
