/*
 * Shows a new-user sign-in reward dialog that cannot be cancelled by touching outside it or by
 * pressing back. On create, it highlights the normal sign-in coin amount in the title and binds
 * seven day views from signInfo. It also sets up the extra-reward button and loads a native ad
 * into its container. The receive button hands sign-in to NewUserSignHelper with dismiss and
 * callback, unless ads are disabled by config. When sign-in fails, binding fails or there is no
 * network, the close button is shown as the way out.
 */
package com.alnoren.quizgame.function.newuser.sign

import android.app.Activity
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.Window

import androidx.databinding.DataBindingUtil

import com.alnoren.quizgame.ad.helper.AdLoader
import com.alnoren.quizgame.common.dialog.BaseDialog
import com.alnoren.quizgame.common.utils.NetworkUtils
import com.alnoren.quizgame.common.utils.ScreenUtils
import com.alnoren.quizgame.config.ConfigManager
import com.alnoren.quizgame.config.bean.WifiAdConfigBean
import com.alnoren.quizgame.databinding.NewUserSignRewardDialogBinding
import com.alnoren.quizgame.entrance.record.EntranceRecorder
import com.alnoren.quizgame.net.bean.SignInInfoResponseBean
import com.alnoren.quizgame.noad.NoAdHandler
import com.alnoren.quizgame.statistic.StatisticUploader
import com.alnoren.quizgame.toast.showToast
import com.alnoren.quizgame.utils.DensityUtil
import com.szry.larkwifiassistant.R

/**
 * 新人签到奖励弹框
 */
class NewUserSignRewardDialog(activity: Activity,
    tag: String,
    private val serverUserId: String,
    private val normalSignCoin: Int,
    private val signInfo: SignInInfoResponseBean.SignInInfoData,
    private val callback: (() -> Unit)?) :
    BaseDialog<NewUserSignRewardDialog>(activity, tag) {

    /**
     * Inflated in init, before onCreate runs, so both the click handler and onCreate can use the
     * views.
     */
    private val binding: NewUserSignRewardDialogBinding

    init {
        // The no-title feature has to be requested before setContentView, or the window rejects
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.new_user_sign_reward_dialog, null, false)
        binding.setClickHandler(ClickHandler())
        setContentView(binding.root)
    }

    /**
     * Dismisses first and then runs the optional callback, so whatever the callback opens comes
     * after this dialog is gone.
     */
    private fun dismissAndCallback() {
        dismiss()
        callback?.invoke()
    }

    /**
     * Can run twice in one onCreate, when day binding fails and the network is also down, so the
     * close-show event "6" may be uploaded twice.
     */
    private fun showCloseButton() {
        binding.imageViewActivityClose.visibility = View.VISIBLE
        StatisticUploader.uploadCloseShow("6")
    }

    inner class ClickHandler{
        fun onCloseClick() {
            dismissAndCallback()
            StatisticUploader.uploadCloseClick("6")
        }

        /**
         * The button-click event "1" is uploaded on every path, whether sign-in is requested,
         * fails or the no-ad handler runs.
         */
        fun onReceiveClick() {
            val adEnabled =
                (ConfigManager.getInstance().getConfigBean(WifiAdConfigBean.CONFIG_ID) as WifiAdConfigBean).isAdEnabled()
            if (adEnabled) {
                // The helper gets dismiss and the callback, so on success it decides when to close
                // and notify; a false return means the request could not be made.
                if (!NewUserSignHelper.requestSignIn(activity, tag, serverUserId, 0, { dismiss() },
                        callback)) {
                    showToast(R.string.new_user_sign_receive_net_error)
                    showCloseButton()
                }
            } else {
                NoAdHandler.handle()
            }
            StatisticUploader.uploadButtonClick("1")
        }

        fun onExtraRewardClick() {
            dismissAndCallback()
            StatisticUploader.uploadButtonClick("2")
            EntranceRecorder.record("6")
        }
    }

    /**
     * Together with setCancelable(false), back is ignored, so the dialog closes only through the
     * handler buttons.
     */
    override fun onBackPressed() {
        // do nothing
    }

    override fun isExclusive(): Boolean {
        return true
    }

    override fun onShowDialog() {
        super.onShowDialog()
        StatisticUploader.uploadDialogShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 普通签到金额
        val textNormalSignCoin = normalSignCoin.toString()
        // 标题文字
        val textTotal = context.getString(R.string.new_user_sign_claim_reward_title,
            textNormalSignCoin)
        // 标题文字着色
        val spannableTitle = SpannableStringBuilder(textTotal)
        // If the coin text is not found, indexOf gives -1 and the span starts at 0; for 50 coins
        // in "Get 50 coins" the span covers positions 4 to 6.
        val start = textTotal.indexOf(textNormalSignCoin).coerceAtLeast(0)
        val end = start + textNormalSignCoin.length
        val coinSpan = TextAppearanceSpan(context, R.style.text_style_orange)
        spannableTitle.setSpan(coinSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // 标题赋值
        binding.textViewSignRewardTitle.text = spannableTitle
        // 签到视图数组
        val signViews = arrayOf(binding.layoutSignItems.signDay1,
            binding.layoutSignItems.signDay2,
            binding.layoutSignItems.signDay3,
            binding.layoutSignItems.signDay4,
            binding.layoutSignItems.signDay5,
            binding.layoutSignItems.signDay6,
            binding.layoutSignItems.signDay7)
        // 绑定签到视图数据
        val result = NewUserSignHelper.bindSignDays(signInfo, signViews)
        // A failed day binding gets the same toast and close button as a failed sign-in request.
        if (!result) {
            showToast(R.string.new_user_sign_receive_net_error)
            showCloseButton()
        }
        // 额外奖励按钮
        NewUserSignHelper.setupExtraRewardButton(binding.buttonSignRewardExtraReward)
        // 无网络时显示关闭按钮
        if (!NetworkUtils.isNetworkAvailable(context)) {
            showCloseButton()
        }
        // 请求原生广告
        val adPositionNewUserSignEnd = 7
        // The ad is limited to the screen width minus 52dp, with 7 as its ad position.
        val maxWidth = ScreenUtils.getScreenWidth() - DensityUtil.dpToPx(52)
        val adLoader = AdLoader(adPositionNewUserSignEnd, maxWidth)
        // The container is made visible only when the loader calls back.
        adLoader.loadAd(activity, binding.containerSignRewardAd, this) {
            binding.containerSignRewardAd.visibility = View.VISIBLE
        }
    }
}
