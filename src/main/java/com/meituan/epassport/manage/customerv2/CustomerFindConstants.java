/*
 * Integer codes shared by the find-account flow, kept as compile-time constants in one class that
 * holds no state or logic.
 */
package com.meituan.epassport.manage.customerv2;

public class CustomerFindConstants {
    public static final int VERFICATION_BIND_PHONE_CODE = 2002;
    //营业执照
    public static final int VERFICATION_ELICENSE_CODE = 2029;
    //人脸识别
    public static final int VERFICATION_FACE_CODE = 2031;
    //营业执照验证失败
    public static final int VERFICATION_ELICENSE_FAIL_CODE = 2051;
}
