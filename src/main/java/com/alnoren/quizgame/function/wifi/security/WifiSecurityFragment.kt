/*
 * Plays the same one-tip-per-second sequence as the activity, but as a fragment with five fixed
 * tip strings. It has no ad or analytics step, so the result panel appears as soon as the list is
 * exhausted. Every view is looked up through requireView, so ticks must only run while the
 * fragment's view exists. onViewCreated starts the ticker after the views are set up, and
 * onDestroyView cancels it.
 */
package com.alnoren.quizgame.function.wifi.security

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.R
import com.alnoren.quizgame.utils.DensityUtil

class WifiSecurityFragment : BaseAppFragment() {
    private val tipItems = mutableListOf<WifiSecurityAdapter.SecurityTips>()
    private val adapter = WifiSecurityAdapter(tipItems)
    private val handler = Handler(Looper.getMainLooper())
    private val tickRunnable = TickRunnable()
    private var tipIndex = 0

    companion object {
        /**
         * List order is the display order, and the list size bounds tipIndex.
         */
        private val tipResIds = listOf(
            com.szry.larkwifiassistant.R.string.network_security_tip1,
            com.szry.larkwifiassistant.R.string.network_security_tip2,
            com.szry.larkwifiassistant.R.string.network_security_tip3,
            com.szry.larkwifiassistant.R.string.network_security_tip4,
            com.szry.larkwifiassistant.R.string.network_security_tip5
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.szry.larkwifiassistant.R.layout.fragment_wifi_security, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // The ticker starts only after initViews, since the first tick already inserts into the
        // RecyclerView.
        handler.post(tickRunnable)
    }

    private fun initViews() {
        requireView().findViewById<ImageView>(R.id.iv_btn_back).setOnClickListener {
            navigateBack()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_security_tips).run {
            adapter = this@WifiSecurityFragment.adapter
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // requireView throws once the view is gone, so a tick left pending past this point would
        // crash.
        handler.removeCallbacks(tickRunnable)
    }

    override fun onBackPressed(): Boolean {
        // Returning true consumes the back press while tips remain. After the result tick, the
        // base class decides.
        return hasMoreTips() || super.onBackPressed()
    }

    /**
     * With these 5 tips the value is true up to tipIndex 5. The result tick raises tipIndex to 6,
     * which ends both the ticker and the back-press block.
     */
    private fun hasMoreTips(): Boolean = tipIndex <= tipResIds.size

    /**
     * Shows the back button and label, hides the scanning container, and slides the result
     * container up from 200 dp below while fading it in over 300 ms.
     */
    private fun showResult() {
        requireView().findViewById<ImageView>(R.id.iv_btn_back).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_function_label).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_function_container).visibility = View.GONE

        requireView().findViewById<ConstraintLayout>(R.id.cl_result_container).run {
            visibility = View.VISIBLE
            alpha = 0F
            translationY = DensityUtil.dpToPx(200).toFloat()
            animate()
                .setDuration(300)
                .alpha(1F)
                .translationY(0F)
                .start()
        }
    }


    private fun showNextTip() {
        // Reaching the end shows the result, and incrementing afterward makes hasMoreTips fail on
        // the next check.
        if (tipIndex < 0 || tipResIds.size <= tipIndex) {
            showResult()
        } else {
            addTip(tipResIds[tipIndex])
        }
        tipIndex++
    }

    private fun addTip(tipResId: Int) {
        val entity = WifiSecurityAdapter.SecurityTips(tipResId)
        val oldSize = tipItems.size
        // The previous last row is marked done before the new row is appended, so only the newest
        // row keeps animating.
        if (oldSize > 0) {
            tipItems[oldSize - 1].done = true
            adapter.notifyItemChanged(oldSize - 1)
        }
        tipItems.add(entity)
        adapter.notifyItemInserted(oldSize)
        // Scrolling to the new row's position keeps the latest tip in view as the list grows.
        requireView().findViewById<RecyclerView>(R.id.rv_wifi_security_tips).smoothScrollToPosition(oldSize)
    }

    private inner class TickRunnable : Runnable {
        override fun run() {
            showNextTip()
            if (hasMoreTips()) {
                handler.postDelayed(this, 1000)
            }
        }

    }
}
