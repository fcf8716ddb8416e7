/*
 * Guards the join button. Blank input only sets an error message and returns. Any other input goes
 * to doJoin along with the dialog's shared states, the repository and both callbacks. The only
 * check made here is for non-blank text.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.CoroutineScope

/** Checks that a link or code was pasted, then joins the call. */
internal class CallLinkDialogJoinClick(
    private val joinInput: MutableState<String>,
    private val error: MutableState<String?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val lastRetry: MutableState<String?>,
    private val info: MutableState<String?>,
    private val busyPhase: MutableState<CallLinksHonesty.Phase>,
    private val calls: CallRepository,
    private val preview: MutableState<CallLinkDto?>,
    private val onJoinedCall: (conversationId: String, callId: String, token: String, video: Boolean) -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // isBlank rejects empty and whitespace-only text alike: "" and "   " both stop here. A
        // padded value such as " abc " passes the check and is not trimmed.
        if (joinInput.readJoinInput().isBlank()) {
            error.setError("Paste a full call link or the code from the end of the URL.")
            return
        }
        // The input is read again at this point rather than stored, so doJoin receives the same
        // untrimmed text that passed the blank check.
        doJoin(
            scope = scope,
            busy = busy,
            error = error,
            lastRetry = lastRetry,
            info = info,
            busyPhase = busyPhase,
            calls = calls,
            preview = preview,
            onJoinedCall = onJoinedCall,
            onDismiss = onDismiss,
            input = joinInput.readJoinInput(),
        )
    }
}

private fun MutableState<String>.readJoinInput(): String = this.value

private fun MutableState<String?>.setError(value: String?) { this.value = value }
