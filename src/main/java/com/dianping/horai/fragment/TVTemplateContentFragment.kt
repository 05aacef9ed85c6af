/*
 * Lets the user choose a content scheme for one connected TV device and push it to that device.
 * initData looks up the device by the "key" argument, and initView builds the list adapter, picks
 * which of three panels to show and then fetches the scheme list, which may pick a panel again.
 * Row clicks and the start button both go through getTemplateDetail, which caches fetched details
 * by config id. A push writes the detail into the device config, sends it to the device and
 * reports the config id to the server through postConfig. showNoneTemplate, showSelectTemplateList
 * and showCurrentTemplate each make one of the same three panels visible and hide the other two.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import com.dianping.archive.DecodingFactory
import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.TVTemplateAdapter
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.mapimodel.OQWTvTmplConfig
import com.dianping.horai.base.model.CtvConfig
import com.dianping.horai.base.model.TVTemplateInfo
import com.dianping.horai.base.utils.isBigScreen
import com.dianping.horai.base.utils.DateUtils
import com.dianping.horai.base.utils.ImageLoadUtils
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.getTvTemplateList
import com.dianping.horai.common.getTvTemplateDetail
import com.dianping.horai.provider.TVDeviceConnectManager
import com.dianping.horai.provider.TVDeviceInfo
import com.dianping.horai.view.SwitchView
import com.dianping.model.SimpleMsg

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_tv_template_content_layout.*
import org.greenrobot.eventbus.EventBus

/**
 * 电视播放内容方案的选择与投放
 */
class TVTemplateContentFragment : HoraiBaseSettingFragment() {

    /**
     * Set in initData from the "key" argument and null when the manager has no device for that
     * key. Every device access in this class goes through safe calls, so with a null device the
     * config writes, the send and restoreConfig are all skipped.
     */
    private var tvDeviceInfo: TVDeviceInfo? = null

    /**
     * Never reassigned: the list request callback clears it and refills it in place, and the same
     * instance is what notifyList handed to the adapter.
     */
    private var templateList: MutableList<OQWTvTmplConfig> = mutableListOf()

    /**
     * Created in notifyList, which initView calls first. Reading defaultId before that throws,
     * because the property is lateinit.
     */
    private lateinit var adapter: TVTemplateAdapter
    /**
     * Empty string when the fragment has no "key" argument.
     */
    private var key = ""
    private var cctvContentList = ArrayList<CtvConfig>()
    /**
     * Details already fetched, by config id. It is filled only in the success callback of
     * getTvTemplateDetail and never pruned, so selecting or pushing the same id again during this
     * fragment's life needs no network call.
     */
    private var tempTemplateDetailMap: HashMap<Long, TVTemplateInfo> = hashMapOf()

    override fun layout(): Int {
        return R.layout.fragment_tv_template_content_layout
    }

    /**
     * notifyList must run before anything else here, because the start button's listener and its
     * initial enabled state both read adapter.defaultId. The first panel choice follows: the
     * device's own template if its id is positive, then the shop-wide config id fetched with
     * getType 0, and otherwise the selection list.
     */
    override fun initView() {
        notifyList()

        startConnect.setOnClickListener {
            // A defaultId of 0 means no row is chosen. It is seeded from the device's template id
            // in notifyList and replaced by each row click.
            if (adapter.defaultId == 0L) {
                HoraiToastUtil.showShort(activity, "请选择展示方案后再进行投放")
                return@setOnClickListener
            }
            // getType 2 is the push path. It uses the cached detail when a row click has already
            // fetched it, and otherwise fetches it first.
            getTemplateDetail(adapter.defaultId, 2)
        }
        startConnect.isEnabled = adapter.defaultId != 0L

        val tvTemplateInfo = tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo
        // A device template with an id of 0 or below counts as none, so the code falls through to
        // the shop-level config id.
        if (tvTemplateInfo != null && tvTemplateInfo.id > 0) {
            showCurrentTemplate(tvTemplateInfo)
        } else {
            // getType 0 ends in showCurrentTemplate once the detail is cached or fetched, so the
            // current panel can appear after a network delay.
            if (ShopConfigManager.getInstance().configDetail.tvTmplConfigId > 0) {
                getTemplateDetail(ShopConfigManager.getInstance().configDetail.tvTmplConfigId, 0)
            } else {
                showSelectTemplateList()
            }
        }

        //展示选择方案列表
        changeTemplateView.setOnClickListener { showSelectTemplateList() }

        //请求列表
        showProgressDialog("加载中...")
        // The first lambda handles failure and the second handles success with the list; both
        // close the progress dialog opened just above.
        getTvTemplateList({
            HoraiToastUtil.showShort(activity, "获取电视投放方案失败，请检查网络后重试～")
            dismissProgressDialog()
        }, { list ->
            dismissProgressDialog()
            templateList.clear()
            templateList.addAll(list)
            val tvTemplateInfoTmp = tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo
            if (tvTemplateInfoTmp != null) {
                showCurrentTemplate(tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo!!)
            } else {
                if (list.isEmpty()) showNoneTemplate() else showSelectTemplateList()
            }
        })
    }

    /**
     * There are two paths. If the adapter exists and is already attached to the RecyclerView, the
     * code only refreshes the rows. Otherwise it builds the adapter over templateList, uses a
     * vertical list on normal screens and a horizontal one when isBigScreen() is true, marks the
     * device's current template id as selected (0 if there is none) and registers the row click
     * handler.
     */
    private fun notifyList() {
        if (::adapter.isInitialized && view!!.findViewById<RecyclerView>(R.id.templateListView).adapter != null) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = TVTemplateAdapter(templateList)
            view!!.findViewById<RecyclerView>(R.id.templateListView).layoutManager =
                LinearLayoutManager(context, if(isBigScreen().not()) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, false)
            view!!.findViewById<RecyclerView>(R.id.templateListView).adapter = adapter

            val tvTemplateInfo = tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo
            if (tvTemplateInfo != null) adapter.defaultId = tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo?.id ?: 0

            // A row click marks that row as selected, redraws it, enables the start button because
            // configId is now non-zero, and prefetches the detail with getType 1 so a later push
            // can be served from the cache.
            adapter.setOnItemClickListener(object : TVTemplateAdapter.OnItemClickListener {
                override fun onClick(it: OQWTvTmplConfig) {
                    Log.d("cctv", it.toString())
                    adapter.defaultId = it.configId
                    adapter.notifyDataSetChanged()
                    startConnect.isEnabled = adapter.defaultId != 0L
                    getTemplateDetail(it.configId, 1)
                }
            })
        }

    }

    /**
     * Reached only from the list request callback, when the list comes back empty and the device
     * has no template.
     */
    private fun showNoneTemplate() {
        view!!.findViewById<LinearLayout>(R.id.currentTemplateLayout).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.selectTemplateLayout).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.noneTemplateLayout).visibility = View.VISIBLE

    }

    /**
     * The notifyList call redraws the rows so that a list refilled by the request callback becomes
     * visible.
     */
    private fun showSelectTemplateList() {
        view!!.findViewById<LinearLayout>(R.id.currentTemplateLayout).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.selectTemplateLayout).visibility =
            View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.noneTemplateLayout).visibility = View.GONE
        notifyList()
        // The current template is copied into tvTempTemplateInfo only when both the template and
        // its data are non-null, so the temporary selection starts out equal to what the device is
        // showing.
        if (tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo != null && tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo?.data != null) {
            tvDeviceInfo?.getTVDeviceConfig()?.tvTempTemplateInfo = tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo
        }
    }

    /**
     * Builds a read-only card for the given template and puts it into currentTemplateWrap. A type
     * of 1 selects the portrait layout and portrait placeholder image; any other value uses the
     * landscape ones. An empty name falls back to a fixed label, and the creation time goes
     * through DateUtils. The radio button from the shared item layout is hidden because this card
     * is not selectable.
     */
    private fun showCurrentTemplate(tvTemplateInfo: TVTemplateInfo) {

        view!!.findViewById<LinearLayout>(R.id.currentTemplateLayout).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.selectTemplateLayout).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.noneTemplateLayout).visibility = View.GONE


        val layout = LayoutInflater.from(activity).inflate(
            if (tvTemplateInfo.type == 1) R.layout.item_template_info_portrait_layout else R.layout.item_template_info_layout,
            null
        ) as RelativeLayout

        //图片
        ImageLoadUtils.loadImageWithUri(
            activity,
            layout.findViewById<ImageView>(R.id.imageView),
            tvTemplateInfo.imageUrl,
            if (tvTemplateInfo.type == 1) R.drawable.icon_default_content_portrait else R.drawable.icon_default_content
        )

        //名称
        layout.findViewById<TextView>(R.id.nameView).text = if (!TextUtils.isEmpty(tvTemplateInfo.name)) tvTemplateInfo.name else "未命名"

        //时间
        layout.findViewById<TextView>(R.id.timeView).text =
            "创建时间：" + DateUtils.dateFormatToString(tvTemplateInfo.createTime)

        //默认选中
        layout.findViewById<RadioButton>(R.id.defaultSelectedView).visibility = View.GONE

        // The width comes from the card_width dimension and becomes 0 if the fragment has no
        // context. The height wraps the content.
        layout.layoutParams = ViewGroup.LayoutParams(
            context?.resources?.getDimensionPixelSize(R.dimen.card_width) ?: 0,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        // This gravity is applied to the RelativeLayout, so it centres the card's children
        // horizontally inside the card.
        layout.gravity = Gravity.CENTER_HORIZONTAL


        // Clearing the container first means repeated calls, for example after several pushes,
        // replace the card instead of stacking cards.
        view!!.findViewById<LinearLayout>(R.id.currentTemplateWrap).removeAllViews()
        view!!.findViewById<LinearLayout>(R.id.currentTemplateWrap).addView(layout)

    }


    /**
     * key becomes empty when the argument is missing, and an unknown key leaves tvDeviceInfo null.
     */
    override fun initData() {
        key = arguments?.getString("key").orEmpty()
        tvDeviceInfo = TVDeviceConnectManager.getInstance().getTVDevice(key)

    }

    /**
     * Inflates the same resource that layout() returns, without attaching it to the container.
     */
    override fun onBaseCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tv_template_content_layout, container, false)
    }

    /**
     * Both action bar callbacks only close the page. Pushes have already been sent by the time
     * either is pressed, so nothing is saved here.
     */
    protected override fun initActionBar() {
        addOperatorActionBar("播放内容管理", View.OnClickListener {
            finish()
        }, View.OnClickListener {
            finish()
        })
    }

    /**
     * @param getType 0-当前的，1-选择方案，2-点击投放内容
     * @param configId
     */
    private fun getTemplateDetail(configId: Long, getType: Int) {
        // On a cache hit, getType 1 stores the detail as the device's temporary template. On a
        // miss, getType 1 only caches the detail, so the temporary template is set only from the
        // second selection of the same id onward. Any getType other than 1 or 2 falls into the
        // default branch and shows the card.
        if (tempTemplateDetailMap.containsKey(configId)) {
            val tvTemplateInfo = tempTemplateDetailMap[configId]
            // The map's get is nullable even after containsKey, and this line returns early if it
            // gives null.
            if (tvTemplateInfo == null) return
            if (getType == 1) { //选择
                tvDeviceInfo?.getTVDeviceConfig()?.tvTempTemplateInfo = tvTemplateInfo
            } else if (getType == 2) { //投放
                //更新
                tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo = tvTemplateInfo
                // The send comes after the assignment above, so the device config already holds
                // the new detail when it is sent.
                tvDeviceInfo?.deviceDataProvider?.sendTemplateInfo()

                //自定义区域
                tvDeviceInfo?.restoreConfig()
                // The id is read back from the device config, so with a null device this posts a
                // config id of 0.
                postConfig(tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo?.id ?: 0)

                //展示当前模版
                if (tvTemplateInfo.id > 0) showCurrentTemplate(tvTemplateInfo)
            } else {//默认
                // Used by getType 0 from initView, which shows the shop-level or current template
                // without sending anything to the device.
                showCurrentTemplate(tvTemplateInfo)
            }
        } else {
            // On failure the server message is shown as a toast. On success the response is copied
            // field by field into a TVTemplateInfo and cached before any branching.
            getTvTemplateDetail(configId, { HoraiToastUtil.showShort(activity, it) }, {
                val tvTemplateInfo = TVTemplateInfo()
                tvTemplateInfo.id = it.configId
                tvTemplateInfo.name = it.configName
                tvTemplateInfo.imageUrl = it.previewImageUrl
                tvTemplateInfo.templateId = it.templateId
                tvTemplateInfo.template = it.templateData
                tvTemplateInfo.data = it.configData
                tvTemplateInfo.createTime = it.createTime
                // templateType becomes type, which showCurrentTemplate uses to choose between the
                // portrait and landscape card.
                tvTemplateInfo.type = it.templateType
                tvTemplateInfo.updateTime = it.updateTime
                // The detail is cached before the getType branch, so every call type fills the
                // cache and a later select or push of this id takes the cache-hit path.
                tempTemplateDetailMap[it.configId] = tvTemplateInfo

                if (getType == 1) {
                    //选择时只缓存详情
                } else if (getType == 2) {
                    //更新
                    tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo = tvTemplateInfo
                    // The push steps here repeat the cache-hit branch above, so any change to the
                    // push sequence has to be made in both places.
                    tvDeviceInfo?.deviceDataProvider?.sendTemplateInfo()

                    //自定义区域
                    tvDeviceInfo?.restoreConfig()
                    // As in the cache-hit branch, the id posted is the one read back from the
                    // device config.
                    postConfig(tvDeviceInfo?.getTVDeviceConfig()?.tvTemplateInfo?.id ?: 0)

                    //展示当前模版
                    if (tvTemplateInfo.id > 0) showCurrentTemplate(tvTemplateInfo)
                } else {
                    //默认
                    showCurrentTemplate(tvTemplateInfo)
                }
            })
        }
    }

    private fun mockData3() {
        val tvTemplateInfo = OQWTvTmplConfig()
        tvTemplateInfo.templateType = 0
        tvTemplateInfo.configId = 3
        tvTemplateInfo.templateId = 4
        tvTemplateInfo.configName = "普通模版"
        tvTemplateInfo.createTime = 1576205730133
        tvTemplateInfo.previewImageUrl = "https://img.example/travelcube/ef6bc1148813fbe9b63d6322b2775a036259.png"
        templateList.add(tvTemplateInfo)
    }

    private fun mockDetailData3(): TVTemplateInfo {
        val tvTemplateInfo = TVTemplateInfo()

        //页面排列方向的。0是横屏，1是竖屏。
        tvTemplateInfo.type = 0

        tvTemplateInfo.id = 3
        tvTemplateInfo.templateId = 4
        tvTemplateInfo.name = "普通模版"
        tvTemplateInfo.createTime = 1576205730133

        tvTemplateInfo.imageUrl = "https://img.example/travelcube/ef6bc1148813fbe9b63d6322b2775a036259.png"
        //画布Data
        tvTemplateInfo.data = "{\"backgroundUrl\":\"https://storage.example/v1/BUCKET_ID/horai/audio/1577946263443\$testbg2.jpg\",\"tip\":\"\",\"contentList\":[{\"name\":\"配置区域1\",\"id\":1003,\"type\":1,\"content\":{\"takeQrcode\":false,\"recommend\":false,\"mediaList\":[{\"type\":1,\"url\":\"https://storage.example/v1/BUCKET_ID/horai/audio/1577946598304\$疯狂动物城2.mp4\"}],\"hasMedia\":true}},{\"name\":\"配置区域2\",\"id\":1004,\"type\":1,\"content\":{\"takeQrcode\":false,\"recommend\":true,\"mediaList\":[]}},{\"name\":\"配置区域3\",\"id\":1002,\"type\":1,\"content\":{\"takeQrcode\":true,\"recommend\":false,\"mediaList\":[]}}]}"
        //Layout
        tvTemplateInfo.template = "{\"name\":\"Stack\",\"arguments\":{\"children\":[{\"name\":\"BackgroundView\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF1A223C\"]}}},{\"name\":\"Container\",\"arguments\":{\"margin\":{\"name\":\"EdgeInsets.fromLTRB\",\"constructors\":[\"20\",\"45\",\"20\",\"15\"]},\"alignment\":\"Alignment.center\",\"child\":{\"name\":\"Row\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"QueueView\"}}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"3\",\"child\":{\"name\":\"Column\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1003\",\"name\":\"自定义配置区域1\"}}}}}},{\"name\":\"Expanded\",\"arguments\":{\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1004\",\"name\":\"自定义配置区域2\"}}}}}}]}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"ModuleContainer\",\"arguments\":{\"child\":{\"name\":\"Column\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"1\",\"child\":{\"name\":\"Center\",\"arguments\":{\"child\":{\"name\":\"Time\",\"arguments\":{\"model\":\"1\",\"textAlign\":\"TextAlign.center\",\"style\":{\"name\":\"TextStyle\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFFE2E2E2\"]},\"fontWeight\":\"FontWeight.bold\",\"fontSize\":\"36\"}}}}}}}},{\"name\":\"Container\",\"arguments\":{\"height\":\"1\",\"margin\":{\"name\":\"EdgeInsets.fromLTRB\",\"constructors\":[\"40\",\"0\",\"40\",\"0\"]},\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF777777\"]}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1002\",\"name\":\"自定义配置区域3\"}}}}]}}}}}}]}}}}]}}"
        return tvTemplateInfo
    }

    private fun mockData4() {
        val tvTemplateInfo = OQWTvTmplConfig()
        tvTemplateInfo.templateType = 1
        tvTemplateInfo.configId = 4
        tvTemplateInfo.templateId = 7
        tvTemplateInfo.previewImageUrl = "https://img.example/travelcube/beb62c6e412eee6fdcd8b5aa413826806515.png"
        tvTemplateInfo.configName = "竖屏摄像头测试"
        tvTemplateInfo.createTime = 1576205730133


        templateList.add(tvTemplateInfo)
    }

    private fun mockDetailData4(): TVTemplateInfo {
        val tvTemplateInfo = TVTemplateInfo()
        tvTemplateInfo.type = 1
        tvTemplateInfo.id = 4
        tvTemplateInfo.templateId = 7
        tvTemplateInfo.name = "竖屏摄像头测试"
        tvTemplateInfo.createTime = 1576205730133
        tvTemplateInfo.imageUrl =
            "https://img.example/travelcube/ef6bc1148813fbe9b63d6322b2775a036259.png"
        tvTemplateInfo.data = "{\"backgroundUrl\":\"\",\"tip\":\"\",\"contentList\":[{\"name\":\"配置区域1\",\"id\":1001,\"type\":2,\"content\":{\"takeQrcode\":false,\"mediaList\":[{\"type\":2,\"url\":\"https://storage.example/v1/BUCKET_ID/horai/audio/1577283405502\$后付支付前 copy 32.png\"}],\"recommend\":false,\"hasMedia\":false}}]}"
        tvTemplateInfo.template =
            "{\"name\":\"Stack\",\"arguments\":{\"children\":[{\"name\":\"BackgroundView\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF1A223C\"]}}},{\"name\":\"Container\",\"arguments\":{\"alignment\":\"Alignment.center\",\"child\":{\"name\":\"Column\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"QueueView\",\"arguments\":{\"type\":\"1\"}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"1\",\"child\":{\"name\":\"Center\",\"arguments\":{\"child\":{\"name\":\"Time\",\"arguments\":{\"textAlign\":\"TextAlign.center\",\"style\":{\"name\":\"TextStyle\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFFE2E2E2\"]},\"fontWeight\":\"FontWeight.bold\",\"fontSize\":\"36\"}}}}}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"5\",\"child\":{\"name\":\"Container\",\"arguments\":{\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1001\",\"name\":\"自定义配置区域1\"}}}}}}]}}}}]}}"
        return tvTemplateInfo
    }

    private fun mockData5() {
        val tvTemplateInfo = OQWTvTmplConfig()
        tvTemplateInfo.templateType = 0
        tvTemplateInfo.configId = 5
        tvTemplateInfo.templateId = 4
        tvTemplateInfo.previewImageUrl = "https://img.example/travelcube/8c93d207012e5bbe2e358f8e22d543368133.png"
        tvTemplateInfo.configName = "摄像头测试"
        tvTemplateInfo.createTime = 1576205730133

        templateList.add(tvTemplateInfo)
    }

    private fun mockDetailData5(): TVTemplateInfo {
        val tvTemplateInfo = TVTemplateInfo()
        tvTemplateInfo.type = 0
        tvTemplateInfo.id = 5
        tvTemplateInfo.templateId = 4
        tvTemplateInfo.name = "摄像头测试"
        tvTemplateInfo.createTime = 1576205730133

        tvTemplateInfo.imageUrl =
            "https://img.example/travelcube/ef6bc1148813fbe9b63d6322b2775a036259.png"
        tvTemplateInfo.data = "{\"backgroundUrl\":\"https://storage.example/v1/BUCKET_ID/horai/audio/1576549406910\$testbg.jpg\",\"tip\":\"这个是摄像头测试\",\"contentList\":[{\"name\":\"配置区域1\",\"id\":1001,\"type\":2,\"content\":{\"takeQrcode\":false,\"mediaList\":[],\"recommend\":false}}]}"
        tvTemplateInfo.template =
            "{\"name\":\"Stack\",\"arguments\":{\"children\":[{\"name\":\"BackgroundView\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF1A223C\"]}}},{\"name\":\"Container\",\"arguments\":{\"alignment\":\"Alignment.center\",\"child\":{\"name\":\"Row\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"QueueView\"}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"5\",\"child\":{\"name\":\"Column\",\"arguments\":{\"children\":[{\"name\":\"Center\",\"arguments\":{\"child\":{\"name\":\"Time\",\"arguments\":{\"textAlign\":\"TextAlign.center\",\"style\":{\"name\":\"TextStyle\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFFE2E2E2\"]},\"fontWeight\":\"FontWeight.bold\",\"fontSize\":\"36\"}}}}}},{\"name\":\"Expanded\",\"arguments\":{\"child\":{\"name\":\"Container\",\"arguments\":{\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1001\",\"name\":\"自定义配置区域1\"}}}}}}]}}}}]}}}}]}}"
        return tvTemplateInfo
    }

    private fun mockData6() {
        val tvTemplateInfo = OQWTvTmplConfig()
        tvTemplateInfo.templateType = 0
        tvTemplateInfo.configId = 6
        tvTemplateInfo.templateId = 4
        tvTemplateInfo.previewImageUrl = "https://img.example/travelcube/8c93d207012e5bbe2e358f8e22d543368133.png"
        tvTemplateInfo.configName = "全是摄像头测试"
        tvTemplateInfo.createTime = 1576205730133

        templateList.add(tvTemplateInfo)
    }

    private fun mockDetailData6(): TVTemplateInfo {
        val tvTemplateInfo = TVTemplateInfo()
        tvTemplateInfo.type = 0
        tvTemplateInfo.id = 6
        tvTemplateInfo.templateId = 4
        tvTemplateInfo.name = "全是摄像头测试"
        tvTemplateInfo.createTime = 1576205730188

        tvTemplateInfo.imageUrl = "https://img.example/travelcube/ef6bc1148813fbe9b63d6322b2775a036259.png"
        tvTemplateInfo.data = "{\"backgroundUrl\":\"\",\"tip\":\"\",\"contentList\":[{\"name\":\"配置区域1\",\"id\":1003,\"type\":2,\"content\":{\"takeQrcode\":false,\"mediaList\":[],\"recommend\":false}},{\"name\":\"配置区域2\",\"id\":1004,\"type\":2,\"content\":{\"takeQrcode\":false,\"mediaList\":[],\"recommend\":false}},{\"name\":\"配置区域3\",\"id\":1002,\"type\":2,\"content\":{\"takeQrcode\":false,\"mediaList\":[],\"recommend\":false}}]}"
        tvTemplateInfo.template = "{\"name\":\"Stack\",\"arguments\":{\"children\":[{\"name\":\"BackgroundView\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFF1A223C\"]}}},{\"name\":\"Container\",\"arguments\":{\"alignment\":\"Alignment.center\",\"child\":{\"name\":\"Row\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"QueueView\"}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"3\",\"child\":{\"name\":\"Column\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"child\":{\"name\":\"Container\",\"arguments\":{\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1003\",\"name\":\"自定义配置区域1\"}}}}}},{\"name\":\"Expanded\",\"arguments\":{\"child\":{\"name\":\"Container\",\"arguments\":{\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1004\",\"name\":\"自定义配置区域2\"}}}}}}]}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"Column\",\"arguments\":{\"children\":[{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"1\",\"child\":{\"name\":\"Center\",\"arguments\":{\"child\":{\"name\":\"Time\",\"arguments\":{\"textAlign\":\"TextAlign.center\",\"style\":{\"name\":\"TextStyle\",\"arguments\":{\"color\":{\"name\":\"Color\",\"constructors\":[\"0xFFE2E2E2\"]},\"fontWeight\":\"FontWeight.bold\",\"fontSize\":\"36\"}}}}}}}},{\"name\":\"Expanded\",\"arguments\":{\"flex\":\"2\",\"child\":{\"name\":\"CustomWidget\",\"arguments\":{\"id\":\"1002\",\"name\":\"自定义配置区域3\"}}}}]}}}}]}}}}]}}"
        return tvTemplateInfo
    }

    /**
     * Sends operatetype 1230 and tvtmplconfigid to the shop config endpoint as a flat list that
     * alternates parameter names and values. A statusCode of 2000 posts HDSettingsRefreshEvent on
     * the default EventBus so subscribers can reload settings. Any other result shows the server's
     * errorDescription, or a generic message when there is none.
     */
    private fun postConfig(configId: Long) {
        val args: MutableList<String> = arrayListOf("operatetype", "1230", "tvtmplconfigid", configId.toString())
        val decode: DecodingFactory<OQWResponse> = OQWResponse.DECODER
        val request: MApiRequest<OQWResponse> = BasicMApiRequest.mapiPost("http://mapi.example/mapi/queue/updateshopconfig.oqw", decode, *args.toTypedArray())
        val mapiService = HoraiServiceManager.mapiService()
        mapiService?.exec(
            request,
            object : ModelRequestHandler<OQWResponse>() {
                override fun onRequestFinish(req: MApiRequest<OQWResponse>?, result: OQWResponse?) {
                    // The callback can arrive after the fragment is detached. Returning here
                    // avoids toasting with a null activity and touching a missing view.
                    if (activity == null || !isAdded) {
                        return
                    }
                    // A null result is handled like a failed status and shows the generic message,
                    // because errorDescription is read through a safe call.
                    if (result != null && result.statusCode == 2000) {
                        EventBus.getDefault().post(HDSettingsRefreshEvent())
                    } else {
                        HoraiToastUtil.showShort(activity, result?.errorDescription ?: "设置失败，请稍后重试")
                    }
                }

                override fun onRequestFailed(req: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
                    // This is the same detach guard as in onRequestFinish, needed here because
                    // this branch also reads the fragment's view.
                    if (activity == null || !isAdded) {
                        return
                    }
                    HoraiToastUtil.showShort(activity, "设置失败，请稍后重试")
                    view!!.findViewById<SwitchView>(R.id.switchButton).isOpened =
                        !view!!.findViewById<SwitchView>(R.id.switchButton).isOpened
                }
            }
        )
        addAutoAbortRequest(request)
    }

    companion object {
        /** Template id of the built-in native landscape template ("内置横屏模板1"); never a server id. */
        const val NATIVE_NO_FLUTTER_ID = -1L
    }
}
