/*
 * Inflates the help layout under an action bar with a fixed title and gives the base activity its
 * page name. It has no other logic.
 */
package com.dianping.horai.activity.mobile

import android.os.Bundle
import com.dianping.horai.R
import com.dianping.horai.base.base.BaseHoraiActivity

// 手机上帮助页面
class UserHelpActivity : BaseHoraiActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_help)
        initActionBar("使用帮助")
    }

    override fun pageName(): String {
        return "horai_user_help"
    }

}
