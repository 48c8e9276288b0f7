/*
 * Coin view whose three constructors each register a CoinAnimObserver for this layout. The user
 * model, the coinAnimating flag and coinAnimListener are internal, so classes in this package can
 * reach them. Flying coins end at the centre of img_coin, in window coordinates.
 */
package com.alnoren.quizgame.function.quiz.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import com.alnoren.quizgame.function.user.UserViewModel
import com.alnoren.quizgame.view.CoinPolymericView
import com.szry.larkwifiassistant.R

class TotalCoinLayout : CoinPolymericView {

    /**
     * Fetched lazily from the shared provider on first access.
     */
    internal val userModel: UserViewModel by lazy(UserViewModelInitializer)

    /**
     * 用于判断硬币是否正在进行金币动画，不可以超过1个
     *
     */
    internal var coinAnimating = false

    constructor(context: Context) : super(context) {
        setCoinAnimObserver(CoinAnimObserver(this))
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        setCoinAnimObserver(CoinAnimObserver(this))
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context,
        attributeSet, defStyleAttr) {
        setCoinAnimObserver(CoinAnimObserver(this))
    }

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
     * One listener instance is kept for the whole life of this layout.
     */
    internal val coinAnimListener = CoinAnimListener(this)
}
