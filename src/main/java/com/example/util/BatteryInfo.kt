/*
 * Turns ACTION_BATTERY_CHANGED broadcasts into a BatteryInfo held in Compose state.
 * rememberBatteryInfo registers a receiver while in composition and seeds the state from the
 * sticky value returned at registration. It updates the state on each later broadcast and
 * unregisters on dispose. toBatteryInfo does the conversion on both paths.
 */
package com.example.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

data class BatteryInfo(val percentage: Int, val isCharging: Boolean)

private fun Intent.toBatteryInfo(): BatteryInfo {
    val level = getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
    val scale = getIntExtra(BatteryManager.EXTRA_SCALE, 100)
    val status = getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
    /**
     * Integer division rounds down: level 81 on scale 200 gives 8100 / 200 = 40. FULL counts as
     * charging along with CHARGING. Missing extras give level 0 on scale 100, so 0 %, and status
     * UNKNOWN, so not charging.
     */
    return BatteryInfo(
        percentage = level * 100 / scale,
        isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL,
    )
}

/** The battery's level and charging state, kept current from ACTION_BATTERY_CHANGED while in composition. */
@Composable
fun rememberBatteryInfo(): State<BatteryInfo> {
    val context = LocalContext.current
    // Until the first value arrives the state reads 0 % and not charging.
    val batteryInfo = remember { mutableStateOf(BatteryInfo(percentage = 0, isCharging = false)) }
    // Keyed on the context, so a new context unregisters the old receiver before registering a new
    // one.
    DisposableEffect(context) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                intent?.let { batteryInfo.value = it.toBatteryInfo() }
            }
        }
        // The broadcast is sticky: registering returns its last value at once.
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let {
            batteryInfo.value = it.toBatteryInfo()
        }
        onDispose { context.unregisterReceiver(receiver) }
    }
    return batteryInfo
}
