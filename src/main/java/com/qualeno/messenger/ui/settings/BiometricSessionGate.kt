package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.qualeno.messenger.data.AppLockPolicy

/**
 * App-lock session state for this process: whether the session has been unlocked with biometric
 * or device PIN / pattern, and when the app last went to the background. It starts locked, so a
 * fresh process always asks again while app lock is on. Times are elapsed-realtime milliseconds,
 * so changing the wall clock does not shorten the away time.
 */
object BiometricSessionGate {
    // Snapshot state, so AppLockGate recomposes as soon as a prompt succeeds.
    private var unlocked by mutableStateOf(false)

    // -1 while the app has not gone to the background since the last unlock or return.
    @Volatile
    private var backgroundedAtMs: Long = -1L

    /** Called only after biometric or device credential confirmation succeeded. */
    fun recordUnlocked() {
        unlocked = true
        backgroundedAtMs = -1L
    }

    fun isUnlocked(): Boolean = unlocked

    /** Only an unlocked session has an away time to measure; a locked one stays locked anyway. */
    fun recordBackgrounded(nowMs: Long) {
        if (unlocked) backgroundedAtMs = nowMs
    }

    /** On return to the foreground, locks again once the away time reaches the timeout. */
    fun relockIfAway(nowMs: Long, timeoutSeconds: Int) {
        val since = backgroundedAtMs
        backgroundedAtMs = -1L
        if (since >= 0 && AppLockPolicy.shouldRequireUnlock(nowMs - since, timeoutSeconds)) {
            unlocked = false
        }
    }
}
