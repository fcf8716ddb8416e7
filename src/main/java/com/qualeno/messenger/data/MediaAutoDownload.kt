/*
 * Picks which media kinds may auto-download by reading the active network's transport from
 * ConnectivityManager and choosing the matching policy string from SettingsPrefs: Wi‑Fi/Ethernet,
 * roaming, or mobile. A policy string is "No media", "All media", a single type name, or a comma-
 * or pipe-separated list of names from TYPE_OPTIONS, and parseTypes and encodeTypes convert
 * between these strings and sets. allows checks a policy against an AutoDownloadKind. The
 * message-level helpers first map a raw type string to a kind, and they let the user's own media,
 * files already stored locally and forced downloads through without checking the policy. Hint and
 * honesty texts are delegated to MediaQualityHonesty.
 */
package com.qualeno.messenger.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager

/** Client-only per-network auto-download policy (honesty: no server sync). */
object MediaAutoDownload {

    /**
     * Order matters: encodeTypes writes lists in this order, and comparing a set's size with this
     * list's size decides "All media".
     */
    val TYPE_OPTIONS = listOf("Photos", "Audio", "Videos", "Documents")

    val HONESTY: String get() = MediaQualityHonesty.footnote()
    fun waitingManualHint(): String = MediaQualityHonesty.waitingManualHint()
    fun busySaveHint(): String = MediaQualityHonesty.busySaveHint()
    fun errorSaveHint(): String = MediaQualityHonesty.errorSaveHint()

    /**
     * A missing service, network or capabilities object falls back to the mobile policy, so an
     * unknown network is treated as cellular. Wi‑Fi/Ethernet is checked before roaming, so a
     * device that is roaming but on Wi‑Fi gets the Wi‑Fi policy.
     */
    fun activePolicy(context: Context, prefs: SettingsPrefs): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return prefs.autoDlMobile
        val net = cm.activeNetwork ?: return prefs.autoDlMobile
        val caps = cm.getNetworkCapabilities(net) ?: return prefs.autoDlMobile
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> prefs.autoDlWifi
            isRoaming(context, caps) -> prefs.autoDlRoaming
            else -> prefs.autoDlMobile
        }
    }

    /**
     * Uses the same fallbacks and branch order as activePolicy, so the label names the case whose
     * policy activePolicy returns.
     */
    fun activeNetworkLabel(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return "Mobile data"
        val net = cm.activeNetwork ?: return "Mobile data"
        val caps = cm.getNetworkCapabilities(net) ?: return "Mobile data"
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Wi‑Fi"
            isRoaming(context, caps) -> "Roaming"
            else -> "Mobile data"
        }
    }

    /**
     * The list branch splits on both "," and "|", trims each part, and drops unknown names and
     * duplicates, so "Videos| Photos,Foo" gives {Videos, Photos}. An unrecognised single string
     * such as "foo" yields an empty set.
     */
    fun parseTypes(policy: String): Set<String> = when (policy) {
        "No media", "" -> emptySet()
        "All media" -> TYPE_OPTIONS.toSet()
        "Photos", "Videos", "Documents", "Audio" -> setOf(policy)
        else -> policy.split(",", "|").map { it.trim() }
            .filter { it in TYPE_OPTIONS }.toSet()
    }

    /**
     * Names outside TYPE_OPTIONS are dropped first. Lists are written in TYPE_OPTIONS order, so
     * {Videos, Photos} encodes to "Photos,Videos", which parseTypes reads back as the same set.
     */
    fun encodeTypes(types: Set<String>): String {
        val clean = types.filter { it in TYPE_OPTIONS }.toSet()
        return when {
            clean.isEmpty() -> "No media"
            clean.size == TYPE_OPTIONS.size -> "All media"
            clean.size == 1 -> clean.first()
            else -> TYPE_OPTIONS.filter { it in clean }.joinToString(",")
        }
    }

    /**
     * Unlike encodeTypes, a multi-type label keeps the order from parseTypes and joins with ", ",
     * so "Videos,Photos" shows as "Videos, Photos".
     */
    fun displayLabel(policy: String): String {
        val types = parseTypes(policy)
        return when {
            types.isEmpty() -> "No media"
            types.size == TYPE_OPTIONS.size -> "All media"
            types.size == 1 -> types.first()
            else -> types.joinToString(", ")
        }
    }

    fun networkRowSubtitle(kind: String): String = when (kind) {
        "wifi" -> "When on Wi‑Fi or Ethernet · usually safest for large files"
        "mobile" -> "When on cellular (not roaming) · photos recommended by default"
        "roam" -> "When roaming · default is No media to avoid surprise charges"
        else -> "Choose what downloads automatically"
    }

    /**
     * MediaQualityHonesty.emptySelectionHint returns this text, so it is written out here instead
     * of being delegated.
     */
    fun emptySelectionHint(): String =
        "Nothing selected — media won’t auto-download on this network. You can still tap to download."
    fun emptyNetworkUnknownHint(): String = MediaQualityHonesty.emptyNetworkUnknownHint()

    fun statusLine(context: Context, prefs: SettingsPrefs): String =
        "Using now: ${activeNetworkLabel(context)} · ${displayLabel(activePolicy(context, prefs))}"

    /**
     * Exact policy strings are matched first and only other strings are parsed, so "Photos,Audio"
     * allows Photo and Audio but not Video.
     */
    fun allows(policy: String, kind: AutoDownloadKind): Boolean = when (policy) {
        "All media" -> true
        "No media", "" -> false
        "Photos" -> kind == AutoDownloadKind.Photo
        "Videos" -> kind == AutoDownloadKind.Video
        "Documents" -> kind == AutoDownloadKind.Document
        "Audio" -> kind == AutoDownloadKind.Audio
        else -> {
            val types = parseTypes(policy)
            // A policy that parses to nothing denies every kind.
            if (types.isEmpty()) false
            else if (types.size == TYPE_OPTIONS.size) true
            else when (kind) {
                AutoDownloadKind.Photo -> "Photos" in types
                AutoDownloadKind.Audio -> "Audio" in types
                AutoDownloadKind.Video -> "Videos" in types
                AutoDownloadKind.Document -> "Documents" in types
            }
        }
    }

    fun allows(context: Context, prefs: SettingsPrefs, kind: AutoDownloadKind): Boolean =
        allows(activePolicy(context, prefs), kind)

    /**
     * Null or unrecognised inner types become Photo, so they follow the Photos setting.
     */
    fun kindForInnerType(innerType: String?): AutoDownloadKind = when (innerType?.lowercase()) {
        "voice", "audio" -> AutoDownloadKind.Audio
        "video", "video_note" -> AutoDownloadKind.Video
        "file", "document" -> AutoDownloadKind.Document
        else -> AutoDownloadKind.Photo
    }

    /**
     * Like kindForInnerType but also accepts image, photo and sticker; null or any other value is
     * treated as a photo.
     */
    fun kindForMessageType(type: String?): AutoDownloadKind = when (type?.lowercase()) {
        "image", "photo", "sticker" -> AutoDownloadKind.Photo
        "voice", "audio" -> AutoDownloadKind.Audio
        "video", "video_note" -> AutoDownloadKind.Video
        "file", "document" -> AutoDownloadKind.Document
        else -> AutoDownloadKind.Photo
    }

    /** Whether a non-encrypted media message may auto-download on the active network. */
    fun allowsMessageType(
        context: Context,
        prefs: SettingsPrefs,
        type: String?,
        mine: Boolean = false,
    ): Boolean {
        // The sender's own media skips the network policy.
        if (mine) return true
        return allows(context, prefs, kindForMessageType(type))
    }

    fun allowsEncryptedMedia(
        context: Context,
        prefs: SettingsPrefs,
        innerType: String?,
        mine: Boolean = false,
    ): Boolean {
        if (mine) return true
        return allows(context, prefs, kindForInnerType(innerType))
    }

    fun shouldAutoLoad(
        context: Context,
        prefs: SettingsPrefs,
        type: String?,
        mine: Boolean,
        hasLocal: Boolean,
        forceDownload: Boolean = false,
    ): Boolean {
        // Media already stored locally, sent by this user or explicitly requested loads regardless
        // of policy; only the remaining case checks the active network's policy.
        if (hasLocal || mine || forceDownload) return true
        return allowsMessageType(context, prefs, type, mine = false)
    }

    /**
     * The label follows kindForMessageType, so unknown types read "photo", and the Audio kind says
     * "voice".
     */
    fun tapToDownloadLabel(type: String?): String = when (kindForMessageType(type)) {
        AutoDownloadKind.Photo -> "Tap to download photo"
        AutoDownloadKind.Audio -> "Tap to download voice"
        AutoDownloadKind.Video -> "Tap to download video"
        AutoDownloadKind.Document -> "Tap to download document"
    }

    /**
     * Summarises all three stored policies, not only the active one, together with the short label
     * of the upload quality.
     */
    fun hubSubtitle(prefs: SettingsPrefs): String =
        "Wi‑Fi ${displayLabel(prefs.autoDlWifi)} · Mobile ${displayLabel(prefs.autoDlMobile)} · " +
            "Roam ${displayLabel(prefs.autoDlRoaming)} · ${MediaUploadQuality.shortLabel(prefs.mediaUploadQuality)} upload"

    /**
     * From Android P onward the NOT_ROAMING capability decides. Earlier releases use
     * TelephonyManager's roaming flag, and a missing TelephonyManager counts as not roaming.
     */
    private fun isRoaming(context: Context, caps: NetworkCapabilities): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
        }
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        @Suppress("DEPRECATION")
        return tm?.isNetworkRoaming == true
    }
}
