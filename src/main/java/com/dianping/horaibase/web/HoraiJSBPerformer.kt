/*
 * Receives the bridge calls that web pages make for login, user info, payment, fingerprint,
 * sharing, images, voice, photo upload, city, binding and logout, by overriding
 * AbstractJSBPerformer. Every override has an empty body and none calls super, so each call
 * returns at once without reading its param or invoking its callback.
 */
package com.dianping.horaibase.web

import com.dianping.titans.js.IJSHandlerDelegate
import com.dianping.titansadapter.AbstractJSBPerformer
import com.dianping.titansmodel.TTBind
import com.dianping.titansmodel.TTChooseImage
import com.dianping.titansmodel.TTCityInfo
import com.dianping.titansmodel.TTDownloadImage
import com.dianping.titansmodel.TTFingerprint
import com.dianping.titansmodel.TTPay
import com.dianping.titansmodel.TTResult
import com.dianping.titansmodel.TTShare
import com.dianping.titansmodel.TTUploadPhoto
import com.dianping.titansmodel.TTUserInfo
import com.dianping.titansmodel.apimodel.BindTitans
import com.dianping.titansmodel.apimodel.ChooseImageTitans
import com.dianping.titansmodel.apimodel.DownloadImageTitans
import com.dianping.titansmodel.apimodel.GetFingerprintTitans
import com.dianping.titansmodel.apimodel.PayTitans
import com.dianping.titansmodel.apimodel.PlayVoiceTitans
import com.dianping.titansmodel.apimodel.PreviewImageTitans
import com.dianping.titansmodel.apimodel.ShareTitans
import com.dianping.titansmodel.apimodel.UploadPhotoTitans

/**
 * Has no fields, so an instance keeps no state between calls.
 */
class HoraiJSBPerformer : AbstractJSBPerformer() {

    override fun login(callback: IJSHandlerDelegate<TTResult>?) {

    }

    override fun getUserInfo(callback: IJSHandlerDelegate<TTUserInfo>?) {
    }


    /**
     * The PayTitans param is ignored and no TTPay result goes back through callback.
     */
    override fun pay(param: PayTitans?, callback: IJSHandlerDelegate<TTPay>?) {
    }

    override fun getFingerprint(param: GetFingerprintTitans?, callback: IJSHandlerDelegate<TTFingerprint>?) {
    }


    override fun share(param: ShareTitans?, callback: IJSHandlerDelegate<TTShare>?) {
    }

    /**
     选择图片
     */
    override fun chooseImage(param: ChooseImageTitans?, callback: IJSHandlerDelegate<TTChooseImage>?) {
    }

    override fun playVoice(param: PlayVoiceTitans?, callback: IJSHandlerDelegate<TTResult>?) {
    }

    override fun uploadPhoto(param: UploadPhotoTitans?, callback: IJSHandlerDelegate<TTUploadPhoto>?) {
    }


    /**
     * No city information is looked up, and callback stays uncalled.
     */
    override fun getCityInfo(callback: IJSHandlerDelegate<TTCityInfo>?) {
    }

    override fun bind(param: BindTitans?, callback: IJSHandlerDelegate<TTBind>?) {
    }


    /**
     * Logout changes nothing here, and no TTResult is sent back.
     */
    override fun logout(callback: IJSHandlerDelegate<TTResult>?) {
    }

    override fun previewImage(param: PreviewImageTitans?, callback: IJSHandlerDelegate<TTResult>?) {
    }

    /**
     * Both arguments may be null, but since neither is used no null check is needed.
     */
    override fun downloadImage(param: DownloadImageTitans?, callback: IJSHandlerDelegate<TTDownloadImage>?) {
    }

}
