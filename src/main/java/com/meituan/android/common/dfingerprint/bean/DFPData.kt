/*
 * Holds device and app attributes as strings for Gson to serialize, each under the JSON key named
 * in its @SerializedName annotation. Every property is a non-null String that starts empty, so
 * Gson writes every key even when nothing was set. Callers fill the properties and the serializer
 * reads them.
 */
package com.meituan.android.common.dfingerprint.bean

import com.google.gson.annotations.SerializedName

/**
 * Renaming a Kotlin property leaves the JSON output unchanged, because each key comes from the
 * annotation; editing an annotation value changes the wire format.
 */
class DFPData {
    @SerializedName("device")
    var device: String = ""

    @SerializedName("product")
    var product: String = ""

    @SerializedName("manufacturer")
    var manufacturer: String = ""

    @SerializedName("board")
    var board: String = ""

    @SerializedName("hardware")
    var hardware: String = ""

    @SerializedName("hostname")
    var hostname: String = ""

    @SerializedName("tags")
    var tags: String = ""

    @SerializedName("user")
    var user: String = ""

    @SerializedName("bootloader")
    var bootloader: String = ""

    @SerializedName("account")
    var account: String = ""

    @SerializedName("radio")
    var radio: String = ""

    /**
     * These two keys use snake_case while most others are camelCase, so keep the annotation text
     * exactly as written.
     */
    @SerializedName("acc_info")
    var accInfo: String = ""

    @SerializedName("acc_status")
    var accStatus: String = ""

    @SerializedName("psuc")
    var psuc: String = ""

    @SerializedName("bc")
    var batteryChange: String = ""

    @SerializedName("amvendor")
    var amvendor: String = ""

    @SerializedName("amname")
    var amname: String = ""

    @SerializedName("gvri")
    var gvri: String = ""

    @SerializedName("gravendor")
    var gravendor: String = ""

    @SerializedName("graname")
    var graname: String = ""

    @SerializedName("uevent")
    var uevent: String = ""

    @SerializedName("misc")
    var misc: String = ""

    @SerializedName("phoneType")
    var phoneType: String = ""

    @SerializedName("networkCountryIso")
    var networkCountryIso: String = ""

    @SerializedName("simCountryIso")
    var simCountryIso: String = ""

    @SerializedName("userAgent")
    var userAgent: String = ""

    @SerializedName("voiceMailNumber")
    var voiceMailNumber: String = ""

    /**
     * The key and the property name differ in word order, and the value is a String, not a
     * Boolean, so any text stored here is sent as given.
     */
    @SerializedName("isSupportBluetooth")
    var isBluetoothSupport: String = ""

    @SerializedName("bluetooth")
    var bluetooth: String = ""

    @SerializedName("packageName")
    var packageName: String = ""

    @SerializedName("appCache")
    var appCache: String = ""

    @SerializedName("availableMemory")
    var availableMemory: String = ""

    @SerializedName("totalMemory")
    var totalMemory: String = ""

    @SerializedName("availableSystem")
    var availableSystem: String = ""

    @SerializedName("totalSystem")
    var totalSystem: String = ""

    @SerializedName("sensorList")
    var sensorList: String = ""

    @SerializedName("nearbyBaseStation")
    var nearbyBaseStation: String = ""

    @SerializedName("timeZone")
    var timeZone: String = ""

    /**
     * Serialized under the short key "st1", not under the property name.
     */
    @SerializedName("st1")
    var startupTime: String = ""

}
