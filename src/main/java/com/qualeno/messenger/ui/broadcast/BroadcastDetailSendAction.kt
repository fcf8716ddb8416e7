/*
 * Sends the draft text to one broadcast list and writes the result into Compose state holders
 * owned by the caller. It is a no-argument function object, so it can serve directly as a click
 * handler. Each call launches a new coroutine on the given scope.
 */
package com.qualeno.messenger.ui.broadcast

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.BroadcastRepository
import com.qualeno.messenger.data.api.BroadcastQuotaDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BroadcastDetailSendAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val broadcast: BroadcastRepository,
    private val listUuid: String,
    private val draft: MutableState<String>,
    private val onQuotaChanged: (BroadcastQuotaDto) -> Unit,
    private val confirmSend: MutableState<Boolean>,
    private val lastSent: MutableState<Int>,
    private val lastSkipped: MutableState<Int>,
    private val lastFailed: MutableState<Int>,
    private val lastStoppedNames: MutableState<List<String>>,
    private val info: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            // Clearing the error first keeps an earlier failure message from showing next to a new
            // result.
            error.value = ""
            try {
                val r = broadcast.send(listUuid, draft.value)
                r.quota?.let(onQuotaChanged)
                // A null sent count counts as a refusal, and the server message or a default goes
                // to error. The draft, the confirmation flag and the last counts are left
                // unchanged so the user can retry. The quota was applied before this check, so it
                // updates even on a refusal.
                if (r.sent == null) {
                    error.value = r.message ?: "Send failed."
                    return@launch
                }
                // Missing counts become 0. For example, sent 12, skippedOptout null and failed 1
                // give the info line "Sent: 12 · Skipped (no phone): 0 · Failed: 1".
                lastSent.value = r.sent ?: 0
                lastSkipped.value = r.skippedOptout ?: 0
                lastFailed.value = r.failed ?: 0
                lastStoppedNames.value = r.stoppedNames.orEmpty()
                // The draft is cleared and the confirmation closed only after a successful send.
                draft.value = ""
                confirmSend.value = false
                info.value =
                    "Sent: ${lastSent.value} · Skipped (no phone): ${lastSkipped.value} · " +
                        "Failed: ${lastFailed.value}"
            } catch (e: Exception) {
                error.value = e.message ?: "Send failed."
            } finally {
                // Busy is reset here, so it clears after a success, a refusal or an exception
                // alike.
                busy.value = false
            }
        }
    }
}
