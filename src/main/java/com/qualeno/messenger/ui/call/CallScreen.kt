package com.qualeno.messenger.ui.call

import android.util.Log
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallAudioRoute
import com.qualeno.messenger.call.IncomingCallPresentation
import com.qualeno.messenger.call.WebRtcSession
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

// Launches [block] in [scope] unless the scope is already inactive; failures are logged
// instead of crashing, cancellation is passed on.
internal fun safeCallLaunch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit) {
    // An inactive scope would cancel a new job before block runs, so the launch is skipped and a
    // warning is logged so the dropped work is still visible.
    if (!scope.isActive) {
        Log.w("CallScreen", "safeCallLaunch skipped — callScope inactive")
        return
    }
    // The launch returns at once, so the caller never waits for block or sees its errors.
    scope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it finishes the coroutine normally instead of being
            // logged as a failure.
            throw e
        } catch (e: Throwable) {
            // Any other Throwable, including Errors, is swallowed here so one failing call action
            // cannot crash the scope. Messages that isComposeScopeNoise matches are logged only as
            // warnings; the rest are logged as errors with their stack trace.
            if (isComposeScopeNoise(e.message)) Log.w("CallScreen", "safeCallLaunch compose noise: ${e.message}")
            else Log.e("CallScreen", "safeCallLaunch: ${e.message}", e)
        }
    }
}

// Leaves the call at most once: the uuid from the loaded call wins over the one from the UI,
// the server request is fire-and-forget with a timeout, and [onEnd] runs right away.
internal fun leaveCallOnce(
    completed: AtomicBoolean,
    callUuidFromUi: String?,
    scope: CoroutineScope,
    onEnd: () -> Unit,
    callState: MutableState<CallDto?>,
    callRepository: CallRepository,
) {
    // Only the first caller flips the flag from false to true. Every later call returns here, so
    // the leave request and onEnd each run at most once for this flag.
    if (!completed.compareAndSet(false, true)) return
    // The pending auto-answer is cleared before onEnd runs, so it is already gone by the time the
    // caller reacts to the call ending.
    IncomingCallPresentation.clearPendingAutoAnswer()
    // The uuid from the loaded call is preferred, and the UI value is only a fallback while
    // callState is still null or has no uuid.
    val forPolling = callState.value?.uuid ?: callUuidFromUi
    // With no usable uuid (null, empty or blank), no leave request is sent, but onEnd still runs
    // below.
    if (!forPolling.isNullOrBlank()) {
        // The request is capped at 2500 ms. If it times out, withTimeout throws, and runCatching
        // swallows that and any failure from leave, so nothing reaches the scope. The result is
        // never checked.
        scope.launch { runCatching { withTimeout(2500L) { callRepository.leave(forPolling) } } }
    }
    // onEnd runs without waiting for the leave request, which may still be in flight or may time
    // out later.
    onEnd()
}

/**
 * The accessors below only read or write the state's value, with no checks and no other effects.
 * Writing to one of them notifies any composition reading that state, as with any Compose state.
 */
internal fun MutableState<Boolean>.readFlag5(): Boolean = value

private fun MutableState<Boolean>.writeFlag6(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag8(): Boolean = value

private fun MutableState<Boolean>.writeFlag9(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag11(): Boolean = value

private fun MutableState<Boolean>.writeFlag12(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag16(): Boolean = value

private fun MutableState<Boolean>.writeFlag17(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag19(): Boolean = value

private fun MutableState<Boolean>.writeFlag20(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag22(): Boolean = value

private fun MutableState<Boolean>.writeFlag23(value: Boolean) { this.value = value }

private fun MutableState<String>.readText25(): String = value

private fun MutableState<Boolean>.readFlag28(): Boolean = value

private fun MutableState<Boolean>.writeFlag29(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag31(): Boolean = value

private fun MutableState<Boolean>.writeFlag32(value: Boolean) { this.value = value }

private fun MutableState<String>.readText34(): String = value

private fun MutableState<Boolean>.readFlag50(): Boolean = value

private fun MutableState<Boolean>.writeFlag51(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag53(): Boolean = value

private fun MutableState<Boolean>.writeFlag54(value: Boolean) { this.value = value }

private fun MutableState<String>.readText56(): String = value

private fun MutableState<String>.readText59(): String = value

private fun MutableState<Boolean>.readFlag62(): Boolean = value

private fun MutableState<Boolean>.writeFlag63(value: Boolean) { this.value = value }

private fun MutableState<String>.readText65(): String = value

private fun MutableState<Boolean>.readFlag68(): Boolean = value

private fun MutableState<Boolean>.writeFlag69(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag71(): Boolean = value

internal fun MutableState<Boolean>.writeFlag72(value: Boolean) { this.value = value }

private fun MutableState<Int>.readCount74(): Int = value

private fun MutableState<Int>.writeCount75(value: Int) { this.value = value }

private fun MutableState<Boolean>.readFlag78(): Boolean = value

private fun MutableState<Boolean>.writeFlag79(value: Boolean) { this.value = value }

internal fun MutableState<CallAudioRoute?>.readRoute81(): CallAudioRoute? = value

internal fun MutableState<Boolean>.readFlag84(): Boolean = value

internal fun MutableState<Boolean>.writeFlag85(value: Boolean) { this.value = value }

private fun MutableState<List<CallAudioRoute>>.readRoutes87(): List<CallAudioRoute> = value

private fun MutableState<Boolean>.readFlag90(): Boolean = value

private fun MutableState<Boolean>.writeFlag91(value: Boolean) { this.value = value }

private fun MutableState<String>.readText93(): String = value

private fun MutableState<Boolean>.readFlag96(): Boolean = value

private fun MutableState<Boolean>.writeFlag97(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.writeFlag100(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag99(): Boolean = value

internal fun MutableState<CallDto?>.readCall102(): CallDto? = value

internal fun MutableState<String>.readText105(): String = value

internal fun MutableState<String>.readText108(): String = value

/**
 * This reads longValue directly, so the Long is never boxed.
 */
internal fun MutableLongState.readLong111(): Long = longValue

internal fun MutableState<String>.readText116(): String = value

private fun MutableState<Boolean>.readFlag119(): Boolean = value

private fun MutableState<Boolean>.writeFlag120(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag122(): Boolean = value

private fun MutableState<Boolean>.writeFlag123(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag125(): Boolean = value

private fun MutableState<Boolean>.writeFlag126(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag128(): Boolean = value

private fun MutableState<Boolean>.writeFlag129(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag131(): Boolean = value

private fun MutableState<Boolean>.writeFlag132(value: Boolean) { this.value = value }

internal fun MutableState<WebRtcSession?>.readSession139(): WebRtcSession? = value

private fun MutableState<String>.readText142(): String = value

internal fun MutableState<String>.readText145(): String = value

private fun MutableState<String>.readText148(): String = value

private fun MutableState<Boolean>.readFlag152(): Boolean = value

internal fun MutableState<Boolean>.writeFlag153(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag155(): Boolean = value

internal fun MutableState<Boolean>.writeFlag156(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag158(): Boolean = value

internal fun MutableState<Boolean>.writeFlag159(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag161(): Boolean = value

internal fun MutableState<Boolean>.writeFlag162(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag164(): Boolean = value

internal fun MutableState<Boolean>.writeFlag165(value: Boolean) { this.value = value }

internal fun MutableState<String>.readText167(): String = value

private fun MutableState<Boolean>.readFlag170(): Boolean = value

private fun MutableState<Boolean>.writeFlag171(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag173(): Boolean = value

internal fun MutableState<Boolean>.writeFlag174(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag176(): Boolean = value

internal fun MutableState<Boolean>.writeFlag177(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag179(): Boolean = value

internal fun MutableState<Boolean>.writeFlag180(value: Boolean) { this.value = value }

private fun MutableState<String>.readText182(): String = value

private fun MutableState<String>.readText185(): String = value

private fun MutableState<String>.readText188(): String = value

internal fun MutableState<Boolean>.readFlag191(): Boolean = value

internal fun MutableState<Boolean>.writeFlag192(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag194(): Boolean = value

internal fun MutableState<Boolean>.writeFlag195(value: Boolean) { this.value = value }

private fun MutableState<String>.readText197(): String = value

internal fun MutableState<Boolean>.readFlag200(): Boolean = value

private fun MutableState<Boolean>.writeFlag201(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag203(): Boolean = value

private fun MutableState<Boolean>.writeFlag204(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag206(): Boolean = value

private fun MutableState<Boolean>.writeFlag207(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag209(): Boolean = value

private fun MutableState<Boolean>.writeFlag210(value: Boolean) { this.value = value }

internal fun MutableState<String>.readText212(): String = value

internal fun MutableLongState.readLong215(): Long = longValue

internal fun MutableLongState.readLong218(): Long = longValue

internal fun MutableLongState.readLong221(): Long = longValue

internal fun MutableState<Int>.readCount224(): Int = value

private fun MutableState<Int>.writeCount225(value: Int) { this.value = value }

internal fun MutableState<Boolean>.readFlag227(): Boolean = value

private fun MutableState<Boolean>.writeFlag228(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag230(): Boolean = value

private fun MutableState<Boolean>.writeFlag231(value: Boolean) { this.value = value }

private fun MutableState<Boolean>.readFlag234(): Boolean = value

private fun MutableState<Boolean>.writeFlag235(value: Boolean) { this.value = value }

internal fun MutableState<Boolean>.readFlag237(): Boolean = value

private fun MutableState<Boolean>.writeFlag238(value: Boolean) { this.value = value }
