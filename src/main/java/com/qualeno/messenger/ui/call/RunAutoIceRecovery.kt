/*
 * Runs one automatic recovery step for a dropped ICE connection after a short pause. It returns
 * early when recovery is paused or busy, when ICE is CONNECTED or COMPLETED, or when the call is
 * not accepted, connected or reconnecting. Attempts are counted per window. Once the count reaches
 * 3, auto-recovery pauses and the user is asked to retry. After two restarts, a single full
 * teardown clears all negotiation state and the session. Otherwise the count goes up and the
 * session restarts ICE. All state lives in Compose holders shared with the call screen and is
 * accessed through the small read and write helpers below.
 */
package com.qualeno.messenger.ui.call

import android.util.Log
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.WebRtcSession
import kotlinx.coroutines.delay

internal suspend fun runAutoIceRecovery(
    pendingRemoteIce: MutableList<Triple<String, String?, Int>>,
    appliedIceKeys: MutableSet<String>,
    isCaller: Boolean,
    autoIcePausedDelegate: MutableState<Boolean>,
    reconnectBusyDelegate: MutableState<Boolean>,
    iceStateDelegate: MutableState<String>,
    statusDelegate: MutableState<String>,
    autoIceWindowStartMsDelegate: MutableLongState,
    autoIceRestartCountDelegate: MutableIntState,
    reconnectHintDelegate: MutableState<String?>,
    errorDelegate: MutableState<String?>,
    relayRebuildTickDelegate: MutableIntState,
    offerSentDelegate: MutableState<Boolean>,
    answerAppliedDelegate: MutableState<Boolean>,
    offerAppliedDelegate: MutableState<Boolean>,
    offerApplyInFlightDelegate: MutableState<Boolean>,
    answerApplyInFlightDelegate: MutableState<Boolean>,
    pendingRemoteOfferDelegate: MutableState<String?>,
    pendingRemoteAnswerDelegate: MutableState<String?>,
    sessionDelegate: MutableState<WebRtcSession?>,
    lastAutoIceRestartAtDelegate: MutableLongState,
) {
    // Every check below runs after this 900 ms pause, so it sees state as it stands then; for
    // example, an ICE state that has returned to CONNECTED ends the run on the next lines.
    delay(900)
    // The paused flag is set further down once too many attempts are made; a restart already
    // marked busy also suppresses this run.
    if (readAutoIcePaused(autoIcePausedDelegate) || readReconnectBusy(reconnectBusyDelegate)) return
    if (readIceState(iceStateDelegate) == "CONNECTED" || readIceState(iceStateDelegate) == "COMPLETED") return
    // Only these in-progress statuses are recovered; ringing, calling and ended all return here.
    if (!listOf("accepted", "connected", "reconnecting").contains(readStatus(statusDelegate))) return
    val wNow = System.currentTimeMillis()
    // Restart attempts are counted within a 45-second window.
    if (readAutoIceWindowStartMs(autoIceWindowStartMsDelegate) == 0L ||
        wNow - readAutoIceWindowStartMs(autoIceWindowStartMsDelegate) > 45_000L
    ) {
        // A zero start means no window yet, and a start older than 45 s opens a fresh window with
        // the count reset; e.g. start 10_000 and now 60_000 gives 50_000 > 45_000.
        writeAutoIceWindowStartMs(autoIceWindowStartMsDelegate, wNow)
        writeAutoIceRestartCount(autoIceRestartCountDelegate, 0)
    }
    // Trace within one window: runs 1 and 2 restart ICE (count 1, then 2), run 3 does the rebuild,
    // run 4 restarts (count 3), and run 5 lands here; this function never clears the paused flag
    // again.
    if (readAutoIceRestartCount(autoIceRestartCountDelegate) >= 3) {
        writeAutoIcePaused(autoIcePausedDelegate, true)
        writeReconnectHint(reconnectHintDelegate, "Network unstable — tap Reconnect (auto restart paused)")
        writeError(errorDelegate, "Couldn't connect — check both phones, then tap Retry")
        return
    }
    // After repeated restarts, drop the session once so it is rebuilt from scratch.
    if (readRelayRebuildTick(relayRebuildTickDelegate) == 0 &&
        readAutoIceRestartCount(autoIceRestartCountDelegate) >= 2 &&
        readStatus(statusDelegate) != "ended"
    ) {
        // The rebuild runs only while the tick is 0, and the tick is set to 1 below, so this
        // function rebuilds at most once. The count is not bumped, so the next run restarts ICE
        // instead.
        writeOfferSent(offerSentDelegate, false)
        writeAnswerApplied(answerAppliedDelegate, false)
        writeOfferApplied(offerAppliedDelegate, false)
        writeOfferApplyInFlight(offerApplyInFlightDelegate, false)
        writeAnswerApplyInFlight(answerApplyInFlightDelegate, false)
        writePendingRemoteOffer(pendingRemoteOfferDelegate, null)
        writePendingRemoteAnswer(pendingRemoteAnswerDelegate, null)
        // Queued remote candidates and the keys of applied ones belong to the old session and are
        // cleared with it.
        pendingRemoteIce.clear()
        appliedIceKeys.clear()
        // Errors from dispose are swallowed, so the session is still cleared and the tick is still
        // set.
        runCatching { readSession(sessionDelegate)?.dispose() }
        // With the session null, the ?.restartIce calls in later runs do nothing.
        writeSession(sessionDelegate, null)
        writeRelayRebuildTick(relayRebuildTickDelegate, 1)
        writeReconnectHint(reconnectHintDelegate, "Retrying connection path…")
        Log.w("CallScreen", "CALL81 ICE rebuild ALL after DISCONNECTED role=${if (isCaller) "caller" else "callee"}")
        return
    }
    // This attempt is counted and its time stamped before the restart, so the limit check above
    // sees it on the next run.
    writeAutoIceRestartCount(autoIceRestartCountDelegate, readAutoIceRestartCount(autoIceRestartCountDelegate) + 1)
    writeLastAutoIceRestartAt(lastAutoIceRestartAtDelegate, wNow)
    writeReconnectBusy(reconnectBusyDelegate, true)
    // The caller passes true to restartIce and the callee passes false; only the callee gets a
    // hint, which says it waits for renegotiation.
    if (isCaller) readSession(sessionDelegate)?.restartIce(true)
    else {
        readSession(sessionDelegate)?.restartIce(false)
        writeReconnectHint(reconnectHintDelegate, "Callee waits for renegotiation after ICE restart (1:1 honesty)")
    }
    // Busy is cleared as soon as restartIce returns, so the flag covers only that call.
    writeReconnectBusy(reconnectBusyDelegate, false)
    Log.i("CallScreen", "Master A ICE restart after DISCONNECTED count=${readAutoIceRestartCount(autoIceRestartCountDelegate)}")
}

/**
 * Each helper below reads or writes one Compose state holder; the int and long holders use
 * intValue and longValue, which avoids boxing.
 */
private fun readAutoIcePaused(state: MutableState<Boolean>): Boolean = state.value

private fun writeAutoIcePaused(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readReconnectBusy(state: MutableState<Boolean>): Boolean = state.value

private fun writeReconnectBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readIceState(state: MutableState<String>): String = state.value

private fun readStatus(state: MutableState<String>): String = state.value

private fun readAutoIceWindowStartMs(state: MutableLongState): Long = state.longValue

private fun writeAutoIceWindowStartMs(state: MutableLongState, value: Long) { state.longValue = value }

private fun readAutoIceRestartCount(state: MutableIntState): Int = state.intValue

private fun writeAutoIceRestartCount(state: MutableIntState, value: Int) { state.intValue = value }

private fun writeReconnectHint(state: MutableState<String?>, value: String?) { state.value = value }

private fun writeError(state: MutableState<String?>, value: String?) { state.value = value }

private fun readRelayRebuildTick(state: MutableIntState): Int = state.intValue

private fun writeRelayRebuildTick(state: MutableIntState, value: Int) { state.intValue = value }

private fun writeOfferSent(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writeAnswerApplied(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writeOfferApplied(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writeOfferApplyInFlight(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writeAnswerApplyInFlight(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun writePendingRemoteOffer(state: MutableState<String?>, value: String?) { state.value = value }

private fun writePendingRemoteAnswer(state: MutableState<String?>, value: String?) { state.value = value }

private fun readSession(state: MutableState<WebRtcSession?>): WebRtcSession? = state.value

private fun writeSession(state: MutableState<WebRtcSession?>, value: WebRtcSession?) { state.value = value }

private fun writeLastAutoIceRestartAt(state: MutableLongState, value: Long) { state.longValue = value }
