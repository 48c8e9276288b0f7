/*
 * Runs a timed step-by-step security check screen: a main-thread ticker adds one tip from
 * TipsProvider to a RecyclerView every second, marking the previous tip done, and switches to a
 * result panel once the tips run out. The first showResult call logs the elapsed time and requests
 * an ad. The ad callback calls showResult again, and that second call reveals the panel. The back
 * button and back key both finish the screen, but the back key does nothing until the ticker has
 * stopped.
 */
package com.alnoren.quizgame.function.wifi.security

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cs.bd.ad.manager.extend.NativeAdContainer
import com.alnoren.quizgame.R
import com.alnoren.quizgame.ad.helper.AdLoader
import com.alnoren.quizgame.ad.helper.AdSlot
import com.alnoren.quizgame.function.wifi.TipsProvider
import com.alnoren.quizgame.statistic.AnalyticsLogger
import com.alnoren.quizgame.utils.DensityUtil

class WifiSecurityActivity : AppCompatActivity() {

    private val adSlot = AdSlot(17)
    private val adController = AdLoader(18)
    /**
     * The adapter reads this same list object, so items are changed here and then announced
     * through notify calls.
     */
    private val tipItems = mutableListOf<WifiSecurityAdapter.SecurityTips>()
    private val adapter = WifiSecurityAdapter(tipItems)
    private val handler = Handler(Looper.getMainLooper())
    private val tickRunnable = TickRunnable()
    /**
     * Points at the next tip to show and runs one past the tip count, so a final tick can trigger
     * the result.
     */
    private var tipIndex = 0
    /**
     * Together with resultReported, this lets showResult run twice but request the ad only once
     * and log the duration only once.
     */
    private var adRequested = false
    private var resultReported = false
    private var startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(com.szry.larkwifiassistant.R.layout.activity_wifi_security)
        initViews()
        startTime = System.currentTimeMillis()
        // Posting without delay adds the first tip on the next main-loop pass. Each later tip
        // follows 1000 ms after the one before.
        handler.post(tickRunnable)
        adSlot.attach(this)
        adController.bindTo(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping pending ticks keeps the ticker from touching views after the activity is
        // destroyed.
        handler.removeCallbacks(tickRunnable)
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_btn_back).setOnClickListener {
            finish()
            AnalyticsLogger.logEvent(3, 1)
        }
        findViewById<RecyclerView>(R.id.rv_wifi_security_tips).run {
            adapter = this@WifiSecurityActivity.adapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    /**
     * With 5 tips this stays true through tipIndex 5. The sixth tick shows the result and moves
     * tipIndex to 6, which makes it false.
     */
    private fun hasMoreTips(): Boolean = tipIndex <= TipsProvider.getTips().size

    private fun showResult() {
        if (!resultReported) {
            resultReported = true
            val consumeDuration = System.currentTimeMillis() - startTime
            AnalyticsLogger.logDuration(3, consumeDuration)
        }
        // The first call only loads the ad; its callback calls back in to show the result.
        if (!adRequested) {
            adRequested = true
            loadAd()
            return
        }
        findViewById<ImageView>(R.id.iv_btn_back).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_function_label).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.cl_function_container).visibility = View.GONE

        findViewById<ConstraintLayout>(R.id.cl_result_container).run {
            visibility = View.VISIBLE
            alpha = 0F
            // The result container starts 200 dp lower and fully transparent, then slides up and
            // fades in over 300 ms.
            translationY = DensityUtil.dpToPx(200).toFloat()
            animate()
                .setDuration(300)
                .alpha(1F)
                .translationY(0F)
                .start()
        }
        AnalyticsLogger.logEnd(3)
    }

    private fun loadAd() {
        adSlot.loadAndShow(this) {
            adController.show(this@WifiSecurityActivity, findViewById<NativeAdContainer>(R.id.nac_ad_container))
            showResult()
        }
    }

    /**
     * An index past the end calls showResult instead of adding a tip. The index still advances, so
     * the ticker's next check fails and it stops.
     */
    private fun showNextTip() {
        // The tips are fetched again on each step rather than cached.
        val tips = TipsProvider.getTips()
        if (tipIndex < 0 || tips.size <= tipIndex) {
            showResult()
        } else {
            addTip(tips[tipIndex])
        }
        tipIndex++
    }

    /**
     * With 2 rows shown, row 1 is marked done and redrawn, and the new tip is inserted and
     * scrolled to at position 2.
     */
    private fun addTip(tipResId: Int) {
        val entity = WifiSecurityAdapter.SecurityTips(tipResId)
        val oldSize = tipItems.size
        if (oldSize > 0) {
            tipItems[oldSize - 1].done = true
            adapter.notifyItemChanged(oldSize - 1)
        }
        tipItems.add(entity)
        adapter.notifyItemInserted(oldSize)
        findViewById<RecyclerView>(R.id.rv_wifi_security_tips).smoothScrollToPosition(oldSize)
    }

    private inner class TickRunnable : Runnable {
        override fun run() {
            showNextTip()
            // The runnable reposts itself only while tips remain, so the chain ends after the
            // result tick.
            if (hasMoreTips()) {
                handler.postDelayed(this, 1000)
            }
        }

    }

    override fun onBackPressed() {
        // While the scan runs, the back key is swallowed and nothing is logged.
        if (!hasMoreTips()) {
            super.onBackPressed()
            AnalyticsLogger.logEvent(3, 2)
        }
    }
}
