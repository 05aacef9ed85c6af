/*
 * Hosts a HoraiWebFragment in an activity: onCreate sets up a custom action bar, then either
 * reuses the fragment the framework restored into R.id.container or builds a new one whose
 * arguments come from handleIntent. Those arguments merge the intent extras with values parsed
 * from the intent's URI query, with special handling for a url key. Back presses, activity results
 * and permission results are forwarded to the fragment, so mKNBFragmet must be assigned in
 * onCreate before any of them arrive.
 */
package com.dianping.horaibase.web

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.ImageButton
import android.widget.TextView
import com.dianping.horaibase.R
import com.dianping.horai.base.web.HoraiWebFragment
import java.net.URLDecoder

/**
 * Wrapper of webview
 */
class HoraiWebActivity : AppCompatActivity(){

    private lateinit var mKNBFragmet: HoraiWebFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initActionBar()
        // After a configuration change or a restore, the fragment manager already holds the
        // fragment, and reusing it avoids stacking a second copy in the container.
        val restored = supportFragmentManager.findFragmentById(R.id.container) as? HoraiWebFragment
        if (restored != null) {
            mKNBFragmet = restored
            return
        }
        // Arguments are fixed at creation, so the intent is parsed only when a fresh fragment is
        // built.
        mKNBFragmet = Fragment.instantiate(this, HoraiWebFragment::class.java.name, handleIntent()) as HoraiWebFragment
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.container, mKNBFragmet as Fragment).commitAllowingStateLoss()
    }

    private fun initActionBar() {
        supportActionBar?.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        supportActionBar?.setCustomView(R.layout.actionbar_common)
        supportActionBar?.elevation = 0f

        // An absent or empty titleName falls back to the default title text.
        val title = intent.getStringExtra("titleName")
        val titleView = findViewById<TextView>(R.id.actionbarTitle)
        titleView.text = if(TextUtils.isEmpty(title)) "排队" else title

        val leftButton = findViewById<ImageButton>(R.id.leftButton)
        leftButton.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Does not call super, so leaving the page is up to the fragment; the action-bar left button
     * takes the same path.
     */
    override fun onBackPressed() {
        mKNBFragmet.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mKNBFragmet.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mKNBFragmet.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun handleIntent(): Bundle {
        var b = Bundle()
        val bundle = intent.extras
        if (bundle != null) {
            // Extras are copied first, so a query key with the same name later overwrites the
            // extra's value.
            b.putAll(bundle)
        }

        val data = intent.data
        try {
            if (data != null) {
                val q = data.encodedQuery ?: ""
                if (!TextUtils.isEmpty(q)) {
                    var query = q
                    //在 query 的第一个关键字是 url 时，我们认为后面的整个字符串都是 URL 目标，
                    //有其他的参数的时候作为一个query抽出来
                    var urlIndex = query.indexOf("url=")
                    val wenhao = query.indexOf("?")
                    if (urlIndex == 0 && wenhao > urlIndex) {
                        b.putString("url", URLDecoder.decode(query.substring(4)))
                    } else {
                        if (1 <= urlIndex && wenhao - 1 >= urlIndex) {
                            b.putString("url", URLDecoder.decode(query.substring(urlIndex + 4)))
                            query = query.substring(0, urlIndex)
                        }

                        val queries = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        for (pair in queries) {
                            // A pair with no value, such as flag or flag=, yields one element
                            // after trailing empties are dropped and is skipped; for a=b=c only b
                            // is stored under a.
                            val kvs = pair.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (kvs.size > 1) {
                                b.putString(kvs[0], URLDecoder.decode(kvs[1]))
                            }
                        }
                    }

                }
            }
        } catch (e: Exception) {
        }
        // If URLDecoder throws on a malformed escape, the catch drops the error and the bundle
        // keeps whatever was put before it.
        return b
    }
}
