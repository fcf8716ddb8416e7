/*
 * Revokes one call link by its token and reports the result through the dialog's shared states. On
 * success it posts an info message and passes the same states to refreshMine. If the call throws,
 * CallLinksHonesty.humanize turns the exception into text, which goes into error. After either
 * outcome it sets busy to false and busyPhase to IDLE.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.CoroutineScope

/** Revokes one of the caller's own call links, then reloads the list. */
internal class RevokeLinkAction(
    private val calls: CallRepository,
    private val token: String,
    private val info: MutableState<String?>,
    private val scope: CoroutineScope,
    private val lastRetry: MutableState<String?>,
    private val busyPhase: MutableState<CallLinksHonesty.Phase>,
    private val myLinks: MutableState<List<CallLinkDto>>,
    private val mineLoaded: MutableState<Boolean>,
    private val tab: MutableState<Int>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    /**
     * invoke is suspend, so a caller has to run it inside a coroutine. revokeCallLink is awaited
     * here, and only after it returns or throws does any state change.
     */
    suspend fun invoke() {
        runCatching { calls.revokeCallLink(token) }
            .onSuccess {
                info.setInfo("Link revoked.")
                // The reload argument is left out, so refreshMine uses its default value here.
                // ShowMineTab, by contrast, passes reload explicitly.
                refreshMine(
                    scope = scope,
                    lastRetry = lastRetry,
                    busyPhase = busyPhase,
                    calls = calls,
                    myLinks = myLinks,
                    mineLoaded = mineLoaded,
                    tab = tab,
                    error = error,
                    busy = busy,
                )
            }
            .onFailure { e ->
                error.setError(CallLinksHonesty.humanize(e))
            }
        // These two writes run after both the success and the failure branch. They come after the
        // call to refreshMine, so whenever invoke returns normally, busy ends false and the phase
        // ends IDLE.
        busy.setBusy(false)
        busyPhase.setBusyPhase(CallLinksHonesty.Phase.IDLE)
    }
}

private fun MutableState<String?>.setError(value: String?) { this.value = value }

private fun MutableState<String?>.setInfo(value: String?) { this.value = value }

private fun MutableState<Boolean>.setBusy(value: Boolean) { this.value = value }

private fun MutableState<CallLinksHonesty.Phase>.setBusyPhase(value: CallLinksHonesty.Phase) { this.value = value }
