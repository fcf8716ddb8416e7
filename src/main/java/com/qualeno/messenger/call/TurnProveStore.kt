/*
 * Keeps a record in private shared preferences of when a TURN relay path was last seen on this
 * device, with separate timestamps for wifi and cellular, plus a flag that forces relay on the
 * next call. markRelaySeen writes a sighting, the getters read it back, and summaryLine and
 * checklistLine turn it into text through CallTurnIceHonesty. clearSightings removes the sighting
 * keys but keeps the force-relay flag.
 */
package com.qualeno.messenger.call

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Records TURN relay sightings (overall and per wifi / cellular network) in shared preferences.
 */
class TurnProveStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Persists across app restarts and reads false when never set.
     */
    var forceRelayNextCall: Boolean
        get() = prefs.getBoolean(KEY_FORCE_RELAY, false)
        set(v) {
            prefs.edit().putBoolean(KEY_FORCE_RELAY, v).apply()
        }

    fun markRelaySeen(networkLabel: String?, forcedRelay: Boolean) {
        // A label longer than 32 characters is cut to its first 32 before it is stored.
        val n = networkLabel?.take(32)
        prefs.edit()
            .putLong(KEY_LAST_RELAY_AT, System.currentTimeMillis())
            .putString(KEY_LAST_NETWORK, n)
            .putBoolean(KEY_LAST_FORCED, forcedRelay)
            .apply {
                // Only wifi or cellular, compared ignoring case, update a per-network timestamp.
                // Ethernet, other, none or null update only the overall fields.
                if (n?.lowercase() == "wifi") {
                    putLong(KEY_WIFI_RELAY_AT, System.currentTimeMillis())
                } else if (n?.lowercase() == "cellular") {
                    putLong(KEY_CELL_RELAY_AT, System.currentTimeMillis())
                }
            }
            .apply()
    }

    fun lastRelayAtMs(): Long = prefs.getLong(KEY_LAST_RELAY_AT, 0L)
    fun lastNetworkLabel(): String? = prefs.getString(KEY_LAST_NETWORK, null)
    fun lastWasForced(): Boolean = prefs.getBoolean(KEY_LAST_FORCED, false)

    fun wifiRelayAtMs(): Long = prefs.getLong(KEY_WIFI_RELAY_AT, 0L)
    fun cellularRelayAtMs(): Long = prefs.getLong(KEY_CELL_RELAY_AT, 0L)
    /**
     * A timestamp of zero, the default, means never seen.
     */
    fun wifiRelaySeen(): Boolean = wifiRelayAtMs() > 0L
    fun cellularRelaySeen(): Boolean = cellularRelayAtMs() > 0L
    fun bothNetsRelaySeen(): Boolean = wifiRelaySeen() && cellularRelaySeen()

    fun summaryLine(): String {
        val at = lastRelayAtMs()
        if (at <= 0L) {
            return "No relay (TURN) path recorded on this phone yet."
        }
        // Whole minutes elapsed, rounded down and clamped at zero if the clock moved back; for
        // example, 150,000 ms ago gives 2.
        val minutes = ((System.currentTimeMillis() - at) / 60_000L).coerceAtLeast(0L)
        val net = lastNetworkLabel()?.takeIf { it.isNotBlank() } ?: "?"
        val forced = if (lastWasForced()) "force-relay" else "natural"
        return CallTurnIceHonesty.proveSeen(minutes, net, forced)
    }

    /** Cross-network relay checklist line. */
    fun checklistLine(): String =
        CallTurnIceHonesty.crossNetChecklist(
            wifiRelaySeen(),
            cellularRelaySeen(),
            bothNetsRelaySeen(),
        )

    fun clearSightings() {
        prefs.edit()
            .remove(KEY_LAST_RELAY_AT)
            .remove(KEY_LAST_NETWORK)
            .remove(KEY_LAST_FORCED)
            .remove(KEY_WIFI_RELAY_AT)
            .remove(KEY_CELL_RELAY_AT)
            .apply()
    }

    companion object {
        private const val PREFS = "messenger_turn_prove"
        private const val KEY_FORCE_RELAY = "force_relay_next"
        private const val KEY_LAST_RELAY_AT = "last_relay_at"
        private const val KEY_LAST_NETWORK = "last_network"
        private const val KEY_LAST_FORCED = "last_forced"
        private const val KEY_WIFI_RELAY_AT = "wifi_relay_at"
        private const val KEY_CELL_RELAY_AT = "cell_relay_at"

        /**
         * Checks wifi before cellular, so a network with both transports reports wifi. It returns
         * none when there is no active network and unknown when capabilities are missing.
         */
        fun currentNetworkLabel(context: Context): String {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val net = cm.activeNetwork ?: return "none"
            val cap = cm.getNetworkCapabilities(net) ?: return "unknown"
            return when {
                cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
                cap.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
        }
    }
}
