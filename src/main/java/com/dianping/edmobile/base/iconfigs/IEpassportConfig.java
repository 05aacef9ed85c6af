/*
 * Hands the EPassport SDK its required parameters and the theme it should use.
 */
package com.dianping.edmobile.base.iconfigs;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.theme.EPassportTheme;

public interface IEpassportConfig {
    EPassportSDK.IRequiredParams getEPassportSDKIRequiredParams();
    EPassportTheme getEPassportTheme();
}
