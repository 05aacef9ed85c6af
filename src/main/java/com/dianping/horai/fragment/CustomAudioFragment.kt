/*
 * Shows the queue-call voice packages, lets the user pick one, delete a custom one, or download
 * one. onBaseViewCreated runs initView, which sets the labels for the three fixed options, wires
 * the row popup and fills the list from the DAO with each row's download status. Choosing an
 * option goes through submitCustomVoice. Only its success path switches the player, relabels the
 * options and notifies the settings page. Download results come in as EventBus events and set a
 * temporary per-row state. onResume reloads the list, and customVoiceData carries the row picked
 * in the popup to its edit and delete actions.
 */
package com.dianping.horai.fragment

import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.dianping.dataservice.mapi.BasicMApiRequest
import com.dianping.dataservice.mapi.MApiRequest
import com.dianping.dataservice.mapi.ModelRequestHandler
import com.dianping.horai.adapter.CustomAudioListAdapter
import com.dianping.horai.base.base.HoraiBaseFragment
import com.dianping.horai.base.constants.CustomVoiceDownloadEvent
import com.dianping.horai.base.constants.HDSettingsRefreshEvent
import com.dianping.horai.base.manager.HoraiAccountManager
import com.dianping.horai.base.manager.HoraiServiceManager
import com.dianping.horai.base.manager.config.ShopConfigManager
import com.dianping.horai.base.mapimodel.OQWResponse
import com.dianping.horai.base.model.CustomVoiceInfo
import com.dianping.horai.base.sound.QueueVoicePlayerManager
import com.dianping.horai.base.sound.QueueVoiceUtils
import com.dianping.horai.base.utils.customVoiceInfoDao
import com.dianping.horai.base.utils.myGson
import com.dianping.horai.base.utils.startSettingFragment
import com.dianping.horai.base.view.CommonDialog
import com.dianping.horai.base.view.HoraiToastUtil
import com.dianping.horai.common.R
import com.dianping.horai.common.selectCustomVoice
import com.dianping.horai.view.OperatePopupMenu
import com.dianping.model.SimpleMsg

import kotlinx.android.synthetic.main.fragment_custom_audio.*
import kotlinx.android.synthetic.main.fragment_custom_audio.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomAudioFragment: HoraiBaseFragment() {

  /**
   * Replaced by initListView and onResume. After a confirmed delete, deleteCustomVoice removes the
   * same index from this list and from the adapter.
   */
  var customAudioList = mutableListOf<CustomVoiceInfo>()
  /**
   * Set by onMoreClick just before the popup opens. The popup's edit and delete actions then read
   * it.
   */
  var customVoiceData: CustomVoiceInfo? = null
  lateinit var audioAdapter: CustomAudioListAdapter
  lateinit var popupMenu: OperatePopupMenu

  override fun onBaseCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_custom_audio, container, false)
  }

  /**
   * initView must run after the view exists, because updateList dereferences view!!. The
   * isRegistered check stops a second registration when the view is rebuilt.
   */
  override fun onBaseViewCreated(view: View, savedInstanceState: Bundle?) {
    initView()

    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
  }

  override fun initActionBar() {
    addActionBar("叫号语音")
  }

  private fun initView() {
    val config = ShopConfigManager.getInstance()

    // Labels the fixed options from the stored package id before any request is made.
    updateList(config.getCustomVoicePackageId())

    useTextView.setOnClickListener {
      // The three fixed options send ids 0, -1 and -2 with status 0.
      submitCustomVoice(0, 0)
    }

    useYYTextView.setOnClickListener {
      submitCustomVoice(-1, 0)
    }

    useCYTextView.setOnClickListener {
      submitCustomVoice(-2, 0)
    }

    // 初始化弹窗view
    popupMenu = OperatePopupMenu(activity!!)
    // Edit passes the selected row to the upload guide as JSON under "customAudioPkg".
    popupMenu.setClickListener(editClick = {
      val bundle = Bundle()
      bundle.putString("customAudioPkg", myGson().toJson(customVoiceData))
      activity?.startSettingFragment(UploadAudioGuideFragment::class.java, bundle)
    }, delClick = {
      customVoiceData ?: return@setClickListener

      val config = ShopConfigManager.getInstance()
      val usingId = config.getCustomVoicePackageId()
      if (usingId == customVoiceData!!.voicePacketId) { //当前语音包使用中，无法删除
        // Deleting is refused when the row's voicePacketId equals the stored id that is in use.
        val dialog = CommonDialog("", "当前语音包正在使用中，无法删除", activity!!)
        dialog.setIgnoreButton("知道了",  {
          dialog.dismiss()
        })
        dialog.show()
      } else { // 弹出二次提示
        val dialog = CommonDialog("", "确认删除该语音包吗?", activity!!)
        dialog.setCancelButton("取消", {
          dialog.dismiss()
        })
        dialog.setConfirmButton("确定", {
          // customVoiceData is read again when the user confirms, so the row passed to
          // deleteCustomVoice is the one that was last opened in the popup.
          customVoiceData?.let {
            deleteCustomVoice(it)
          }
          dialog.dismiss()
        })
        dialog.show()
      }
    })
    initListView()
  }

  private fun initListView() {

    customAudioList = customVoiceInfoDao().loadAll()

    for (customVoiceInfo in customAudioList) {
      // downloadComplete is 1 when the package files check out complete, otherwise 0. A row with a
      // null voicePacketId throws here.
      customVoiceInfo.downloadComplete = if (QueueVoiceUtils.checkoutVoiceFilesComplete(
          customVoiceInfo.voicePacketId!!
        )
      ) 1 else 0
    }


    customAudioListView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    audioAdapter = CustomAudioListAdapter(customAudioList)
    audioAdapter.setItemClickListener(object : CustomAudioListAdapter.OnItemClickListener {
      override fun onMoreClick(view: View, data: CustomVoiceInfo) {
        customVoiceData = data
        // Anchors the popup under the tapped row's more button.
        popupMenu.showAsDropDown(view.findViewById<ImageView>(R.id.moreBtn))
      }

      override fun onSelectedClick(
        itemView: CustomAudioListAdapter.VoiceViewHolder,
        data: CustomVoiceInfo
      ) {
        submitCustomVoice(data.voicePacketId!!, data.tableNoVoiceStatus!!)
      }

      override fun onDownloadClick(
        itemView: CustomAudioListAdapter.VoiceViewHolder,
        data: CustomVoiceInfo
      ) {
        QueueVoiceUtils.downloadVoicePackage(data.voicePacketId!!)
      }

      override fun onAddClick() {
        // The upload tips screen opens only when checkFreeLogin returns false.
        if (!HoraiAccountManager.getInstance().checkFreeLogin(activity)) {
          activity?.startSettingFragment(UploadAudioTipsFragment::class.java, null)
        }
      }
    })
    customAudioListView.adapter = audioAdapter
  }

  private fun submitCustomVoice(customVoicePacketId: Long, status: Int) {
    var voicePackageId = customVoicePacketId
    // The server sees 0 for -1 and -2, but the player and updateList get the raw id. For example,
    // -2 is sent as 0 yet still shows the third option as in use.
    if (customVoicePacketId == -1L || customVoicePacketId == -2L) {
      voicePackageId = 0
    }

    // 提交选择自定义语音接口
    val request = selectCustomVoice(id = voicePackageId,
      failHandler = {
        activity?.let { activity ->
          if (!isAdded) return@selectCustomVoice
          HoraiToastUtil.showShort(activity, "切换失败，请重试")
        }
      },
      finishHandler = {
        activity?.let { activity ->
          if (!isAdded) return@selectCustomVoice
          HoraiToastUtil.showShort(activity, "切换成功")
          // These run only on success, so a failed switch leaves the player and labels unchanged.
          QueueVoicePlayerManager.getInstance().checkoutPackage(customVoicePacketId, status)
          updateList(customVoicePacketId)
          audioAdapter.notifyDataSetChanged()

          // 发送通知更新设置页面
          EventBus.getDefault().post(HDSettingsRefreshEvent())
        }
      })
    addAutoAbortRequest(request)
  }

  /**
   * Any id above 0 shows all three fixed options as selectable. -1 marks the second as in use and
   * -2 the third. Any other value, such as 0 or -5, marks the first as in use.
   */
  private fun updateList(currentUseIndex: Long) {
    val ctx = view!!
    if (currentUseIndex > 0) {
      ctx.useTextView.visibility = View.VISIBLE
      ctx.usingextView.visibility = View.GONE
      ctx.useYYTextView.visibility = View.VISIBLE
      ctx.usingYYTextView.visibility = View.GONE
      ctx.useCYTextView.visibility = View.VISIBLE
      ctx.usingCYTextView.visibility = View.GONE

    } else if (currentUseIndex == -1L) {
      ctx.useTextView.visibility = View.VISIBLE
      ctx.usingextView.visibility = View.GONE
      ctx.useYYTextView.visibility = View.GONE
      ctx.usingYYTextView.visibility = View.VISIBLE
      ctx.useCYTextView.visibility = View.VISIBLE
      ctx.usingCYTextView.visibility = View.GONE

    } else if (currentUseIndex == -2L) {
      ctx.useTextView.visibility = View.VISIBLE
      ctx.usingextView.visibility = View.GONE
      ctx.useYYTextView.visibility = View.VISIBLE
      ctx.usingYYTextView.visibility = View.GONE
      ctx.useCYTextView.visibility = View.GONE
      ctx.usingCYTextView.visibility = View.VISIBLE

    } else {
      ctx.useTextView.visibility = View.GONE
      ctx.usingextView.visibility = View.VISIBLE
      ctx.useYYTextView.visibility = View.VISIBLE
      ctx.usingYYTextView.visibility = View.GONE
      ctx.useCYTextView.visibility = View.VISIBLE
      ctx.usingCYTextView.visibility = View.GONE

    }
  }

  /**
   * 删除自定义语音包
   */
  internal fun deleteCustomVoice(customVoiceInfo: CustomVoiceInfo) {
    val args = ArrayList<String>()
    args.add("voicepacketid")
    // The MAPI post arguments alternate between key and value.
    args.add(customVoiceInfo.voicePacketId!!.toString())

    val request = BasicMApiRequest.mapiPost(
      "http://mapi.horai.example/mapi/queue/deletecallnovoice.oqw", OQWResponse.DECODER, *args.toTypedArray()
    )
    HoraiServiceManager.mapiService()?.exec(request, object : ModelRequestHandler<OQWResponse>() {
      override fun onRequestFinish(request: MApiRequest<OQWResponse>?, model: OQWResponse?) {
        activity?.let { activity ->
          if (!isAdded) return
          // Only a statusCode of 2000 counts as success, and a null model falls through to the
          // failure toast.
          if (model?.statusCode == 2000) {
            HoraiToastUtil.showShort(activity, "删除成功")
            var deleteIndex = -1
            // Scans the whole list and keeps the index of the last row whose voicePacketId
            // matches.
            customAudioList.forEachIndexed { index, item ->
              if (item.voicePacketId == customVoiceInfo.voicePacketId) {
                deleteIndex = index
              }
            }
            customAudioList.removeAt(deleteIndex)
            audioAdapter.removeAt(deleteIndex)
            // Local package files are removed only after the server confirms the delete.
            QueueVoiceUtils.deleteVoicePackage(
              customVoiceInfo.id!!,
              customVoiceInfo.voicePacketId!!
            )
          } else {
            HoraiToastUtil.showShort(activity, "删除失败，${model?.errorDescription}")
          }
        }
      }

      override fun onRequestFailed(request: MApiRequest<OQWResponse>?, error: SimpleMsg?) {
        activity?.let { activity ->
          if (!isAdded) return
          HoraiToastUtil.showShort(activity, "删除失败，请重试")
        }
      }
    })
    addAutoAbortRequest(request)
  }

  override fun onResume() {
    super.onResume()
    // 刷新已下载的列表
    customAudioList = customVoiceInfoDao().loadAll()
    for (customVoiceInfo in customAudioList) {
      customVoiceInfo.downloadComplete = if (QueueVoiceUtils.checkoutVoiceFilesComplete(
          customVoiceInfo.voicePacketId!!
        )
      ) 1 else 0
      // 0：无下载状态
      customVoiceInfo.downloadState = 0
    }
    // The adapter is given the new list, so it stays in step with customAudioList.
    audioAdapter.setData(customAudioList)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onEvent(event: Any) {
    if (event is CustomVoiceDownloadEvent) {
      // The loop walks the rows in order and stops at the first row already showing the same
      // outcome, or at the row whose id matches. For example, if row 0 shows success, a success
      // event for row 3 is dropped.
      audioAdapter.data.forEach { item ->
        if (item is CustomVoiceInfo) {
          // 当前任务已经显示成功，则过滤掉其他请求
          if (item.downloadState == 1 && event.isSuccess) return
          // 当前任务已经显示失败，则过滤掉其他请求
          if (item.downloadState == 2 && !event.isSuccess) return

          if (item.voicePacketId == event.id) {
            // 1：下载成功，2：下载失败
            item.downloadState = if (event.isSuccess) {
              1
            } else {
              2
            }
            // After 2000 ms the row goes back to state 0 and the list redraws, unless the fragment
            // has been detached.
            Handler().postDelayed({
              activity?.let {
                if (!isAdded) return@postDelayed
                item.downloadState = 0
                audioAdapter.notifyDataSetChanged()
              }
            }, 2000)

            audioAdapter.notifyDataSetChanged()
            return
          }
        }
      }
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Pairs with the registration in onBaseViewCreated, so events stop reaching this fragment once
    // it is destroyed.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }
}
