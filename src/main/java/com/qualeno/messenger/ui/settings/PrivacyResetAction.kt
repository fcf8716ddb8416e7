/*
 * Clears the privacy section's error and pending choices when invoked. The error text and its
 * scope are handed null through setPrivacyError and setPrivacyErrorScope. The pending default
 * disappear time, last-seen audience, appear-offline and read-receipts choices are each passed
 * null too. As a no-argument function type, an instance can be passed straight in as a callback.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

internal class PrivacyResetAction(
    private val privacyError: MutableState<String?>,
    private val privacyErrorScope: MutableState<String?>,
    private val pendingDefaultDisappear: MutableState<Int?>,
    private val pendingLastSeenAudience: MutableState<String?>,
    private val pendingAppearOffline: MutableState<Boolean?>,
    private val pendingReadReceipts: MutableState<Boolean?>,
) : () -> Unit {
    override fun invoke() {
        setPrivacyError(privacyError, null)
        setPrivacyErrorScope(privacyErrorScope, null)
        setPendingDefaultDisappear(pendingDefaultDisappear, null)
        setPendingLastSeenAudience(pendingLastSeenAudience, null)
        setPendingAppearOffline(pendingAppearOffline, null)
        setPendingReadReceipts(pendingReadReceipts, null)
    }
}

/**
 * Each helper only writes the value into its Compose state, so readers of that state pick up the
 * change on their next recomposition.
 */
private fun setPendingDefaultDisappear(s: MutableState<Int?>, v: Int?) { s.value = v }
private fun setPendingLastSeenAudience(s: MutableState<String?>, v: String?) { s.value = v }
private fun setPendingReadReceipts(s: MutableState<Boolean?>, v: Boolean?) { s.value = v }
