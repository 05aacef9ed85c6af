/*
 * Holds the SDK's constants and builds, for a given context, the collaborators a DFPManager needs.
 * MTGInterfaces wires up four pieces. One is a provider of fixed identity strings. Another is an
 * environment checker that reads the proxy, runtime, root and emulator detectors along with
 * MTGuard. The third is an AES cipher routed through MTGuard, and the last is a callback that
 * caches a returned fingerprint id in MTGuard.mDfpID. These are passed, with an
 * Ok3CandyInterceptor and the version string, into defaultDfpManager when the class is
 * constructed.
 */
package com.meituan.android.common.utils.mtguard

import android.content.Context
import com.meituan.android.common.candy.Ok3CandyInterceptor
import com.meituan.android.common.dfingerprint.DFPIdCallBack
import com.meituan.android.common.dfingerprint.DFPInfoProvider
import com.meituan.android.common.dfingerprint.DFPManager
import com.meituan.android.common.dfingerprint.collection.utils.AccessibilityUtils
import com.meituan.android.common.dfingerprint.interfaces.IAdditionalEnvCheck
import com.meituan.android.common.dfingerprint.interfaces.ICypher
import com.meituan.android.common.emulatordetection.EmulatorDetectionProcessor
import com.meituan.android.common.mtguard.MTGuard
import com.meituan.android.common.mtguard.wtscore.plugin.detection.Env
import com.meituan.android.common.mtguard.wtscore.plugin.detection.EnvCheck
import com.meituan.android.common.proxydetection.ProxyDetectionProcessor
import com.meituan.android.common.rootdetection.RootDetectionProcessor
import com.meituan.android.common.runtimestatus.RuntimeDetectProcessor
import com.meituan.uuid.GetUUID

object MTGConfigs {
    const val mtgVN = "3.2.4.6"
    const val MTGURD = "MTGuard"
    const val MTG_CONFIG = "sec_mtg_settings"
    const val KEY_LAST_ADD_PDD = "pdd_lat"
    const val PDD_KEY = "pdd"
    const val PDD_TIME_GAP = 604800000 //7 * 24 * 3600 * 1000 ;
    /**
     * Each instance builds a fresh DFPManager. Properties initialize top to bottom, so
     * defaultDfpManager must stay last or it would receive null collaborators.
     */
    class MTGInterfaces (context:Context){
        val dfpIdCallback = object : DFPIdCallBack{
            override fun onSuccess(dfp: String, expireTime: Long, msg: String) {
                // expireTime is compared with epoch milliseconds. An id whose expiry equals the
                // current time is still kept, and a stale id leaves mDfpID unchanged.
                if (System.currentTimeMillis() <= expireTime) {
                    MTGuard.mDfpID=dfp
                }
            }

            // Failures are ignored, so mDfpID keeps whatever value it had.
            override fun onFailed(errorCode: Int, msg: String) {
            }

        }
        val dfpInfoProvider = object: DFPInfoProvider{


            override fun getUUID():String {
                return GetUUID.getInstance().getUUID(context)
            }

            // getMagicNumber, dpid and getPushToken all return the version string rather than
            // distinct values.
            override fun getMagicNumber():String {
                return MTGConfigs.mtgVN
            }

            override fun dpid():String {
                return MTGConfigs.mtgVN

            }

            override fun business():String {
                return  "bus"
            }

            override fun optional():String? {
                return  null
            }

            override fun source():String {
                return  MTGURD
            }

            override fun getPushToken():String{
                return  MTGConfigs.mtgVN
            }

            override fun getChannel():String {
                return  MTGURD
            }

        }

        val additionalEnvChecker = object:IAdditionalEnvCheck{
            override fun isProxy(): Boolean {
                return ProxyDetectionProcessor.getIsProxy()
            }

            override fun rom(): Boolean {
                val isUnsafe=RuntimeDetectProcessor.getIsUnsafe()
                // Each check reads the detector's flags anew and tests one bit. For flags 5, rom
                // (4) and sig (1) are true while hook (8) and loader (16) are false.
                return (isUnsafe.and(4)) > 0
            }

            override fun loader(): Boolean {
                val isUnsafe=RuntimeDetectProcessor.getIsUnsafe()
                return (isUnsafe.and(16)) > 0
            }

            override fun hook(): Boolean {
                val isUnsafe=RuntimeDetectProcessor.getIsUnsafe()
                return (isUnsafe.and(8)) > 0
            }

            override fun sandbox(): Boolean {
                // EnvCheck returns 0 when the native call yields null, so a failed check reports
                // no sandbox.
                return EnvCheck.checkEnv(Env.VIRTUAL_APP)!=0
            }

            override fun sig(): Boolean {
                val isUnsafe=RuntimeDetectProcessor.getIsUnsafe()
                return (isUnsafe.and(1)) > 0
            }

            override fun emu(): Boolean {
                return EmulatorDetectionProcessor.getIsEmulator() > 0
            }

            override fun uiAutomatorCounts(): Int {
                return MTGuard.uiAutomatorClickCount()
            }

            override fun accInfos(): String {
                // A null accessibility summary is reported as the literal unknown.
                return  MTGuard.getAccessibilityInfos()?: "unknown"
            }

            override fun accStatus(): Boolean {
                return AccessibilityUtils.isAccessibilityEnable(context)
            }

            override fun hasMal(): Int {
                return RootDetectionProcessor.getHasMalWare()
            }

            override fun root(): Boolean {
                return MTGuard.isrootDetect()
            }

            override fun debug(): Boolean {
                // Always reports not debugged, with no detector consulted.
                return false
            }

        }


        val dfpCypher = object : ICypher{
            override fun encrypt(data: ByteArray): ByteArray? {
                // A null from MTGuard.encryptAES passes through as null. decrypt mirrors this with
                // the same key and algorithm name.
                return (MTGuard.encryptAES(data, "aesKey".toByteArray(), "AES") ?: return null)
            }

            override fun decrypt(data: ByteArray): ByteArray? {
                return (MTGuard.decryptAES(data, "aesKey".toByteArray(), "AES") ?: return null)
            }
        }

        val defaultDfpManager = DFPManager(
            context,
            dfpInfoProvider,
            additionalEnvChecker,
            Ok3CandyInterceptor(context),
            MTGConfigs.mtgVN,
            dfpCypher,
            dfpIdCallback
        )
    }

}
