package com.qualeno.messenger.ui.home

import android.net.Uri

/**
 * Resolve a hub path slug from a deep link.
 *
 * The link is a web URL or a `qualeno://` scheme. Recognised hub leaves:
 * `apps`, `market`, `rfq`, `services`, `account`, `rooms`.
 * Sub-routes (`services/staff`, `rooms/{id}`, …) return null.
 */
object HubDeepLink {
    const val ACCOUNT = "account"
    const val APPS = "apps"
    const val MARKET = "market"
    const val RFQ = "rfq"
    const val ROOMS = "rooms"
    const val SERVICES = "services"

    private val HUBS = setOf("apps", "market", "rfq", "services", "account", "rooms")

    /**
     * @param raw the deep link (web URL, `qualeno://` scheme, or a bare trailing slug).
     * @return the canonical hub leaf/path (`apps`, `market`, `rfq`, `services`, `account`,
     *   `rooms`) or null when not redirect-safe.
     */
    fun extract(raw: String?): String? {
        // Null, empty or whitespace-only input never reaches parsing.
        if (raw.isNullOrBlank()) return null
        val uri: Uri = runCatching { Uri.parse(raw) }.getOrNull() ?: return null

        val host = uri.host.orEmpty().lowercase()
        // Segments are lowercased so `/M/Apps` matches, and the returned slug is always lowercase.
        val segs = uri.pathSegments.orEmpty().map { it.lowercase() }

        // qualeno://<hub>
        if (uri.scheme.equals("qualeno", true) && host in HUBS) {
            if (host == "services" && segs.firstOrNull() == "staff") return null
            if (host == "rooms" && segs.isNotEmpty()) return null
            return host
        }

        // Web path: …/m/<hub>/… or bare trailing /<hub>
        val mIdx = segs.indexOf("m")
        if (mIdx >= 0 && mIdx + 1 < segs.size) {
            val cand = segs[mIdx + 1]
            if (cand in HUBS) {
                if (cand == "services" && segs.getOrNull(mIdx + 2) == "staff") return null
                // Any segment after `rooms` is a room id, e.g. `/m/rooms/7` yields null.
                if (cand == "rooms" && segs.size > mIdx + 2) return null
                return cand
            }
        }
        val last = segs.lastOrNull()
        // A trailing hub counts only when it is the sole segment or follows `m`: `/apps` gives
        // `apps`, `/x/apps` gives null.
        if (last in HUBS && (segs.size == 1 || segs.getOrNull(segs.size - 2) == "m")) {
            return last
        }
        return null
    }
}
