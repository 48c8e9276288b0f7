/*
 * Shows the coin balance, its approximate money value and a cash-out button. Coin amounts that
 * arrive through the coin animation observer are added to the user's coinAnim and bounce the view.
 * Only one bounce runs at a time: coinAnimating is set here and cleared by
 * CashOutAnimatorListener. setCoinBalance refreshes the text and then the button, which wobbles
 * endlessly while some withdraw item is affordable. Attaching to the window restarts that wobble,
 * and detaching cancels it.
 */
package com.alnoren.quizgame.function.quiz.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.CycleInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.alnoren.quizgame.common.utils.DimenUtils
import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.function.withdraw.WithdrawViewModel
import com.alnoren.quizgame.view.CoinPolymericView
import com.szry.larkwifiassistant.R

/**
 * Description: 答题总金币和提现View
 *
 */
class TotalCoinCashOutView : CoinPolymericView {

    /**
     * Fetched on first use through the shared provider, so this view reads the same user data as
     * the rest of the app.
     */
    private val userModel: UserViewModel by lazy(UserViewModelInitializer)

    private val withdrawViewModel: WithdrawViewModel by lazy(WithdrawViewModelInitializer)

    private lateinit var mTvCoin: TextView
    private lateinit var mTvCoinApproximate: TextView
    private lateinit var mBtnCashOut: TextView

    /**
     * 用于判断硬币是否正在进行金币动画，不可以超过1个
     *
     */
    internal var coinAnimating = false
    /**
     * One listener is shared by every bounce, and it holds this view to reset it.
     */
    private val animatorListener = CashOutAnimatorListener(this)

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context,
        attributeSet, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.total_coin_cash_out_view, this)
        setBackgroundResource(R.drawable.shape_total_coin_bg)
        mTvCoin = findViewById(R.id.tv_coin)
        mTvCoinApproximate = findViewById(R.id.tv_coin_approximate)
        mBtnCashOut = findViewById(R.id.tv_cash_out)
        setCoinAnimObserver { animNum ->
            if (animNum <= 0) {
                return@setCoinAnimObserver
            }

            // The amount is added even while a bounce is running, so coins that arrive mid-bounce
            // are still counted; without user data nothing is recorded.
            userModel.getUserData().value?.let { userBean ->
                userBean.coinAnim += animNum
            }
            if (coinAnimating) {
                return@setCoinAnimObserver
            }
            coinAnimating = true
            // CycleInterpolator(1f) runs one sine cycle, so over 200 ms the view moves down 3dp,
            // back, up 3dp and back; the listener then forces translationY to 0.
            animate().translationYBy(DimenUtils.dpToPx(3f))
                .setInterpolator(CycleInterpolator(1f))
                .setDuration(200)
                .setListener(animatorListener)
                .start()
        }
    }

    /**
     * Returns the centre of the coin icon in window coordinates; for an icon at (100, 40) sized
     * 30x30, this is (115, 55).
     */
    override fun getCoinAnimationEndLocation(): IntArray {
        val location = IntArray(2)
        findViewById<ImageView>(R.id.img_coin).apply {
            getLocationInWindow(location)
            location[0] = location[0] + (this.width / 2f).toInt()
            location[1] = location[1] + (this.height / 2f).toInt()
        }
        return location
    }

    /**
     * One set is reused by every updateCashOutButton call, so cancel always reaches the running
     * wobble.
     */
    internal val animatorSet = AnimatorSet()

    fun setCoinBalance(totalCoin: Int?) {
        // Null and zero both show "0" without calling coinToMoney.
        if ((totalCoin == null) || totalCoin == 0) {
            mTvCoin.text = "0"
            mTvCoinApproximate.text = context.getString(R.string.approximate_balance, "0")
        } else {
            mTvCoin.text = totalCoin.toString()
            mTvCoinApproximate.text = context.getString(R.string.approximate_balance,
                withdrawViewModel.coinToMoney(totalCoin))
        }
        updateCashOutButton()
    }

    /**
     * 刷新提现按钮状态
     *
     */
    fun updateCashOutButton() {
        if (hasWithdrawableItem()) {
            // Posted to the button's queue, so the animators are built and started on a later UI
            // pass.
            mBtnCashOut.post {
                val rotationAnimator = ObjectAnimator.ofFloat(mBtnCashOut, "rotation", 8f, -8f)
                val transAnimator = ObjectAnimator.ofFloat(mBtnCashOut, "translationY", 0f, -6f, 0f)
                rotationAnimator.repeatCount = ValueAnimator.INFINITE
                rotationAnimator.repeatMode = ValueAnimator.REVERSE
                transAnimator.repeatCount = ValueAnimator.INFINITE
                transAnimator.repeatMode = ValueAnimator.REVERSE
                // Only the first pass fills the set: more endless animators would fight over the
                // button. start() does nothing while the set runs.
                if (animatorSet.childAnimations.isEmpty()) {
                    animatorSet.play(rotationAnimator).with(transAnimator)
                }
                // Each 300 ms pass swings from 8 to -8 degrees while lifting 6px, then plays in
                // reverse, without end.
                animatorSet.duration = 300
                animatorSet.start()
            }
            mBtnCashOut.text = context.getString(R.string.can_withdraw)
        } else {
            // Cancel leaves the button at its last angle and offset, so both are set back to zero
            // by hand.
            animatorSet.cancel()
            mBtnCashOut.rotation = 0f
            mBtnCashOut.translationY = 0f
            mBtnCashOut.text = context.getString(R.string.cash_out)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts again the wobble that detaching cancelled.
        updateCashOutButton()
    }

    override fun onDetachedFromWindow() {
        // The endless wobble ends with the view's time in the window.
        animatorSet.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * A null or empty list gives false, and missing user or coin data counts as 0 coins. The list
     * is scanned from the end, returning at the first item whose needed coins fit the existing
     * coins. For needs of 300 and 1000 with 500 coins, the scan skips 1000, then finds 300 and
     * returns true.
     */
    private fun hasWithdrawableItem(): Boolean {
        val withdrawList = withdrawViewModel.getWithdrawItems().value
        val withdrawSize = withdrawList?.size ?: -1
        if (withdrawList != null && withdrawSize > 0) {
            val userBean = userModel.getUserData().value
            val coinInfo = userBean?.coinInfoData?.value
            val totalCoin = if (userBean == null || userBean.coinInfoData == null
                || coinInfo == null) 0 else coinInfo.existingCoin
            for (index in withdrawSize - 1 downTo 0) {
                if (withdrawList[index].getNeedCoin() <= totalCoin) {
                    return true
                }
            }
        }
        return false
    }
}
