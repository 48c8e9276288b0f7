/*
 * While on a window, every instance listens to the shared coinAnimData and forwards each new
 * amount to the one observer set on it. Attaching starts the listening and detaching stops it, so
 * a view off screen receives nothing.
 */
package com.alnoren.quizgame.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A view that coins fly into: while attached it hands its observer each amount that flies in.
 */
abstract class CoinPolymericView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context,
        attributeSet, defStyleAttr)

    private var coinAnimObserver: Observer<Int>? = null

    /** True while observing starts, when LiveData hands over an amount that flew in earlier. */
    private var replaying = false

    /**
     * Forwards only while an observer is set; a later setCoinAnimObserver replaces the earlier
     * one.
     */
    private val coinAnimForwarder = Observer<Int> {
        if (!replaying) {
            coinAnimObserver?.onChanged(it)
        }
    }

    /** Where the flying coins land, in window coordinates. */
    abstract fun getCoinAnimationEndLocation(): IntArray

    fun setCoinAnimObserver(observer: Observer<Int>) {
        coinAnimObserver = observer
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever hands over the last stored amount at once, during this call; the flag
        // makes the forwarder drop it, so reattaching does not replay old coins.
        replaying = true
        coinAnimData.observeForever(coinAnimForwarder)
        replaying = false
    }

    override fun onDetachedFromWindow() {
        // coinAnimData outlives every view, so without this removal a detached view would keep
        // receiving amounts and stay referenced.
        coinAnimData.removeObserver(coinAnimForwarder)
        super.onDetachedFromWindow()
    }

    /**
     * One stream is shared by all instances, so a single setValue reaches every attached view.
     */
    companion object {
        /** Each amount of coins that flies in. */
        val coinAnimData = MutableLiveData<Int>()
    }
}
