/*
 * Runs a three-step Wi-Fi speed test on one screen (latency, then download, then upload) and shows
 * the result in a card at the end. The view model does the measuring and pushes results through
 * three LiveData streams. The observers bound in bindListeners move the screen forward one stage
 * at a time by calling updateDelayStage, updateDownloadStage and updateUploadStage with a WAITING,
 * TESTING or DONE state. Those calls share the speed fields and one Lottie view, so the order of
 * the calls decides what is visible. A Wi-Fi listener is registered only while a test runs; a
 * disconnect or an error reported by the model drops everything back to the WAITING state.
 */
package com.alnoren.quizgame.function.wifi.speedtest

import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alnoren.quizgame.BaseAppFragment
import com.alnoren.quizgame.R
import com.alnoren.quizgame.function.wifi.WifiStateManager
import com.alnoren.quizgame.utils.DensityUtil
import com.alnoren.quizgame.utils.WifiUtil
import java.text.DecimalFormat

/**
 * wifi 速度检测fragment
 */
class WifiSpeedTestFragment : BaseAppFragment() {

    /**
     * Created by viewModels(), so the model is scoped to this fragment and is the same instance
     * for its whole life, while the observers below are bound again on every new view.
     */
    private val viewModel: WifiSpeedTestModel by viewModels()

    /**
     * Latency text exactly as the model delivers it. It is null while waiting, and the WAITING
     * branch of updateDelayStage sets it to null.
     */
    private var networkDelay: String? = null
    /**
     * Download figure already passed through DECIMAL_FORMAT, paired with its unit string below.
     * The two are cleared together in the WAITING branch of updateDownloadStage.
     */
    private var downloadSpeed: String? = null
    private var downloadSpeedUnit: String? = null
    /**
     * Upload figure and unit, kept like the download pair and cleared in the WAITING branch of
     * updateUploadStage.
     */
    private var uploadSpeed: String? = null
    private var uploadSpeedUnit: String? = null
    /**
     * Caption under the big animation. Both the download and the upload observer overwrite it, so
     * it always holds whichever figure arrived last.
     */
    private var animatorSpeedText: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(com.szry.larkwifiassistant.R.layout.fragment_wifi_speed_test, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The model is stopped with the view, so measuring does not go on with no screen to
        // update. The observers are tied to viewLifecycleOwner and end at the same time, and the
        // Wi-Fi listener goes too, so that a later disconnect does not reach a detached fragment.
        WifiStateManager.ListenerRegistry.remove(wifiStateListener)
        viewModel.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers and click handlers must be bound before startTest, so that the first value the
        // model emits already has a receiver.
        bindListeners()
        startTest()
    }

    companion object {
        /**
         * Groups thousands and keeps at most two decimals with no padding zeros. In an English
         * locale 12345.678 becomes "12,345.68" and 5.0 becomes "5".
         */
        private val DECIMAL_FORMAT = DecimalFormat("###,###,###.##")

        /**
         * Each update*Stage method takes one of these three values and ignores any other int.
         */
        private const val STAGE_STATE_WAITING = 0
        private const val STAGE_STATE_TESTING = 1
        private const val STAGE_STATE_DONE = 2

        /**
         * Asset paths for the Lottie view. The download file also serves as the idle frame that
         * updateAnimation(null) leaves behind.
         */
        private const val LOTTIE_NAME_DOWN_LOAD = "lottie/speedtest/speed_download.json"
        private const val LOTTIE_NAME_UP_LOAD = "lottie/speedtest/speed_upload.json"
    }

    /**
     * Reacts only to DISCONNECTED. Any other connection state leaves a running test alone.
     */
    private val wifiStateListener = object : WifiStateManager.WifiStateListener {

        override fun onConnectionStateChanged(state: NetworkInfo.State) {
            if (state == NetworkInfo.State.DISCONNECTED) {
                showNetworkErrorAndReset()
            }
        }
    }

    /**
     * 展示网络错误并重置
     */
    private fun showNetworkErrorAndReset() {
        Toast.makeText(
            context,
            com.szry.larkwifiassistant.R.string.info_network_error_please_retry,
            Toast.LENGTH_SHORT
        ).show()
        // The toast comes first because stopTest only resets the views and shows no message of its
        // own.
        stopTest()
    }

    /**
     * 展示结果卡片
     */
    private fun showResultContainer() {
        // The test is complete at this point, so a later disconnect must not wipe the result card.
        WifiStateManager.ListenerRegistry.remove(wifiStateListener)
        // The card shows the download figures only. The upload figures stay in their own row
        // inside the hidden function container.
        requireView().findViewById<TextView>(R.id.tv_speed_result).text = downloadSpeed
        requireView().findViewById<TextView>(R.id.tv_speed_result_unit).text = downloadSpeedUnit
        requireView().findViewById<ConstraintLayout>(R.id.cl_function_container).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_result_container).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_result_container).alpha = 0f
        // The card starts 200dp below its place and fully transparent. It then slides up to an
        // offset of 0 while it fades in over 300 ms.
        requireView().findViewById<ConstraintLayout>(R.id.cl_result_container).translationY =
            DensityUtil.dpToPx(200).toFloat()
        requireView().findViewById<ConstraintLayout>(R.id.cl_result_container).animate().setDuration(300L)
            .alpha(1f).translationY(0f).start()
    }

    /**
     * 停止测试并重置Ui
     */
    private fun stopTest() {
        // The listener is removed and the model stopped before the views are reset, so that no
        // late callback can switch a stage back to TESTING after the reset.
        WifiStateManager.ListenerRegistry.remove(wifiStateListener)
        viewModel.stop()
        requireView().findViewById<TextView>(R.id.tv_btn_start).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_btn_stop).visibility = View.GONE
        resetAll()
    }

    /**
     * 重置所有状态
     */
    private fun resetAll() {
        updateDelayStage(STAGE_STATE_WAITING)
        updateDownloadStage(STAGE_STATE_WAITING)
        updateUploadStage(STAGE_STATE_WAITING)
        updateAnimation(null)
    }

    private fun startTest() {
        // Precondition: without Wi-Fi the test never starts. The buttons and stages stay as they
        // were and only a toast is shown.
        if (!WifiUtil.isWifiConnected()) {
            Toast.makeText(context, com.szry.larkwifiassistant.R.string.info_please_connect_wifi_first, Toast.LENGTH_SHORT).show()
            return
        }
        // Registered before the model starts, so a disconnect during any of the three stages leads
        // to showNetworkErrorAndReset.
        WifiStateManager.ListenerRegistry.add(wifiStateListener)
        // Clears the figures of a previous run before the latency stage starts, so a second tap on
        // start begins from blank rows.
        resetAll()
        updateDelayStage(STAGE_STATE_TESTING)
        requireView().findViewById<TextView>(R.id.tv_btn_start).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_btn_stop).visibility = View.VISIBLE
        viewModel.start()
    }

    private fun bindListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            navigateBack()
        }
        requireView().findViewById<TextView>(R.id.tv_btn_start).setOnClickListener {
            startTest()
        }
        requireView().findViewById<TextView>(R.id.tv_btn_stop).setOnClickListener {
            stopTest()
        }
        // When latency arrives the delay row is finished and the download row switches to TESTING
        // at once, which starts the download animation.
        viewModel.getDelayLiveData().observe(viewLifecycleOwner, Observer {
            networkDelay = it
            updateDelayStage(STAGE_STATE_DONE)
            updateDownloadStage(STAGE_STATE_TESTING)
        })
        viewModel.getDownloadLiveData().observe(viewLifecycleOwner, Observer {
            // An error cancels the whole test through stopTest. The stored speed values are not
            // updated for that emission.
            if (it.isError()) {
                showNetworkErrorAndReset()
                return@Observer
            }
            // The fields are written before the stage update, because the TESTING branch reads
            // them to refresh the row and the animation caption on every progress value.
            downloadSpeed = DECIMAL_FORMAT.format(it.getSpeed())
            downloadSpeedUnit = it.getUnit()
            animatorSpeedText = "${downloadSpeed}${downloadSpeedUnit}"
            // The final download value closes the download row and opens the upload row in one
            // step.
            if (it.isFinished()) {
                updateDownloadStage(STAGE_STATE_DONE)
                updateUploadStage(STAGE_STATE_TESTING)
            } else {
                updateDownloadStage(STAGE_STATE_TESTING)
            }
        })
        // Works like the download observer, except that the final value ends the test and shows
        // the result card.
        viewModel.getUploadLiveData().observe(viewLifecycleOwner, Observer {
            if (it.isError()) {
                showNetworkErrorAndReset()
                return@Observer
            }
            uploadSpeed = DECIMAL_FORMAT.format(it.getSpeed())
            uploadSpeedUnit = it.getUnit()
            animatorSpeedText = "${uploadSpeed}${uploadSpeedUnit}"
            if (it.isFinished()) {
                updateUploadStage(STAGE_STATE_DONE)
                showResultContainer()
            } else {
                updateUploadStage(STAGE_STATE_TESTING)
            }
        })
    }

    /**
     * Asset name of the animation now playing, or null when the view is idle. updateAnimation uses
     * it to avoid restarting the same file.
     */
    private var currentAnimation : String? = null

    private fun updateAnimation(animFileName : String?) {
        if (animFileName != null) {
            requireView().findViewById<TextView>(R.id.tv_animator_speed).text = animatorSpeedText
            requireView().findViewById<TextView>(R.id.tv_animator_speed).visibility = View.VISIBLE
            // Progress updates call this many times with the same file. Only a change of file
            // cancels, reloads and restarts the animation; otherwise only the caption text
            // changes.
            if (currentAnimation != animFileName) {
                requireView().findViewById<LottieAnimationView>(R.id.lav_animator).cancelAnimation()
                requireView().findViewById<LottieAnimationView>(R.id.lav_animator).setAnimation(animFileName)
                requireView().findViewById<LottieAnimationView>(R.id.lav_animator).repeatCount = LottieDrawable.INFINITE
                requireView().findViewById<LottieAnimationView>(R.id.lav_animator).playAnimation()
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_animator_speed).text = animatorSpeedText
            requireView().findViewById<TextView>(R.id.tv_animator_speed).visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.lav_animator).cancelAnimation()
            // Idle state: the download animation is loaded and held at its first frame, with the
            // caption hidden.
            requireView().findViewById<LottieAnimationView>(R.id.lav_animator).setAnimation(LOTTIE_NAME_DOWN_LOAD)
            requireView().findViewById<LottieAnimationView>(R.id.lav_animator).progress = 0f
        }
        // Storing null here makes the next call with a file always restart playback, even with the
        // same file as before the reset.
        currentAnimation = animFileName
    }

    /**
     * 更新上传stage
     */
    private fun updateUploadStage(stage: Int) {
        // Refreshes the upload row. tv_animator_info is shared with the other rows, so the upload
        // stage takes it over while TESTING and after DONE.
        when (stage) {
            STAGE_STATE_WAITING -> {
                // The stored values are cleared as well as the views, so a TESTING call that comes
                // next shows "0" and not a figure from the previous run.
                uploadSpeed = null
                uploadSpeedUnit = null
                requireView().findViewById<TextView>(R.id.tv_speed_upload).text = uploadSpeed
                requireView().findViewById<TextView>(R.id.tv_speed_upload).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_speed_upload_unit).text = uploadSpeedUnit
                requireView().findViewById<TextView>(R.id.tv_speed_upload_unit).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.tv_animator_info).visibility = View.GONE
            }
            STAGE_STATE_TESTING -> {
                // Before the first upload value arrives the row reads "0", and the unit stays null
                // at that point.
                requireView().findViewById<TextView>(R.id.tv_speed_upload).text = uploadSpeed ?: "0"
                requireView().findViewById<TextView>(R.id.tv_speed_upload).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_speed_upload_unit).text = uploadSpeedUnit
                requireView().findViewById<TextView>(R.id.tv_speed_upload_unit).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_animator_info).setText(com.szry.larkwifiassistant.R.string.info_testing_upload)
                requireView().findViewById<TextView>(R.id.tv_animator_info).visibility = View.VISIBLE
                updateAnimation(LOTTIE_NAME_UP_LOAD)
            }
            STAGE_STATE_DONE -> {
                requireView().findViewById<TextView>(R.id.tv_speed_upload).text = uploadSpeed
                requireView().findViewById<TextView>(R.id.tv_speed_upload).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_speed_upload_unit).text = uploadSpeedUnit
                requireView().findViewById<TextView>(R.id.tv_speed_upload_unit).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_animator_info).setText(com.szry.larkwifiassistant.R.string.info_test_finish)
                requireView().findViewById<TextView>(R.id.tv_animator_info).visibility = View.VISIBLE
                // Upload is the last stage, so the animation returns to idle once it is done.
                updateAnimation(null)
            }
        }
    }

    /**
     * 更新延时stage
     */
    private fun updateDelayStage(stage: Int) {
        // Latency has no progress values. While TESTING a looping Lottie takes the place of the
        // number, and DONE swaps the number back in.
        when (stage) {
            STAGE_STATE_WAITING -> {
                networkDelay = null
                requireView().findViewById<TextView>(R.id.tv_network_daley).text = networkDelay
                requireView().findViewById<TextView>(R.id.tv_network_daley).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_network_daley_unit).visibility = View.GONE
                requireView().findViewById<LottieAnimationView>(R.id.lav_network_delay).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_animator_info).visibility = View.GONE
                // Cancelling the latency animation in the WAITING branch stops a loop left running
                // by an aborted test.
                requireView().findViewById<LottieAnimationView>(R.id.lav_network_delay).cancelAnimation()
            }
            STAGE_STATE_TESTING -> {
                requireView().findViewById<TextView>(R.id.tv_network_daley).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_network_daley_unit).visibility = View.GONE
                requireView().findViewById<LottieAnimationView>(R.id.lav_network_delay).visibility = View.VISIBLE
                requireView().findViewById<LottieAnimationView>(R.id.lav_network_delay).playAnimation()
            }
            STAGE_STATE_DONE -> {
                requireView().findViewById<TextView>(R.id.tv_network_daley).text = networkDelay
                requireView().findViewById<TextView>(R.id.tv_network_daley).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_network_daley_unit).visibility = View.VISIBLE
                requireView().findViewById<LottieAnimationView>(R.id.lav_network_delay).visibility = View.GONE
                requireView().findViewById<LottieAnimationView>(R.id.lav_network_delay).cancelAnimation()
            }
        }
    }

    /**
     * 更新下载stage
     */
    private fun updateDownloadStage(stage: Int) {
        // Refreshes the download row in the same way updateUploadStage handles its row.
        when (stage) {
            STAGE_STATE_WAITING -> {
                downloadSpeed = null
                downloadSpeedUnit = null
                requireView().findViewById<TextView>(R.id.tv_speed_download).text = downloadSpeed
                requireView().findViewById<TextView>(R.id.tv_speed_download).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_speed_download_unit).text = downloadSpeedUnit
                requireView().findViewById<TextView>(R.id.tv_speed_download_unit).visibility = View.GONE

                requireView().findViewById<TextView>(R.id.tv_animator_info).visibility = View.GONE
            }
            STAGE_STATE_TESTING -> {
                requireView().findViewById<TextView>(R.id.tv_speed_download).text = downloadSpeed ?: "0"
                requireView().findViewById<TextView>(R.id.tv_speed_download).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_speed_download_unit).text = downloadSpeedUnit
                requireView().findViewById<TextView>(R.id.tv_speed_download_unit).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_animator_info).setText(com.szry.larkwifiassistant.R.string.info_testing_download)
                requireView().findViewById<TextView>(R.id.tv_animator_info).visibility = View.VISIBLE
                updateAnimation(LOTTIE_NAME_DOWN_LOAD)
            }
            // DONE leaves tv_animator_info and the animation alone, because the download observer
            // calls updateUploadStage(TESTING) right after it and that call takes over both.
            STAGE_STATE_DONE -> {
                requireView().findViewById<TextView>(R.id.tv_speed_download).text = downloadSpeed
                requireView().findViewById<TextView>(R.id.tv_speed_download).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.tv_speed_download_unit).text = downloadSpeedUnit
                requireView().findViewById<TextView>(R.id.tv_speed_download_unit).visibility = View.VISIBLE
            }
        }
    }
}
