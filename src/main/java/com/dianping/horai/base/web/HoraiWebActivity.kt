/*
 * Hosts a single web fragment for a web page, building the fragment's arguments from the launching
 * intent. onCreate either reuses the fragment the framework restored or creates and adds a new
 * one. Back presses, activity results and permission results are then all passed to that fragment.
 * handleIntent turns the intent's extras and data query into the argument bundle, pulling out a
 * "url" entry.
 */
package com.dianping.horai.base.web

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils

import com.dianping.horai.base.R
import com.dianping.horai.base.base.BaseHoraiActivity
import com.dianping.horai.base.utils.isDebug

import java.net.URLDecoder

class HoraiWebActivity : BaseHoraiActivity() {

    /**
     * Assigned on both paths of onCreate before any forwarding callback can run, so those
     * callbacks may read it without a check.
     */
    private lateinit var mKNBFragment:HoraiWebFragment

    override fun pageName():String{
        return "web_page"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        initActionBar()

        if (isDebug()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            }
        }

        // After recreation the framework has already re-added the fragment to the container;
        // reusing it here keeps a second copy from being stacked on top.
        val restored = supportFragmentManager.findFragmentById(R.id.container) as? HoraiWebFragment
        if (restored != null) {
            mKNBFragment = restored
            return
        }
        // The bundle from handleIntent becomes the fragment's arguments, so the fragment reads
        // "url" and any query keys from there.
        mKNBFragment = Fragment.instantiate(this, HoraiWebFragment::class.java.name, handleIntent()) as HoraiWebFragment

        // Unlike commit(), this does not throw if the activity has already saved its state.
        supportFragmentManager.beginTransaction()
                .add(R.id.container, mKNBFragment)
                .commitAllowingStateLoss();

    }

    private fun initActionBar(){
        val titleName = intent.getStringExtra("titleName")
        // Falls back to a fixed title when the intent has no titleName extra or it is empty.
        initActionBar(if(TextUtils.isEmpty(titleName))"排队" else titleName)
    }

    override fun onBackPressed() {
        // super is not called, so the activity does not finish on its own; the fragment decides
        // what a back press does.
        mKNBFragment.onBackPressed();
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        mKNBFragment.onActivityResult(requestCode, resultCode, data);
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mKNBFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Extras are copied first, so any key parsed from the query overwrites an extra with the same
     * name. If parsing throws, the exception is swallowed and the entries already put are
     * returned.
     */
    private fun handleIntent(): Bundle{
        val bundle = Bundle()
        intent.extras?.let { bundle.putAll(it) }
        intent.data?.let{
            try {
                val encodedQuery = it.encodedQuery
                if (!TextUtils.isEmpty(encodedQuery)) {
                    val start = encodedQuery.indexOf("url=")
                    val end = encodedQuery.indexOf("?")
                    // "url=" at the very start means everything after it, including any "&" or "?"
                    // parts, is treated as one encoded URL.
                    if (start == 0) {
                        val url = encodedQuery.substring(4)
                        bundle.putString("url", URLDecoder.decode(url))
                    } else if (start in 1..(end - 1) ) { // exclude the case which has no '?' in the encodedQuery
                        var leadingQuery = encodedQuery.substring(0, start);
                        val url = encodedQuery.substring(start + 4)
                        bundle.putString("url", URLDecoder.decode(url));
                        // The trailing "&" before "url=" yields an empty last piece, which
                        // dropLastWhile removes.
                        val array = leadingQuery.split("&").dropLastWhile { it.isEmpty() }
                        for (query in array) {
                            val splitResult = query.split("=").dropLastWhile { it.isEmpty() }
                            // Pairs without a value, such as "flag" or "flag=", are skipped. Only
                            // the text between the first and second "=" is kept as the value.
                            if (splitResult.size > 1) {
                                bundle.putString(splitResult[0], URLDecoder.decode(splitResult[1]))
                            }
                        }
                    } else {
                        // This branch is used when there is no "url=", or no '?' at all, or when
                        // "url=" comes after the first '?'. Every pair, including any url pair, is
                        // parsed the same way.
                        val array = encodedQuery.split("&").dropLastWhile { it.isEmpty() }
                        for (query in array) {
                            val splitResult = query.split("=").dropLastWhile { it.isEmpty() }
                            if (splitResult.size > 1) {
                                bundle.putString(splitResult[0], URLDecoder.decode(splitResult[1]))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                //ignore
            }

        }
        return bundle;
    }
}
