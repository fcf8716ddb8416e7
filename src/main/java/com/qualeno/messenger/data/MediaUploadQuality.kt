/*
 * Keeps the upload quality preference as one of three labels and turns it into HD-or-not
 * decisions, UI text and video size limits. Every method runs its input through normalize first.
 * Auto is resolved on each call from the current network through MediaAutoDownload, so the result
 * can change between calls.
 */
package com.qualeno.messenger.data

import android.content.Context

object MediaUploadQuality {
    const val AUTO = "Auto"
    const val STANDARD = "Standard"
    const val HD = "HD quality"

    val OPTIONS = listOf(AUTO, STANDARD, HD)

    val SAVED_HINT: String
        get() = MediaQualityHonesty.saveOkHint()

    fun normalize(raw: String): String = when {
        raw.contains("", ignoreCase = true) -> HD
        raw.contains("Auto", ignoreCase = true) -> AUTO
        else -> STANDARD
    }

    /**
     * Auto needs a Context to inspect the network; without one it falls back to Standard.
     */
    fun isHd(prefs: SettingsPrefs, context: Context? = null): Boolean = when (normalize(prefs.mediaUploadQuality)) {
        HD -> true
        STANDARD -> false
        AUTO -> {
            val ctx = context ?: return false
            MediaAutoDownload.activeNetworkLabel(ctx) == ""
        }
        else -> false
    }

    fun subtitle(quality: String): String = when (normalize(quality)) {
        HD -> "Sharper photos (~2.4 MB) · videos up to ~50 MB"
        AUTO -> "HD on Wi‑Fi · Standard on mobile (smaller photos, same look)"
        else -> "Light photos (~640 KB WebP) · videos up to ~28 MB · saves data"
    }

    fun shortLabel(quality: String): String = when (normalize(quality)) {
        HD -> ""
        AUTO -> "Auto"
        else -> "Standard"
    }

    /**
     * Combines the setting with the network label, so Auto shows what it would send right now.
     */
    fun effectiveNowLabel(prefs: SettingsPrefs, context: Context): String {
        val net = MediaAutoDownload.activeNetworkLabel(context)
        val effective = if (isHd(prefs, context)) "" else "Standard"
        return when (normalize(prefs.mediaUploadQuality)) {
            AUTO -> "Auto · sending as " + effective + "" + net
            HD -> "Always HD · $net"
            else -> "Always Standard · $net"
        }
    }

    fun videoRejectedMessage(hd: Boolean): String =
        if (hd) {
            "Video is too large or isn’t H.264 (HEVC/4K often fail). Try a shorter clip."
        } else {
            MediaQualityHonesty.errorVideoTooLargeHint()
        }

    fun chunkUploadTip(): String = "Large file — uploading in chunks…"

    /**
     * The comparison is strict, so a file exactly at the uploader's threshold is not announced.
     */
    fun shouldAnnounceChunks(fileBytes: Long): Boolean =
        fileBytes > ChunkedMediaUploader.thresholdBytes()

    /**
     * HD allows 50_000_000 bytes and Standard 28_000_000, in decimal megabytes to match the ~50 MB
     * and ~28 MB subtitles.
     */
    fun videoMaxBytes(hd: Boolean): Long =
        if (hd) 50_000_000L else 28_000_000L
}
