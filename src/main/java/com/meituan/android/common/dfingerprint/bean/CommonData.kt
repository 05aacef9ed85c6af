/*
 * Holds one flat record of device, system and app readings as string properties that Gson maps to
 * and from JSON. Each property's @SerializedName fixes its JSON key, so renaming a Kotlin property
 * leaves the JSON unchanged, but editing an annotation string changes it. Every field starts as an
 * empty string. A reading that is never set is therefore written as "" instead of being dropped as
 * a null would be. The class holds no logic, so the code that fills it decides each value's
 * format.
 */
package com.meituan.android.common.dfingerprint.bean

import com.google.gson.annotations.SerializedName

/**
 * The implicit no-argument constructor lets Gson build instances with the initializers run, so
 * keys missing from parsed JSON leave "" rather than null.
 */
class CommonData {
    @SerializedName("androidApp10")
    var androidApp10: String = ""

    @SerializedName("androidAppCnt")
    var androidAppCnt: String = ""

    @SerializedName("androidSysApp10")
    var androidSysApp10: String = ""

    @SerializedName("app_dection")
    var appDection: String = ""

    @SerializedName("appVersion")
    var appVersion: String = ""

    @SerializedName("availableSD")
    var availableSD: String = ""

    @SerializedName("baseStation")
    var baseStation: String = ""

    @SerializedName("battery")
    var battery: String = ""

    @SerializedName("brand")
    var brand: String = ""

    @SerializedName("coordinates")
    var coordinates: String = ""

    @SerializedName("cpu_core")
    var cpuCore: String = ""

    @SerializedName("cpuABI")
    var cpuABI: String = ""

    @SerializedName("cpufreq")
    var cpufreq: String = ""

    @SerializedName("cpuUsage")
    var cpuUsage: String = ""

    @SerializedName("currentWifi")
    var currentWifi: String = ""

    @SerializedName("dataActivity")
    var dataActivity: String = ""

    @SerializedName("dataState")
    var dataState: String = ""

    @SerializedName("displayRom")
    var displayRom: String = ""

    @SerializedName("dpi")
    var dpi: String = ""

    @SerializedName("existQemu")
    var existQemu: String = ""

    @SerializedName("sdkVersion")
    var sdkVersion: String = ""

    @SerializedName("fingerprint")
    var fingerprint: String = ""

    @SerializedName("firstlaunchtime")
    var firstlaunchtime: String = ""

    @SerializedName("gps_location")
    var gpsLocation: String = ""

    @SerializedName("gss")
    var gss: String = ""

    @SerializedName("gss2")
    var gss2: String = ""

    @SerializedName("gvb")
    var gvb: String = ""

    @SerializedName("IMEI")
    var IMEI: String = ""

    @SerializedName("IMSI")
    var IMSI: String = ""

    @SerializedName("installtime")
    var installtime: String = ""

    @SerializedName("ip")
    var ip: String = ""

    @SerializedName("kernel_version")
    var kernelVersion: String = ""

    @SerializedName("lightSensor")
    var lightSensor: String = ""

    @SerializedName("localizers")
    var localizers: String = ""

    @SerializedName("mno")
    var mno: String = ""

    @SerializedName("model")
    var model: String = ""

    @SerializedName("music_hash")
    var musicHash: String = ""

    @SerializedName("networkType")
    var networkType: String = ""

    @SerializedName("photo_hash")
    var photoHash: String = ""

    @SerializedName("platform")
    var platform: String = ""

    @SerializedName("prop")
    var prop: String = ""

    @SerializedName("resolution")
    var resolution: String = ""

    @SerializedName("roam")
    var roam: String = ""

    @SerializedName("rooted")
    var root: String = ""

    @SerializedName("serial")
    var serial: String = ""

    @SerializedName("sim_mobile")
    var simMobile: String = ""

    @SerializedName("simSerialNumber")
    var simSerialNumber: String = ""

    @SerializedName("startupTime")
    var startupTime: String = ""

    @SerializedName("systemVolume")
    var systemVolume: String = ""

    @SerializedName("timestamp")
    var timestamp: String = ""

    @SerializedName("totalSD")
    var totalSD: String = ""

    @SerializedName("version")
    var version: String = ""

    @SerializedName("wifiList")
    var wifiList: String = ""

    @SerializedName("wifiMacAddress")
    var wifiMacAddress: String = ""

    @SerializedName("is_emu")
    var isEmu: String = ""

    @SerializedName("isProxy")
    var isProxy: String = ""

    @SerializedName("brightness")
    var brightness: String = ""

    @SerializedName("ls")
    var locationStatus: String = ""

    @SerializedName("t")
    var deviceTemperature: String = ""

    @SerializedName("stgyspitep")
    var stgyspitep: String = ""

    @SerializedName("rom")
    var rom: String = ""

    @SerializedName("ui_counts")
    var uiCounts: String = ""

    @SerializedName("sigc")
    var sigc: String = ""

    @SerializedName("sandbox")
    var sandbox: String = ""

    @SerializedName("hook")
    var hook: String = ""

    @SerializedName("loader")
    var loader: String = ""

    @SerializedName("debug")
    var debug: String = ""

    @SerializedName("secure")
    var secure: String = ""

    @SerializedName("nfc")
    var nfc: String = ""

    @SerializedName("voltage")
    var voltage: String = ""

    @SerializedName("wifi")
    var wifi: String = ""

    @SerializedName("isVPN")
    var vpn: String = ""

    @SerializedName("temp")
    var temp: String = ""

    @SerializedName("type")
    var type: String = ""

    @SerializedName("id")
    var id: String = ""

    @SerializedName("region")
    var region: String = ""

    @SerializedName("suc")
    var suc: String = ""

    @SerializedName("sus")
    var sus: String = ""

    @SerializedName("telephony")
    var telephony: String = ""

    @SerializedName("usb_access")
    var usbAccess: String = ""

    @SerializedName("debuggable")
    var debuggable: String = ""

    @SerializedName("existPipe")
    var existPipe: String = ""

    @SerializedName("bluetooth_le")
    var bluetooth_le: String = ""

    @SerializedName("language")
    var language: String = ""

}
