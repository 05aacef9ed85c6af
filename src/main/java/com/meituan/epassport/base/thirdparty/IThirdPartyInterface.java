/*
 * Builds each third-party presenter around the view it drives, and exposes two binding requests as
 * Observables of the usual response envelope, with the form fields in a map the caller builds.
 */
package com.meituan.epassport.base.thirdparty;

import android.net.Uri;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginPresenter;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginView;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramPresenter;
import com.meituan.epassport.base.thirdparty.miniprogram.IEPassportWXMiniProgramView;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginPresenter;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginView;

import java.util.Map;

import rx.Observable;

/**
 * Third-party sign-in (WeChat, mini program, national certificate) that a host may install: its
 * presenters and the requests that bind such an account.
 */
public interface IThirdPartyInterface {

    /**
     * Only the WeChat presenter takes a scene number and a Uri besides the view.
     */
    IEPassportWXLoginPresenter getEPassportWXLoginPresenterInstance(IEPassportWXLoginView view, int scene, Uri uri);

    /**
     * Overloads the method name above; the parameter type alone selects the mini-program
     * presenter.
     */
    IEPassportWXMiniProgramPresenter getEPassportWXLoginPresenterInstance(IEPassportWXMiniProgramView view);

    IEPassportNationLoginPresenter getEPassportNationLoginPresenterInstance(IEPassportNationLoginView view);

    /**
     * Both binding requests answer with a NormalResponse payload inside the envelope.
     */
    Observable<EPassportApiResponse<NormalResponse>> bindWX(Map<String, String> params);

    Observable<EPassportApiResponse<NormalResponse>> loginBindNationAuth(Map<String, String> params);
}
