/*
 * Turns session-list summary data into display text. Each hint property is a getter, so it reads
 * CompanionSessionHonesty again on every access and nothing is cached. summaryLine and deviceLine
 * format counts into " · "-joined lines. fromListWrap stacks the summary line, hints sent by the
 * server, missing and stale hints, and the footnote into one newline-joined block. The object
 * holds no mutable state.
 */
package com.qualeno.messenger.crypto

import com.qualeno.messenger.data.api.SessionDeviceSummaryDto
import com.qualeno.messenger.data.api.SessionListSummaryDto
import com.qualeno.messenger.data.api.SessionListWrap

object SessionListHonesty {
    val HONESTY: String get() = CompanionSessionHonesty.footnote()
    val BUSY: String get() = CompanionSessionHonesty.listBusyHint()
    val EMPTY: String get() = CompanionSessionHonesty.listEmptyHint()
    val ERROR: String get() = CompanionSessionHonesty.listErrorHint()
    val REVOKE_SOFT: String get() = CompanionSessionHonesty.revokeSoftHint()
    val MISSING: String get() = CompanionSessionHonesty.missingBlobHint()
    val STALE: String get() = CompanionSessionHonesty.staleBlobHint()
    val FILTER_EMPTY: String get() = CompanionSessionHonesty.filterEmptyHint()
    val REFRESH_BUSY: String get() = CompanionSessionHonesty.refreshBusyHint()
    val READY: String get() = CompanionSessionHonesty.readyHint()

    const val SECTION_TITLE = "E2EE session blobs"

    fun summaryLine(summary: SessionListSummaryDto?): String {
        if (summary == null) return "Session blob status unknown"
        // Null counts are treated as zero, so a partial summary still formats.
        val sessions = summary.sessionCount ?: 0
        val ready = summary.withBlob ?: 0
        val missing = summary.missingBlob ?: 0
        val stale = summary.stale ?: 0
        val devices = summary.deviceCount ?: 0
        // Zero sessions returns the EMPTY hint even when the device, missing or stale counts are
        // nonzero.
        if (sessions == 0) return EMPTY
        val parts = mutableListOf<String>()
        // For example, ready 3, sessions 5, devices 2 and missing 1 gives "3/5 blobs ready · 2
        // device id(s) · 1 missing".
        parts += "$ready/$sessions blobs ready"
        if (devices > 0) parts += "$devices device id(s)"
        if (missing > 0) parts += "$missing missing"
        if (stale > 0) parts += "$stale stale"
        return parts.joinToString(" · ")
    }

    fun deviceLine(d: SessionDeviceSummaryDto): String {
        // A null or blank device id is shown as "primary".
        val id = d.deviceId?.takeIf { it.isNotBlank() } ?: "primary"
        val ready = d.withBlob ?: 0
        val missing = d.missingBlob ?: 0
        val stale = d.stale ?: 0
        val parts = mutableListOf<String>()
        parts += id
        parts += "$ready ready"
        if (missing > 0) parts += "$missing missing"
        if (stale > 0) parts += "$stale stale"
        return parts.joinToString(" · ")
    }

    fun fromListWrap(wrap: SessionListWrap?): String {
        // A null wrap yields only the footnote, without a summary line.
        if (wrap == null) return HONESTY
        val lines = mutableListOf<String>()
        lines += summaryLine(wrap.summary)
        wrap.recoveryHint?.takeIf { it.isNotBlank() }?.let { lines += it }
        // The retry hint is added only when canRetry is explicitly true, so null counts as false.
        if (wrap.canRetry == true) {
            wrap.retryHint?.takeIf { it.isNotBlank() }?.let { lines += it }
        }
        if ((wrap.summary?.missingBlob ?: 0) > 0) {
            // A non-null hint from the server is used as is, and MISSING is the fallback when it
            // is null.
            lines += wrap.sessionListMissingHint ?: MISSING
        }
        if ((wrap.summary?.stale ?: 0) > 0) {
            lines += wrap.sessionListStaleHint ?: STALE
        }
        // The footnote is always the last line of a non-null wrap's output.
        lines += HONESTY
        return lines.joinToString("\n")
    }

    /**
     * Matching ignores case, and both null and unrecognised states map to "Unknown".
     */
    fun blobStateLabel(state: String?): String = when (state?.lowercase()) {
        "ready" -> "Ready"
        "missing" -> "Missing blob"
        "stale" -> "Stale blob"
        else -> "Unknown"
    }
}
