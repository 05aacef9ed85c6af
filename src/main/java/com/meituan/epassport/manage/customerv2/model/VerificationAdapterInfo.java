/*
 * Holds the data for one row in the list of verification methods. The fragment fills one instance
 * per row. itemType tells the row kind: 1 is a group heading that sets only findCategoryModeName,
 * and 2 is a selectable method that also carries the mode code, the legal person's name and the
 * hint text.
 */
package com.meituan.epassport.manage.customerv2.model;

import android.support.annotation.Keep;

@Keep
public class VerificationAdapterInfo {

    /**
     * 找回账户验证方式
     */
    private String findCategoryMode;

    /**
     * 验证框的提示文案
     */
    private String findCategoryName;

    /**
     * 验证框 里面的提示水印文案
     */
    private String findCategoryHint;

    /**
     * 1 tip 标题
     * 2 验证方式
     */
    private int itemType;

    /**
     * 找回账户的验证方式具体文案
     */
    private String findCategoryModeName;

    public String getFindCategoryMode() {
        return findCategoryMode;
    }

    /**
     * The mode is the server's verification code, such as COMPANY_AGENT_MOBILE, and the fragment
     * switches on it when a row is clicked. Heading rows never set it, so it stays null for them.
     */
    public void setFindCategoryMode(String findCategoryMode) {
        this.findCategoryMode = findCategoryMode;
    }

    public String getFindCategoryName() {
        return findCategoryName;
    }

    public void setFindCategoryName(String findCategoryName) {
        this.findCategoryName = findCategoryName;
    }

    public String getFindCategoryHint() {
        return findCategoryHint;
    }

    public void setFindCategoryHint(String findCategoryHint) {
        this.findCategoryHint = findCategoryHint;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getFindCategoryModeName() {
        return findCategoryModeName;
    }

    public void setFindCategoryModeName(String findCategoryModeName) {
        this.findCategoryModeName = findCategoryModeName;
    }
}
