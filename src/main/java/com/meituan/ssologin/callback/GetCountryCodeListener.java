/*
 * Callback that delivers the loaded CountryCode entries together with a separate list of prefix
 * strings.
 */
package com.meituan.ssologin.callback;

import com.meituan.ssologin.entity.CountryCode;

import java.util.List;

public interface GetCountryCodeListener {
    void onGetCountryCodeSuccess(List<CountryCode> countryCode, List<String> prefix);
}
