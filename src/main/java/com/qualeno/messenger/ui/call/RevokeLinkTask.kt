/*
 * Revokes a call link by token and writes the outcome into shared screen state: the returned link
 * and a notice on success, a humanized error on failure.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.CoroutineScope

internal suspend fun revokeLinkTask(
    calls: CallRepository,
    token: String,
    created: MutableState<CallLinkDto?>,
    info: MutableState<String>,
    scope: CoroutineScope,
    lastRetry: MutableState<String>,
    busyPhase: MutableState<CallLinksHonesty.Phase>,
    myLinks: MutableState<List<CallLinkDto>>,
    mineLoaded: MutableState<Boolean>,
    tab: MutableState<Int>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    // Any exception thrown by the revoke call is caught here and routed to onFailure.
    runCatching { calls.revokeCallLink(token) }
        .onSuccess {
            created.value = it
            info.value = "Link revoked — it can’t be joined anymore."
            refreshMine(scope, lastRetry, busyPhase, calls, myLinks, mineLoaded, tab, error, busy)
        }
        .onFailure { error.value = CallLinksHonesty.humanize(it) }
    // Runs after either outcome, so the busy flags are cleared whether the revoke succeeded or
    // failed.
    busy.value = false
    busyPhase.value = CallLinksHonesty.Phase.IDLE
}
