/*
 * Revokes one call link on click. A second revoke is refused while one is running; otherwise the
 * screen is marked busy in the REVOKE phase and the repository is called in a coroutine. Success
 * removes the link from local state and switches tab, and failure stores the message and a retry
 * marker. The busy state is cleared after both outcomes.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RevokeLinkClick(
    private val link: CallLinkDto,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val busyPhase: MutableState<CallLinksHonesty.Phase?>,
    private val calls: CallRepository,
    private val created: MutableState<CallLinkDto?>,
    private val info: MutableState<String?>,
    private val lastRetry: MutableState<String?>,
    private val myLinks: MutableState<List<CallLinkDto>>,
    private val mineLoaded: MutableState<Boolean>,
    private val tab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
            // A click during a running revoke shows a notice instead of starting a second request.
            if (busy.value) { error.value = "Still revoking…"; return }
                                // A link without a token cannot be revoked, and returning here
                                // leaves busy unset.
                                val token = link.token ?: return
                                busy.value = true
                                busyPhase.value = CallLinksHonesty.Phase.REVOKE
                                error.value = null
            scope.launch {
                                // runCatching turns a thrown repository error into a failure
                                // result, so the busy reset below is still reached.
                                val r = runCatching { calls.revokeCallLink(token) }; when {
                                    r.isSuccess -> {
                                        if (created.value?.token == link.token) { created.value = null; info.value = null }
                                        lastRetry.value = null
                                        // Filtering by token drops the link locally without
                                        // reloading, and mineLoaded marks the list as already
                                        // loaded.
                                        myLinks.value = myLinks.value.filter { it.token != link.token }
                                        mineLoaded.value = true
                                        tab.value = 2
                                    }
                                    else -> { lastRetry.value = "revoke"; error.value = r.exceptionOrNull()?.message ?: "Couldn't revoke link" }
                                }
                                busy.value = false
                                busyPhase.value = null
                            }
    }
}
