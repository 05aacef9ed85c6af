/*
 * Supplies the web bridge performer that the Titans adapter calls when page script asks for a
 * native capability such as binding, login, logout, pay, share, photo upload, fingerprint, city or
 * user info. Every override has an empty body, so it returns at once and never calls the handler
 * delegate passed to it.
 */
package com.dianping.horai.base.web

import com.dianping.titans.js.IJSHandlerDelegate
import com.dianping.titansadapter.AbstractJSBPerformer
import com.dianping.titansmodel.TTBind
import com.dianping.titansmodel.TTCityInfo
import com.dianping.titansmodel.TTFingerprint
import com.dianping.titansmodel.TTPay
import com.dianping.titansmodel.TTResult
import com.dianping.titansmodel.TTShare
import com.dianping.titansmodel.TTUploadPhoto
import com.dianping.titansmodel.TTUserInfo
import com.dianping.titansmodel.apimodel.BindTitans
import com.dianping.titansmodel.apimodel.GetFingerprintTitans
import com.dianping.titansmodel.apimodel.PayTitans
import com.dianping.titansmodel.apimodel.ShareTitans
import com.dianping.titansmodel.apimodel.UploadPhotoTitans

/**
 * Each callback receives its request model, where there is one, and a delegate typed to the
 * matching result model; both are nullable, and neither is read here.
 */
class HoraiJSBPerformer : AbstractJSBPerformer(){
    override fun bind(bindTitans: BindTitans?, ijsHandlerDelegate: IJSHandlerDelegate<TTBind>?) {

    }

    override fun getCityInfo(ijsHandlerDelegate: IJSHandlerDelegate<TTCityInfo>?) {
    }

    override fun getFingerprint(getFingerprintTitans: GetFingerprintTitans?, ijsHandlerDelegate: IJSHandlerDelegate<TTFingerprint>?) {
    }

    override fun getUserInfo(ijsHandlerDelegate: IJSHandlerDelegate<TTUserInfo>?) {
    }

    override fun login(ijsHandlerDelegate: IJSHandlerDelegate<TTResult>?) {
    }

    override fun logout(ijsHandlerDelegate: IJSHandlerDelegate<TTResult>?) {
    }

    override fun pay(payTitans: PayTitans?, ijsHandlerDelegate: IJSHandlerDelegate<TTPay>?) {
    }

    override fun share(shareTitans: ShareTitans?, ijsHandlerDelegate: IJSHandlerDelegate<TTShare>?) {
    }

    override fun uploadPhoto(uploadPhotoTitans: UploadPhotoTitans?, ijsHandlerDelegate: IJSHandlerDelegate<TTUploadPhoto>?) {
    }
}
