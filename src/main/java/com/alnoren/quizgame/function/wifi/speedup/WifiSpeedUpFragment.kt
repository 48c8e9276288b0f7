/*
 * Runs a timed, three-step progress list on the main thread, then reveals a result panel with a
 * random speed figure. onViewCreated wires the views and posts tickRunnable, which calls
 * advanceStep every 2000 ms. Each step appends an item to the RecyclerView and marks the previous
 * one finished. One tick after the last step shows the result and stops rescheduling, and
 * onDestroyView drops any pending tick.
 */
package com.alnoren.quizgame.function.wifi.speedup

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
import com.alnoren.quizgame.utils.WifiUtil
import java.util.Random
import com.szry.larkwifiassistant.R as AppR

class WifiSpeedUpFragment : BaseAppFragment() {

    /**
     * Index into stepResources of the next step to show; once it equals the list size, the next
     * tick shows the result instead.
     */
    private var stepIndex = 0

    private val speedItems = mutableListOf<WifiSpeedUpAdapter.Item>()

    private val adapter = WifiSpeedUpAdapter(speedItems)

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Expects a two-element list: the step's title string resource, then its description resource.
     */
    private fun addStepItem(stepResource: List<Int>) {
        val stepItem = WifiSpeedUpAdapter.Item(stepResource[0], stepResource[1])
        speedItems.run {
            if (isNotEmpty()) {
                val lastPosition = this.size - 1
                // Only the previous item is marked finished, so the newest item stays unfinished
                // until another is added.
                this[lastPosition].isFinished = true
                adapter.notifyItemChanged(lastPosition)
            }
            add(stepItem)
            adapter.notifyItemInserted(this.size - 1)
        }
    }

    /**
     * nextInt(25) yields 0 to 24, so the text ranges from "15" to "39".
     */
    private fun randomSpeedText() = Random().nextInt(25).let {
        (it + 15).toString()
    }

    private fun showResult() {
        requireView().findViewById<TextView>(R.id.tv_speed_result).text = randomSpeedText()
        requireView().findViewById<ConstraintLayout>(R.id.cl_function_container).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_result_container).run {
            visibility = View.VISIBLE
            alpha = 0.0f
            // The panel starts transparent and 200 dp lower, then slides up and fades in over 300
            // ms.
            translationY = DensityUtil.dpToPx(200).toFloat()
            animate().setDuration(300).alpha(1.0f).translationY(0f).start()
        }
    }

    private fun setupViews() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener { navigateBack() }
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { navigateBack() }
        requireView().findViewById<TextView>(R.id.tv_wifi_name)
            .text = WifiUtil.getConnectedSsid()
        requireView().findViewById<RecyclerView>(R.id.rv_speed_up_process).run {
            // The qualifier is needed because inside run, a bare adapter names the RecyclerView's
            // own property.
            adapter = this@WifiSpeedUpFragment.adapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }

    // One tick more than there are steps, so the result is shown after the last step.
    private val hasRemainingSteps: Boolean get() = stepIndex <= stepResources.size

    /**
     * Trace: ticks at 0, 2 and 4 s add steps 1 to 3 (stepIndex becomes 3, and 3 <= 3 reschedules).
     * At 6 s showResult runs, stepIndex becomes 4, and rescheduling stops.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            advanceStep()
            if (hasRemainingSteps) {
                handler.postDelayed(this, 2000)
            }
        }
    }

    private fun advanceStep() {
        if (stepIndex < 0 || stepIndex >= stepResources.size) {
            showResult()
        } else {
            addStepItem(stepResources[stepIndex])
        }
        stepIndex++
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(AppR.layout.fragment_wifi_speed_up, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, a pending tick could call requireView after the view is gone, which
        // throws.
        handler.removeCallbacks(tickRunnable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        handler.post(tickRunnable)
    }

    companion object {
        private val stepResources = listOf(
            listOf(AppR.string.speed_up_step_1, AppR.string.speed_up_step_1_des),
            listOf(AppR.string.speed_up_step_2, AppR.string.speed_up_step_2_des),
            listOf(AppR.string.speed_up_step_3, AppR.string.speed_up_step_3_des),
        )
    }
}
