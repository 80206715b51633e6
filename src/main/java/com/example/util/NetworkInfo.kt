/*
 * Tracks the device's default network as a NetworkInfo in Compose state. rememberNetworkInfo seeds
 * the state from the active network's capabilities. A default-network callback then replaces it on
 * each capability change and sets it to offline when the network is lost. The callback is
 * unregistered when the composable leaves composition. toNetworkInfo is the single mapping used on
 * all three paths.
 */
package com.example.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

data class NetworkInfo(val isConnected: Boolean, val isWifi: Boolean, val label: String)

/**
 * The order matters. A null capability set, or one without INTERNET, is Offline before transport
 * is looked at. Then WiFi is checked, so any connected network without the WiFi transport reads as
 * "Seluler".
 */
private fun NetworkCapabilities?.toNetworkInfo() = when {
    this == null || !hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> NetworkInfo(false, false, "Offline")
    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkInfo(true, true, "WiFi")
    else -> NetworkInfo(true, false, "Seluler")
}

/** The default network's state, kept current from ConnectivityManager while in composition. */
@Composable
fun rememberNetworkInfo(): State<NetworkInfo> {
    val connectivityManager = LocalContext.current.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = remember(connectivityManager) {
        // With no active network, activeNetwork is null and getNetworkCapabilities returns null,
        // which maps to Offline.
        mutableStateOf(connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork).toNetworkInfo())
    }
    DisposableEffect(connectivityManager) {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                networkInfo.value = capabilities.toNetworkInfo()
            }

            override fun onLost(network: Network) {
                networkInfo.value = null.toNetworkInfo()
            }
        }
        // Following the default network means the label changes when the system switches the
        // default, for example from WiFi to cellular.
        connectivityManager.registerDefaultNetworkCallback(callback)
        onDispose { connectivityManager.unregisterNetworkCallback(callback) }
    }
    return networkInfo
}
