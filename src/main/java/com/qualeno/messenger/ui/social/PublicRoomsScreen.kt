package com.qualeno.messenger.ui.social

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.PublicRoomDto
import com.qualeno.messenger.data.api.RoomCategoryDto
import java.util.Locale
import kotlinx.coroutines.TimeoutCancellationException

/**
 * An explicit requiresAdult of false or null does not clear the room. The category and text checks
 * below can still mark it adult. Null category, title or slug become empty strings and match
 * nothing.
 */
private fun roomNeedsAdult(room: PublicRoomDto): Boolean {
    if (room.requiresAdult == true) return true
    // Locale.ROOT keeps the lowercasing independent of the device locale, so the keyword matches
    // behave the same on every phone.
    val c = room.category?.lowercase(Locale.ROOT).orEmpty()
    val title = room.title?.lowercase(Locale.ROOT).orEmpty()
    val slug = room.slug?.lowercase(Locale.ROOT).orEmpty()
    return c in setOf("dating", "marriage", "women") ||
        title.contains("18+") || slug.contains("18+") || title.contains("adult")
}

/**
 * A missing service, no active network or unknown capabilities all count as not Wi-Fi or Ethernet.
 */
private fun isWifiOrEthernet(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    val net = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(net) ?: return false
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
}

private fun fallbackRoomCategories() = listOf(
    RoomCategoryDto("social", "Social", "Friends · hangouts · free to read", "friends-zone", "people"),
    RoomCategoryDto("marriage", "Marriage", "Rishta rooms · Premium to send", "marriage-proposals", "favorite"),
    RoomCategoryDto("dating", "Dating", "18+ · respectful · free to read", "serious-dating", "local_cafe"),
    RoomCategoryDto("city", "Near you", "City open chats · local vibes", "dubai-open-chat", "location_city"),
    RoomCategoryDto("faith", "Faith", "Respectful faith community", "faith-community-hub", "volunteer_activism"),
    RoomCategoryDto("sports", "Sports", "Cricket · football · fans", "sports-fans-world", "fitness_center"),
    RoomCategoryDto("women", "Women-safe", "Women spaces · respectful", "women-safe-lounge", "favorite"),
    RoomCategoryDto("jobs", "Jobs", "Hiring · remote · careers", "jobs-remote-work", "work"),
    RoomCategoryDto("gaming", "Gaming", "Esports · PC · mobile", "gaming-lounge", "sports_esports"),
    RoomCategoryDto("education", "Education", "Students · tutors · teachers", "education-students-hub", "school"),
    RoomCategoryDto("creators", "Creators", "Content · collab · spotlight", "media-creators", "videocam"),
    RoomCategoryDto("business", "Business", "Market · RFQ · services", "market-hub", "storefront"),
    RoomCategoryDto("trade", "Import / Export", "Country trade rooms · RFQ", "import-export-hub", "flag"),
    RoomCategoryDto("industry", "Industry", "Auto · food · tech & more", "auto-lounge", "directions_car"),
    RoomCategoryDto("support", "Help", "Support · feedback · free", "help-feedback", "help"),
)

internal fun forYouCategory() =
    RoomCategoryDto("for_you", "For you", "Personalized picks", null, "star")

internal fun trendingCategory() =
    RoomCategoryDto("trending", "Trending", "Hot rooms right now", null, "forum")

private fun roomsFriendlyError(t: Throwable): String {
    // Timeouts are handled before ApiError.message, so they always get the retry hint.
    if (t is TimeoutCancellationException) {
        return "Rooms took too long. Tap Retry — categories stay available below."
    }
    val raw = ApiError.message(t)
    // The first matching branch wins. A message containing both "404" and "timeout" is reported as
    // not found, not as a connection problem.
    return when {
        raw.contains("not found", ignoreCase = true) || raw.contains("404", ignoreCase = true) ->
            "Room not found. Pull to refresh and try another."
        raw.contains("Server error", ignoreCase = true) ||
            raw.contains("hiccup", ignoreCase = true) ||
            raw.contains("503", ignoreCase = true) ->
            "Rooms server hiccup. Tap Retry — categories stay available below."
        // Premium Pass, wallet and purchase messages pass through unchanged so the user sees the
        // exact reason.
        raw.contains("Premium Pass", ignoreCase = true) ||
            raw.contains("wallet", ignoreCase = true) ||
            raw.contains("Purchase failed", ignoreCase = true) -> raw
        raw.contains("Unable to resolve host", ignoreCase = true) ||
            raw.contains("failed to connect", ignoreCase = true) ||
            raw.contains("timeout", ignoreCase = true) ||
            raw.contains("timed out", ignoreCase = true) ->
            "No connection. Check network, then tap Retry."
        else -> raw
    }
}
