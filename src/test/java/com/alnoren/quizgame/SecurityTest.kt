/*
 * Runs WifiSecurityActivity under Robolectric, advancing time with idle and reading its views and
 * the AnalyticsLogger log tag. The tests expect tips to appear while the scan runs, then a result
 * panel holding one ad, and leaving to be blocked until that result shows.
 */
package com.alnoren.quizgame

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alnoren.quizgame.function.wifi.security.WifiSecurityActivity
import com.szry.larkwifiassistant.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SecurityTest : RobolectricHost() {

    /**
     * Counts log entries under that tag whose message contains the text, so one entry that holds
     * the text twice still counts once.
     */
    private fun logged(text: String) = ShadowLog.getLogsForTag("AnalyticsLogger").count { text in it.msg }

    @Test
    fun aTipEachSecondThenTheResultWithItsAd() {
        val activity = launch(WifiSecurityActivity::class.java)
        val tips = activity.findViewById<RecyclerView>(R.id.rv_wifi_security_tips)
        // At 1.3 s two tips are expected: the earlier one keeps its mask visible and the newest
        // one has its mask gone.
        idle(1300)
        assertEquals(listOf("Checking the encryption", "Checking for ARP attacks"), rows(tips, R.id.tv_tips_name))
        assertEquals(View.VISIBLE, tips.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.v_tips_mask).visibility)
        assertEquals(View.GONE, tips.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.v_tips_mask).visibility)
        idle(5000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_result_container).visibility)
        assertEquals(1, activity.findViewById<ViewGroup>(R.id.nac_ad_container).childCount)
        assertEquals(listOf(1, 1), listOf(logged("duration"), logged("end")))
    }

    @Test
    fun backIsIgnoredUntilTheResultThenTheArrowLeaves() {
        val activity = launch(WifiSecurityActivity::class.java)
        // While the scan runs, back must not finish the activity; 6 s later the result shows and
        // the arrow must finish it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        idle(6000)
        click(activity, R.id.iv_btn_back)
        assertTrue(activity.isFinishing)
        assertEquals(1, logged("event 1"))
    }
}
