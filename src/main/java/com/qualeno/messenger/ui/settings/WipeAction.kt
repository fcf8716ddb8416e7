/*
 * Asks the server for a soft wipe and reports the outcome through shared Compose state. invoke
 * raises the busy flag, clears any old error and launches plansSoftWipe in the given scope. The
 * busy flag is lowered on both outcomes. When the reply sets clientShouldWipeLocal to true, the
 * chat repository's disk cache is cleared as well.
 */
package com.qualeno.messenger.ui.settings

import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.PlansSandboxCatalog
import com.qualeno.messenger.data.api.MessengerApi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class WipeAction(
    private val scope: CoroutineScope,
    private val wipeBusyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val api: MessengerApi,
    private val chat: ChatRepository?,
    private val infoState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setWipeBusy(wipeBusyState, true)
        setError(errorState, null)
        scope.launch {
            runCatching { api.plansSoftWipe() }
                .onSuccess { ack ->
                    if (ack.clientShouldWipeLocal == true) {
                        // A failed local cache wipe is ignored; the server wipe already succeeded.
                        runCatching { chat?.clearDiskCache() }
                    }
                    // The server's message is used when present; otherwise the fallback counts
                    // cleared chats, so chatsClearedForMe of 3 gives "Soft wipe done (3 chats)"
                    // and null gives 0.
                    val msg =
                        ack.message
                            ?: "Soft wipe done (${ack.chatsClearedForMe ?: 0} chats)"
                    setInfo(infoState, msg)
                    setWipeBusy(wipeBusyState, false)
                }
                .onFailure {
                    // Failures are reported with the same message formatter that the subscribe
                    // flow uses.
                    setError(errorState, PlansSandboxCatalog.subscribeFailMessage(it))
                    setWipeBusy(wipeBusyState, false)
                }
        }
    }
}

private fun setWipeBusy(wipeBusy: MutableState<Boolean>, value: Boolean) { wipeBusy.value = value }

private fun setError(error: MutableState<String?>, value: String?) { error.value = value }

private fun setInfo(info: MutableState<String?>, value: String?) { info.value = value }
