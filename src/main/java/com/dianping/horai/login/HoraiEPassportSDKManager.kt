/*
 * Configures and starts the passport login SDK. It first picks the SDK environment from the
 * network debug flag, then installs the SDK with the application, a theme and a parameters object,
 * and finally initialises the account manager. The environment is set before `install`, and
 * `EPassportAccountManager.init` runs last. The SDK pulls its parameters from an anonymous
 * `IRequiredParams` whose getters are evaluated on each call, so the version, channel, UUID and
 * login type reflect the state at the time the SDK asks for them.
 */
package com.dianping.horai.login

import com.dianping.edmobile.base.debug.DebugManager
import com.dianping.horai.base.initapplication.AppContext
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.UUidManager
import com.dianping.horai.base.utils.getAppId
import com.dianping.edmobile.base.app.EdMobileAppCompat
import com.meituan.epassport.base.EPassportSdkManager
import com.meituan.epassport.base.IRequiredParams
import com.meituan.epassport.base.theme.EPassportTheme
import com.meituan.epassport.manage.EPassportAccountManager

object HoraiEPassportSDKManager {

    /**
     * This value is passed to `setEnv` when network debugging is off.
     */
    private const val EP_ENV_TYPE_RELEASE = 4

    private const val EP_ENV_TYPE_DEBUG = 1

    fun init() {
        // In network debug mode, shark is enabled before the debug environment is selected.
        if (DebugManager.isIsNetDebug()) {
            EPassportSdkManager.enableShark()
            EPassportSdkManager.setEnv(EP_ENV_TYPE_DEBUG)
        } else {
            EPassportSdkManager.setEnv(EP_ENV_TYPE_RELEASE)
        }
        EPassportSdkManager.install(AppContext.getApplication(), getEPassportTheme(), getLoginRequiredParams())
        EPassportAccountManager.init()
    }

    /**
     * `themeColor` receives a resolved colour value, while `toolbarTitleColor` receives the
     * resource id itself.
     */
    private fun getEPassportTheme() =
        EPassportTheme.Builder(AppContext.getApplication())
            .themeColor(AppContext.getApplication().resources.getColor(R.color.cancel_text_color))
            .toolbarTitleColor(R.color.cancel_text_color)
            .buttonDrawable(R.drawable.login_button_bg)
            .build()


    private fun getLoginRequiredParams(): IRequiredParams {
        return object : IRequiredParams {
            override fun getAppid(): String {
                // The app id is computed from the `EdMobileAppCompat` instance and converted to a
                // string.
                return getAppId(EdMobileAppCompat.instance()).toString()
            }

            override fun getAppKey(): String {
                return "YOUR_APP_KEY"
            }

            override fun getAppVersion(): String {
                // This returns an empty string when `BaseUtils` cannot read the package info.
                return BaseUtils.versionName()
            }

            override fun getAppSecret(): String {
                return "66656e6762616f7a68656e646579616f68756f61"
            }

            override fun getBgSource(): Int {
                // The value is read from the account manager on every call, so it follows whether
                // the current login is an RMS login (17) or not (1).
                val instance = HoraiAccountManager.getInstance()
                return if (instance.isRmsLogin) {
                    17
                } else {
                    1
                }
            }

            override fun getBizLine(): String {
                // Several parameters in this object return empty strings or fixed constants rather
                // than values computed at runtime.
                return ""
            }

            override fun getBizServicePhone(): String {
                return ""
            }

            override fun getChannel(): String {
                return com.dianping.horai.base.utils.getChannel(AppContext.getApplication())
            }


            override fun getOrgId(): String {
                return ""
            }

            override fun getUUID(): String {
                return UUidManager.getUUid()
            }

            override fun getInterCodeEnv(): String {
                return ""
            }

            override fun getSubBrandWaimaiAppKey(): String {
                return ""
            }

            override fun getLogDebug(): Boolean {
                // Debug logging is requested regardless of whether network debug mode is on.
                return true
            }

            override fun getPartType(): Int {
                return 0
            }

            override fun getLanguageType(): String {
                return ""
            }

            override fun getPartKey(): String {
                return ""
            }

            override fun getSubBrandWaimaiAppSecret(): String {
                return ""
            }

            override fun getLanguageEnv(): String {
                return ""
            }

            override fun getSsoHostAppId(): Int {
                return 99
            }

            override fun getSsoTitle(): String {
                return "排队应用SSO登陆"
            }

            override fun getMultilingualEnabled(): Boolean {
                return false
            }

            override fun getFp(): String {
                return ""
            }


        }
    }



}
