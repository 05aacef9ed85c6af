/*
 * Shared constant values for account management: result codes, fragment tag keys, keys for the
 * manager-recovery materials, and the Intent extra keys that EPassportAccountManager writes tip
 * texts under.
 */
package com.meituan.epassport.manage;

/**
 * 帐号管理常量类
 */

public class ManagerConstants {

    /**
     * 隐私权限token
     */
    public static final String PRIVACY_TOKEN_CUSTOMER_MANAGER = "YOUR_PRIVACY_TOKEN";

    /**
     * Numeric codes that sit next to the fragment keys; each int must stay distinct so a
     * comparison picks one case.
     */
    public static final int NEED_UPLOAD_QUALIFICATION = 1069;//需上传资质
    public static final int NEED_LEGAL_VERIFY = 1070;//需进行法人（企业）或者店主（个体）认证
    /**
     * Tag strings for fragments; each value equals the simple class name it refers to, so a rename
     * of that class does not change the tag.
     */
    public static final String KEY_CHECKING_FRAGMENT = "CheckingFragment";//正在审核的fragment
    public static final String KEY_OPERATORAUTHENTICATION_FRAGMENT = "OperatorAuthenticationFragment";//运营者认证
    public static final String KEY_SUBMITQUALIFICATION_FRAGMENT = "SubmitQualificationFragment";//上传资质
    public static final String KEY_FINDMANAGERACCOUNT_FRAGMENT = "FindManagerAccountFragment";//申请人信息提交的页面
    public static final String KEY_FINDACCOUNTVERIFICATION_FRAGMENT = "FindAccountVerificationFragment";//申请人、法人、店主信息核对页面
    public static final String KEY_FINDACCOUNTMANAGER_FRAGMENT = "FindAccountManagerFragment";//到达找回帐号页面
    //公司申请人手机号
    public static final String COMPANY_AGENT_MOBILE = "COMPANY_AGENT_MOBILE";
    //公司法人手机号
    public static final String COMPANY_LEGAL_PERSON_MOBILE = "COMPANY_LEGAL_PERSON_MOBILE";
    //公司法人营业执照
    public static final String COMPANY_LEGAL_PERSON_TELICENSE = "COMPANY_LEGAL_PERSON_TELICENSE";
    //公司法人人脸照片
    public static final String COMPANY_LEGAL_PERSON_FACE = "COMPANY_LEGAL_PERSON_FACE";
    //个体店主手机号
    public static final String PERSONAL_LEGAL_PERSON_MOBILE = "PERSONAL_LEGAL_PERSON_MOBILE";
    //个体店主人脸照片
    public static final String PERSONAL_LEGAL_PERSON_FACE = "PERSONAL_LEGAL_PERSON_FACE";

    /**
     * Extra keys written by startModifyPasswordActivity and the device log and device manage
     * starters; changing a value breaks any page that reads the old string.
     */
    public static final String CHANGE_PW_FIRST_TIPS = "first_tips";
    public static final String CHANGE_PW_SECOND_TIPS = "second_tips";
    public static final String DEVICE_LOG_TIPS = "device_log_tips";
    public static final String DEVICE_MANAGE_TIPS = "device_manage_tips";

}
