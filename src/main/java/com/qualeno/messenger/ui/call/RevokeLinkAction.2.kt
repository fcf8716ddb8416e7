package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RevokeLinkAction(
    private val link: CallLinkDto,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val busyPhase: MutableState<CallLinksHonesty.Phase>,
    private val calls: CallRepository,
    private val info: MutableState<String>,
    private val lastRetry: MutableState<String>,
    private val myLinks: MutableState<List<CallLinkDto>>,
    private val mineLoaded: MutableState<Boolean>,
    private val tab: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Busy guards against overlapping revokes; a second tap only shows a message.
        if (busy.value) {
            error.value = "Still revoking…"
            return
        }
        // A link without a token returns here, before busy is set, so the screen never stays stuck
        // in the busy state.
        val token = link.token ?: return
        busy.value = true
        busyPhase.value = CallLinksHonesty.Phase.REVOKE
        error.value = null
        scope.launch {
            runCatching { calls.revokeCallLink(token) }
                .onSuccess {
                    info.value = "Link revoked — it can’t be joined anymore."
                    refreshMine(scope, lastRetry, busyPhase, calls, myLinks, mineLoaded, tab, error, busy)
                }
                .onFailure { error.value = CallLinksHonesty.humanize(it) }
            // Reached after both success and failure, so busy and phase are always cleared.
            busy.value = false
            busyPhase.value = CallLinksHonesty.Phase.IDLE
        }
    }
}
