/*
 * Turns each call-quality snapshot into UI state: the stats panel, the poor-network hint, the
 * network-quality badge and an adaptive-bitrate tip. The stats panel fields change only while
 * stats are shown; the other fields update on every snapshot. The badge takes two steps.
 * CallNetworkQuality.fromSnapshot gives a raw badge, and applyCallQualityBadge combines it with
 * the stored poor streak to return the badge to show and the next streak. The tip reads the hint
 * and badge states written earlier in the same call, so it must stay last.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallAdaptiveBitrateHonesty
import com.qualeno.messenger.call.CallNetworkQuality
import com.qualeno.messenger.call.CallNetworkQualityBadge
import com.qualeno.messenger.call.CallQualitySnapshot
import com.qualeno.messenger.call.CallStatsHonesty
import com.qualeno.messenger.call.applyCallQualityBadge

internal class QualityStatsCallback(
    private val enableVideo: Boolean,
    private val showStatsDelegate: MutableState<Boolean>,
    private val qualitySnapDelegate: MutableState<CallQualitySnapshot?>,
    private val statsHintDelegate: MutableState<String?>,
    private val poorNetworkHintDelegate: MutableState<Boolean>,
    private val hdUatLineDelegate: MutableState<String?>,
    private val sfuStateDelegate: MutableState<String>,
    private val qualityPoorStreakDelegate: MutableIntState,
    private val networkQualityBadgeDelegate: MutableState<CallNetworkQualityBadge>,
    private val qualityBadgeBusyDelegate: MutableState<Boolean>,
    private val adaptBusyDelegate: MutableState<Boolean>,
    private val lessDataDelegate: MutableState<Boolean>,
    private val adaptHintDelegate: MutableState<String?>,
) : (CallQualitySnapshot) -> Unit {
    override fun invoke(snap: CallQualitySnapshot) {
        // While the panel is open, the snapshot is published. A "collecting" placeholder hint is
        // swapped for the footer matching the snapshot's source; any other hint is kept.
        if (showStatsDelegate.value) {
            qualitySnapDelegate.value = snap
            if (statsHintDelegate.value == "Collecting stats…" ||
                statsHintDelegate.value == "Still collecting…" ||
                statsHintDelegate.value?.contains("Collecting stats", ignoreCase = true) == true
            ) {
                statsHintDelegate.value = CallStatsHonesty.footerFor(snap.source)
            } else if (statsHintDelegate.value?.contains("Still collecting", ignoreCase = true) == true) {
                statsHintDelegate.value = CallStatsHonesty.footerFor(snap.source)
            }
        }
        // Only video calls can show this hint. In an audio-only call it is reset to false on every
        // snapshot.
        poorNetworkHintDelegate.value = enableVideo && snap.adaptingPoorNetwork
        hdUatLineDelegate.value = null
        // The SFU counts as connected on a case-insensitive match with "connected". "Connected"
        // qualifies, but "connecting" does not.
        val nqBadge = CallNetworkQuality.fromSnapshot(
            snap,
            enableVideo,
            sfuStateDelegate.value.equals("connected", ignoreCase = true),
        )
        val (newBadge, newStreak) = applyCallQualityBadge(
            nqBadge,
            enableVideo,
            sfuStateDelegate.value.equals("connected", ignoreCase = true),
            qualityPoorStreakDelegate.intValue,
        )
        // The new streak is stored so the next snapshot's applyCallQualityBadge call builds on it.
        qualityPoorStreakDelegate.intValue = newStreak
        networkQualityBadgeDelegate.value = newBadge
        // Any snapshot arriving ends both busy states, whatever badge results.
        qualityBadgeBusyDelegate.value = false
        adaptBusyDelegate.value = false
        // A tip is built when the poor-network hint is set or the new badge is POOR. For example,
        // a video call with adaptingPoorNetwork false but a POOR badge still gets a tip, with
        // adapting = false. Otherwise the tip is cleared.
        adaptHintDelegate.value = if (poorNetworkHintDelegate.value ||
            networkQualityBadgeDelegate.value == CallNetworkQualityBadge.POOR
        ) {
            CallAdaptiveBitrateHonesty.softTip(
                audioOnly = !enableVideo,
                adapting = poorNetworkHintDelegate.value,
                tierLabel = snap.adaptiveTier,
                lessDataOn = lessDataDelegate.value,
            )
        } else {
            null
        }
    }
}
