/*
 * Publishes an online flag as a StateFlow, seeded from the active network at construction and
 * updated by a network callback once start has registered it. The callback sets the flag on each
 * network event, while isOnlineNow re-reads the active network and pushes the result into the
 * flow. The registered flag makes repeated start calls do nothing after the first success.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks whether the device has a network with Internet capability.
 */
class ConnectivityObserver(context: Context) {
    private val appContext = context.applicationContext
    private val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val _online = MutableStateFlow(readOnline())
    val online: StateFlow<Boolean> = _online.asStateFlow()

    @Volatile
    private var registered = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            _online.value = true
        }

        override fun onLost(network: Network) {
            // Losing one network re-reads the active network instead of setting false, since
            // another network may still be connected.
            _online.value = readOnline()
        }

        override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
            // Requires Internet capability plus either validation or a Wi-Fi, cellular or Ethernet
            // transport.
            val online = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                (
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    )
            _online.value = online
        }
    }

    fun start() {
        if (registered) return
        val req = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        // If registration throws, registered stays false, so a later start call tries again.
        runCatching {
            cm.registerNetworkCallback(req, callback)
            registered = true
            _online.value = readOnline()
        }
    }

    fun isOnlineNow(): Boolean {
        val v = readOnline()
        _online.value = v
        return v
    }

    private fun readOnline(): Boolean {
        return try {
            // No active network, or no capabilities for it, reads as offline.
            val nw = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(nw) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (e: Exception) {
            true
        }
    }
}
