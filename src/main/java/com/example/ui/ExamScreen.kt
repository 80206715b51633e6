/*
 * Renders an exam screen that hosts a web page in a WebView, a top status bar and a hidden face
 * detection camera, and raises a violation dialog when the screen is turned off or no face is
 * reported for 30 seconds. Face state from the FaceDetectionCamera callback and the dialog flags
 * live in remembered Compose state inside ExamScreen. Two LaunchedEffects are keyed on that state:
 * one starts the 30-second face timer, and the other runs the alarm and the countdown. While the
 * dialog shows, an alarm tone sounds each second at maximum alarm volume, and when the countdown
 * reaches zero the task is removed and the process exits. ExamTopStatusBar only reads battery,
 * network and face state and draws them.
 */
package com.example.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.PowerManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.BatteryFull
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.SignalCellularAlt
import androidx.compose.material.icons.filled.SignalWifiOff
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.example.util.BatteryInfo
import com.example.util.NetworkInfo
import com.example.util.rememberBatteryInfo
import com.example.util.rememberNetworkInfo

import kotlin.system.exitProcess

/**
 * Owns all the screen's state. The dialog button is the only path that sets showViolationDialog
 * back to false, and it also resets countdownSeconds so the next violation starts from 30.
 */
@Composable
fun ExamScreen(modifier: Modifier = Modifier) {
    // Starts as true so the face timer does not run before the camera has reported anything.
    var isFaceDetected by remember { mutableStateOf(true) }
    var showViolationDialog by remember { mutableStateOf(false) }
    // Decremented once per second by the alarm effect and read by the dialog text, so each
    // decrement recomposes the message. Every trigger resets it to 30 before opening the dialog.
    var countdownSeconds by remember { mutableStateOf(30) }
    // Title and reason are replaced by each trigger before the dialog opens, so the dialog always
    // describes the latest cause.
    var violationTitle by remember { mutableStateOf("Peringatan Kecurangan!") }
    var violationReason by remember { mutableStateOf("tidak menghadap layar ujian selama 30 detik") }

    val context = LocalContext.current
    // Delegated state from helpers in com.example.util. Each change recomposes the status bar with
    // the new values.
    val batteryInfo by rememberBatteryInfo()
    val networkInfo by rememberNetworkInfo()

    // Keep the screen on and register an ACTION_SCREEN_OFF receiver to detect the screen being turned off
    DisposableEffect(context) {
        // Null when the context is not an Activity. In that case the keep-screen-on flag is
        // neither set nor cleared, but the receiver is still registered.
        val activity = context as? Activity

        // Keep screen on
        activity?.window?.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Writes Compose state directly from the broadcast. If the dialog is already showing,
        // showViolationDialog does not change, so the alarm effect is not restarted, but the
        // running loop sees countdownSeconds back at 30 and keeps counting from there.
        val screenOffReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                if (intent?.action == Intent.ACTION_SCREEN_OFF) {
                    violationTitle = "Peringatan Kecurangan!"
                    violationReason = "mematikan layar saat ujian berlangsung"
                    countdownSeconds = 30
                    showViolationDialog = true
                }
            }
        }
        // ACTION_SCREEN_OFF is delivered only to receivers registered at runtime, which is why it
        // is registered here in code.
        val filter = IntentFilter(Intent.ACTION_SCREEN_OFF)
        context.registerReceiver(screenOffReceiver, filter)

        // Runs when context changes or ExamScreen leaves the composition. The try swallows the
        // IllegalArgumentException that unregisterReceiver throws for a receiver that is not
        // registered.
        onDispose {
            activity?.window?.clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            try {
                context.unregisterReceiver(screenOffReceiver)
            } catch (e: Exception) {}
        }
    }

    // Background coroutine to track if the user is not looking at the screen for more than 30 seconds.
    // Restarts whenever the face state or dialog state changes, so the penalty only fires if the face stayed undetected.
    LaunchedEffect(isFaceDetected, showViolationDialog) {
        // Example: the face is lost at t=0, so the 30-second delay starts. If the face returns at
        // t=12, the key changes and this coroutine is cancelled inside the delay, and the new run
        // skips the body, so no dialog appears. While the dialog is open the body is skipped, and
        // if the face is still missing after the dialog is closed, a fresh 30 seconds begins.
        if (!isFaceDetected && !showViolationDialog) {
            // Wait 30 seconds before showing the violation dialog
            kotlinx.coroutines.delay(30_000)
            
            // Reached only when the delay completes without cancellation. Setting
            // showViolationDialog also changes this effect's key, so the effect restarts and skips
            // its body while the dialog is open.
            violationTitle = "Peringatan: Tidak Menghadap Layar!"
            violationReason = "Tidak menghadap ke arah layar ujian selama 30 detik"
            countdownSeconds = 30
            showViolationDialog = true
        }
    }

    // Continuous alarm and countdown to close app when dialogue is showing
    LaunchedEffect(showViolationDialog) {
        // Runs when the dialog opens. When the button closes it, the key changes and this
        // coroutine is cancelled at its next delay. The catch below absorbs that cancellation, and
        // the finally block restores the volume and releases the tone generator and the wake lock.
        if (showViolationDialog) {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The volume is captured before it is raised to the maximum so that it can be put
            // back, whether the countdown ends, the dialog is closed or an exception escapes.
            val originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM)
            // Largest volume index of STREAM_ALARM on this device. The stream is held there for
            // the length of the countdown.
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            
            // Acquire wakelock to keep sending alarms
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            // PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off, so the countdown
            // and tones continue after the screen-off trigger. The lock is null if the power
            // service cannot be obtained.
            val wakeLock = powerManager?.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "ExamBrowser:AlarmWakeLock"
            )
            try {
                // The timeout covers the 30 one-second ticks plus a margin, so the lock lapses by
                // itself if the finally block never runs, for example after exitProcess.
                wakeLock?.acquire(35000L) // acquire lock for 35 seconds
            } catch (e: Exception) {}

            // MAX_VOLUME is the top of ToneGenerator's volume range. If the generator cannot be
            // created it stays null, and the countdown then runs silently.
            val toneGen = try { ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME) } catch (e: Exception) { null }
            try {
                // Flag 0 changes the volume without showing the system volume panel or playing a
                // feedback sound.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0)
                
                // Each tick starts a 500 ms tone, then waits one second before decrementing, so 30
                // ticks take about 30 seconds. For example, at countdownSeconds 1 the tone plays,
                // a second passes, the value becomes 0 and the loop ends. The condition reads the
                // shared state on each pass.
                while (countdownSeconds > 0) {
                    // A failed tone is ignored so that the countdown keeps going.
                    try { toneGen?.startTone(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, 500) } catch(e: Exception) {}
                    kotlinx.coroutines.delay(1000)
                    countdownSeconds--
                }
                
                // When counter hits 0, fully close the app / task!
                (context as? Activity)?.let {
                    it.finishAndRemoveTask()
                    // finishAndRemoveTask only closes the task, so exitProcess then ends the whole
                    // process. exitProcess skips the finally block, so the alarm volume is put back
                    // first. If context is not an Activity, nothing closes and the finally block
                    // still runs.
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0)
                    exitProcess(0)
                }
            } catch (e: Exception) {
            } finally {
                try {
                    toneGen?.release()
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0)
                    // isHeld is checked first because releasing a timed lock that has already
                    // lapsed throws.
                    if (wakeLock != null && wakeLock.isHeld) {
                        wakeLock.release()
                    }
                } catch (e: Exception) {}
            }
        }
    }

    // The status bar keeps its fixed 44 dp height, and the Box below takes all the remaining
    // height through weight(1f).
    Column(modifier = modifier.fillMaxSize()) {
        // Top status bar containing school label, face status, network indicator and battery level
        ExamTopStatusBar(
            batteryInfo = batteryInfo,
            networkInfo = networkInfo,
            isFaceDetected = isFaceDetected
        )

        // Content area containing the WebView and the face detection camera
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // WebView hosted through AndroidView
            AndroidView(
                factory = { ctx ->
                    WebView(ctx).apply {
                        // JavaScript and DOM storage are enabled for the exam page. LOAD_NO_CACHE
                        // makes every load come from the network instead of the HTTP cache.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.cacheMode = WebSettings.LOAD_NO_CACHE
                        settings.loadsImagesAutomatically = true
                        // The wide viewport together with overview mode lays the page out at its
                        // declared width and zooms out so it fits the screen.
                        settings.useWideViewPort = true
                        settings.loadWithOverviewMode = true
                        
                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing it to another app. The WebChromeClient supplies the browser
                        // UI callbacks, such as JavaScript dialogs.
                        webViewClient = WebViewClient()
                        webChromeClient = WebChromeClient()
                        
                        // The page is loaded only when the factory creates the view, so
                        // recompositions do not reload it.
                        loadUrl("https://sekolah-contoh.example/ujian/siswa.php")
                    }
                },
                modifier = Modifier.fillMaxSize()
            )
            
            // Face detection camera kept in a tiny 1dp box
            Box(modifier = Modifier.size(1.dp)) {
                // The 1 dp box keeps the camera in the composition while it takes almost no screen
                // space. Each reported status replaces isFaceDetected, which drives the banner,
                // the status badge and the face timer.
                FaceDetectionCamera(
                    onFaceStatusChanged = { detected -> isFaceDetected = detected }
                )
            }

            // Float visual notification if the face is not looking at the screen anymore
            if (!isFaceDetected && !showViolationDialog) {
                // Drawn at the top of the Box, over the WebView. It is hidden while the dialog is
                // showing, so the two warnings never appear together.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Red.copy(alpha = 0.92f))
                        .padding(horizontal = 16.dp, vertical = 10.dp)
                        .align(Alignment.TopCenter)
                ) {
                    Text(
                        text = "PERINGATAN: Wajah tidak terdeteksi! Harap tetap menatap layar ujian.",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // Modal Violation Dialog
            if (showViolationDialog) {
                // The empty onDismissRequest ignores back presses and taps outside the dialog, so
                // the confirm button is the only way to close it before the countdown ends.
                AlertDialog(
                    onDismissRequest = {}, // cannot be dismissed manually
                    confirmButton = {
                        Button(
                            onClick = { 
                                showViolationDialog = false
                                countdownSeconds = 30
                            },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.onErrorContainer,
                                contentColor = MaterialTheme.colorScheme.errorContainer
                            )
                        ) {
                            Text("Kembali ke Ujian")
                        }
                    },
                    title = {
                        Text(
                            text = violationTitle,
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                    },
                    text = {
                        Text(
                            text = "Terdeteksi kecurangan: $violationReason.\n\nAplikasi akan ditutup dalam $countdownSeconds detik.",
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            fontSize = 14.sp
                        )
                    },
                    containerColor = MaterialTheme.colorScheme.errorContainer
                )
            }
        }
    }
}

/**
 * Stateless: draws only from its three arguments, so it recomposes whenever ExamScreen passes a
 * new battery, network or face value.
 */
@Composable
fun ExamTopStatusBar(
    batteryInfo: BatteryInfo,
    networkInfo: NetworkInfo,
    isFaceDetected: Boolean
) {
    val barColor = Color(0xFF0F172A) // Dark status bar background
    
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp),
        color = barColor,
        contentColor = Color.White,
        shadowElevation = 4.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Left Corner: Brand/Secure status indicator
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.Shield,
                    contentDescription = "Security Status",
                    tint = Color(0xFF38BDF8),
                    modifier = Modifier.size(17.dp)
                )
                Spacer(modifier = Modifier.width(6.dp))
                Text(
                    text = "Sekolah Contoh",
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )
                
                Spacer(modifier = Modifier.width(8.dp))
                
                // Tiny Face recognition status badge
                Surface(
                    color = if (isFaceDetected) Color(0xFF16A34A).copy(alpha = 0.25f) else Color(0xFFDC2626).copy(alpha = 0.25f),
                    shape = RoundedCornerShape(12.dp),
                    border = BorderStroke(1.dp, if (isFaceDetected) Color(0xFF22C55E) else Color(0xFFEF4444))
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        // The 6 dp dot and the label repeat the badge's green or red state, so the
                        // status stays readable at this small size.
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .background(
                                    color = if (isFaceDetected) Color(0xFF22C55E) else Color(0xFFEF4444),
                                    shape = CircleShape
                                )
                        )
                        Spacer(modifier = Modifier.width(4.dp))
                        Text(
                            text = if (isFaceDetected) "Wajah OK" else "Wajah ?",
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Medium,
                            color = if (isFaceDetected) Color(0xFF4ADE80) else Color(0xFFF87171)
                        )
                    }
                }
            }

            // Right Corner: Network & Battery details
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Network Indicator
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(end = 12.dp)
                ) {
                    // The order of the checks matters. A disconnected network shows the off icon
                    // even if isWifi is true, and a connected network that is not Wi-Fi falls
                    // through to the cellular icon. The chosen color also tints the label.
                    val (icon, color) = when {
                        !networkInfo.isConnected -> Icons.Default.SignalWifiOff to Color(0xFFEF4444)
                        networkInfo.isWifi -> Icons.Default.Wifi to Color(0xFF38BDF8)
                        else -> Icons.Default.SignalCellularAlt to Color(0xFF4ADE80)
                    }
                    Icon(
                        imageVector = icon,
                        contentDescription = "Sinyal",
                        tint = color,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    Text(
                        text = networkInfo.label,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        color = color
                    )
                }
                
                // Battery indicator
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The thresholds are inclusive: 20 and below is red, 21 to 40 is amber, and
                    // above 40 is green. For example, 35 gives amber.
                    val batteryColor = when {
                        batteryInfo.percentage <= 20 -> Color(0xFFEF4444)
                        batteryInfo.percentage <= 40 -> Color(0xFFFBBF24)
                        else -> Color(0xFF4ADE80)
                    }
                    // Charging is checked first, so a charging battery at 15 shows the charging
                    // icon but keeps the red tint from batteryColor.
                    val batteryVector = when {
                        batteryInfo.isCharging -> Icons.Default.BatteryChargingFull
                        batteryInfo.percentage <= 20 -> Icons.Default.BatteryAlert
                        else -> Icons.Default.BatteryFull
                    }
                    Icon(
                        imageVector = batteryVector,
                        contentDescription = "Baterai",
                        tint = batteryColor,
                        modifier = Modifier.size(17.dp)
                    )
                    Spacer(modifier = Modifier.width(3.dp))
                    // For example, a percentage of 35 renders as 35% in amber.
                    Text(
                        text = "${batteryInfo.percentage}%",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        color = batteryColor
                    )
                }
            }
        }
    }
}
