/*
 * Throttles prepare progress into main-thread tip updates, keeping the last shown percent in
 * lastPct across calls.
 */
package com.qualeno.messenger.ui.chat

import android.os.Handler
import androidx.compose.runtime.MutableState
import java.util.concurrent.atomic.AtomicInteger

/** Progress tip while preparing the video, updated in 5% steps. */
internal fun uploadVideoPrepareProgress(
    d: Double,
    lastPct: AtomicInteger,
    mainHandler: Handler,
    softTip: MutableState<String?>,
) {
    // The fraction becomes a percent capped at 99, so 0.999 shows 99.
    val pct = (d * 100).toInt().coerceIn(0, 99)
    // With lastPct at 10, 0.14 is skipped and 0.15 posts 15.
    if (pct >= lastPct.get() + 5) {
        lastPct.set(pct)
        mainHandler.post { setSoftTip(softTip, "Preparing HD… $pct%") }
    }
}
