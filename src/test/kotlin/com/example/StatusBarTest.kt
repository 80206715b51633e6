/*
 * Robolectric tests of the exam screen's battery and network readouts. Each test starts the exam,
 * then feeds a system source: a sticky battery broadcast, or the shadow connectivity manager. It
 * then checks the text shown. textColor reads the colour a text node was laid out with, through
 * the node's text-layout semantics action.
 */
package com.example

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.text.TextLayoutResult
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class StatusBarTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun textColor(text: String): Color {
        val layouts = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the node's current layout, and single() requires
        // exactly one. The colour is taken from the style actually used to lay out the text.
        rule.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts.single().layoutInput.style.color
    }

    @Suppress("DEPRECATION")
    @Test
    fun batteryBroadcastUpdatesThePercentageAndItsThresholdColour() {
        rule.startExam()
        // level * 100 / scale, with red up to 20 %, amber up to 40 % and green above.
        val cases = listOf(Triple(40, "20%", Color(0xFFEF4444)), Triple(80, "40%", Color(0xFFFBBF24)), Triple(82, "41%", Color(0xFF4ADE80)))
        // Scale 200 puts each case on a boundary. Level 40 gives 20 %, still red. Level 80 gives
        // 40 %, still amber. Level 82 gives 41 %, the first green. Each case checks the inclusive
        // edge of one threshold.
        for ((level, shown, colour) in cases) {
            rule.runOnUiThread {
                // A sticky broadcast reaches the receiver that rememberBatteryInfo registered, and
                // waitForIdle lets the new state recompose before the colour is read.
                rule.activity.sendStickyBroadcast(
                    Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, level)
                        .putExtra(BatteryManager.EXTRA_SCALE, 200),
                )
            }
            rule.waitForIdle()
            assertEquals(colour, textColor(shown))
        }
    }

    @Test
    fun networkLabelFollowsTheDefaultNetwork() {
        rule.startExam()
        val connectivity = rule.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The label moves by changing the capabilities of this same active network.
        val network = connectivity.activeNetwork!!
        for ((transport, label) in listOf(NetworkCapabilities.TRANSPORT_WIFI to "WiFi", NetworkCapabilities.TRANSPORT_CELLULAR to "Seluler")) {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            // INTERNET must be added, because without it any transport maps to Offline.
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            rule.runOnUiThread { shadowOf(connectivity).setNetworkCapabilities(network, capabilities) }
            rule.onNodeWithText(label).assertExists()
        }
        // onLost is called by hand on every registered callback, and it maps to Offline whatever
        // the transport was.
        rule.runOnUiThread { shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) } }
        rule.onNodeWithText("Offline").assertExists()
    }
}
