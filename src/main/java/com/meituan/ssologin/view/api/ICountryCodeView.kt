/*
 * Declares the view callback that receives loaded country codes together with index strings.
 */
package com.meituan.ssologin.view.api

import com.meituan.ssologin.entity.CountryCode
import com.meituan.ssologin.retrofit.IBaseView

interface ICountryCodeView : IBaseView {
    fun getCountryCodeSuccess(codes: List<CountryCode>, index: List<String>)
}
