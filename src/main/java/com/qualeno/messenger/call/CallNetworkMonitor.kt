/*
 * Watches connectivity through a ConnectivityManager callback registered for internet-capable
 * networks and turns its events into short text labels, which are posted to the constructor's
 * listener on the main thread. start registers the callback and records the current transport and
 * active network as a baseline. stop unregisters the callback, clears pending main-thread work and
 * resets the debounce flag. Every event passes through maybeNotify, which compares it with the
 * stored transport and active network, drops events that change nothing, and holds back
 * non-transport events that arrive inside the debounce window.
 */
package com.qualeno.messenger.call

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.util.Log

/**
 * Observes network changes during a call (wifi ↔ cellular).
 * Emits debounced change labels on the main thread.
 */
class CallNetworkMonitor(
    context: Context,
    private val onNetworkChanged: (label: String) -> Unit,
) {
    private val appContext = context.applicationContext
    private val cm =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val main = Handler(Looper.getMainLooper())

    /**
     * Wall-clock time of the last delivered label. It starts at 0, so the first meaningful event
     * always passes the debounce check.
     */
    private var lastNotifyAt = 0L
    /**
     * Stays null until start succeeds. While it is null, transportChanged cannot become true and
     * "available" events do not count.
     */
    private var lastTransport: String? = null
    /**
     * Active network as seen at the previous event, so a "lost" event can tell whether the network
     * that went away was the one in use.
     */
    private var lastActiveNetwork: Network? = null
    /**
     * Lets start and stop each run only once per cycle, so the callback is never registered or
     * unregistered twice.
     */
    private var registered = false

    /** True while an event arriving within 2 s of the last notification is being suppressed. */
    @Volatile
    var isDebouncing: Boolean = false
        private set

    /**
     * All three events go to maybeNotify. Only the capabilities event passes capabilities in.
     */
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            maybeNotify("available", network)
        }

        override fun onLost(network: Network) {
            maybeNotify("lost", network)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities,
        ) {
            maybeNotify("capabilities", network, networkCapabilities)
        }
    }

    fun start() {
        // If registerNetworkCallback throws, the error is logged and registered stays false. A
        // later start then retries, and stop does nothing.
        if (registered) return
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        try {
            cm.registerNetworkCallback(request, callback)
            registered = true
            // The baseline is read after registration so the first event has something to compare
            // against.
            lastTransport = currentTransportLabel()
            lastActiveNetwork = cm.activeNetwork
            Log.i(TAG, "Network monitor started transport=$lastTransport")
        } catch (e: Throwable) {
            Log.w(TAG, "registerNetworkCallback: ${e.message}")
        }
    }

    fun stop() {
        if (!registered) return
        try {
            cm.unregisterNetworkCallback(callback)
        } catch (_: Throwable) {
        }
        registered = false
        isDebouncing = false
        // Drops queued label deliveries and pending debounce resets, so the listener hears nothing
        // after stop.
        main.removeCallbacksAndMessages(null)
        Log.i(TAG, "Network monitor stopped")
    }

    /** Current active network transport, or "none" if offline. */
    fun currentTransportLabel(): String? {
        // A missing active network or missing capabilities both read as "none". Wifi is checked
        // first, so a network reporting several transports is labelled by the earliest match.
        val network = cm.activeNetwork ?: return "none"
        val caps = cm.getNetworkCapabilities(network) ?: return "none"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> "bluetooth"
            else -> "other"
        }
    }

    /** Honest hint when no active network exists. */
    fun emptyTransportHonesty(): String? {
        val t = currentTransportLabel()
        return if (t == "none") "No active network — waiting to reconnect" else null
    }

    /**
     * The caller's capabilities are used only when the event's network is the active one.
     * Otherwise, and for a bluetooth or other transport, the label is read again from the active
     * network.
     */
    private fun maybeNotify(event: String, network: Network, caps: NetworkCapabilities? = null) {
        val transport = when {
            caps != null && network == cm.activeNetwork -> when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> currentTransportLabel()
            } ?: currentTransportLabel()
            else -> currentTransportLabel()
        }
        val now = System.currentTimeMillis()
        // This compares with the previous active network before the field is overwritten.
        val lostWasActive = network == lastActiveNetwork
        lastActiveNetwork = cm.activeNetwork
        // With lastTransport "wifi", "cellular" counts as a change, but "wifi" to "none" does not.
        // Going offline is reported through the "lost" branch instead.
        val transportChanged = lastTransport != null && lastTransport != transport && transport != "none"
        // A "lost" event counts only if the device is now offline or the lost network was the
        // active one. An "available" event counts only when recovering from "none".
        val meaningful = transportChanged ||
            (event == "lost" && (transport == "none" || lostWasActive)) ||
            (event == "available" && lastTransport == "none")

        if (!meaningful) return
        // Example: a "lost" label goes out at 0 ms. A second "lost" at 1500 ms is suppressed, but
        // a wifi→cellular switch at 1500 ms still goes through.
        if (now - lastNotifyAt < DEBOUNCE_MS && !transportChanged) {
            // Suppress repeated non-transport events inside the debounce window.
            isDebouncing = true
            main.postDelayed({ isDebouncing = false }, DEBOUNCE_MS)
            return
        }
        lastNotifyAt = now
        isDebouncing = false
        val previous = lastTransport
        // The baseline moves only when a label is delivered, so suppressed events never shift it.
        lastTransport = transport
        val label = when {
            transportChanged -> "transport $previous→$transport"
            event == "lost" -> "network lost"
            else -> "network $event ($transport)"
        }
        Log.i(TAG, "Network change: $label")
        main.post { onNetworkChanged(label) }
    }

    companion object {
        private const val TAG = "CallNetMon"
        private const val DEBOUNCE_MS = 2_000L
    }
}
