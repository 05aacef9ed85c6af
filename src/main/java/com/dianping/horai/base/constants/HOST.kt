/*
 * Holds three web page addresses as compile-time strings; the debug analysis page uses a separate
 * test host and plain http.
 */
package com.dianping.horai.base.constants

class HOST {
    companion object {
        const val USER_AGREEMENT = "https://web.example/awp/app/kdb-merchant-reactapp/useragreement.html?notitlebar=1"
        const val ORDER_ANALYSIS = "https://web.example/awp/app/kdb-merchant-reactapp/analysis.html?notitlebar=1"
        const val ORDER_ANALYSIS_DEBUG = "http://test.web.example/awp/app/kdb-merchant-reactapp/analysis.html?notitlebar=1"
    }
}
