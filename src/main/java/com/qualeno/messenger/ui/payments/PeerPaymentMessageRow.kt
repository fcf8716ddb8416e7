package com.qualeno.messenger.ui.payments

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import com.qualeno.messenger.data.api.MessageDto
import com.qualeno.messenger.data.api.PeerPaymentActionResponse
import kotlinx.coroutines.launch

/**
 * A payment message of the conversation ("payment" / "payment_request"): [PeerPaymentMessageContent]
 * with its pay, decline and cancel actions; the bubble then shows the message the server answers with.
 */
@Composable
internal fun PeerPaymentMessageRow(
    message: MessageDto,
    myUserId: Long?,
    mine: Boolean,
    chat: ChatRepository,
) {
    val scope = rememberCoroutineScope()
    var shown by remember(message) { mutableStateOf(message) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    fun act(call: suspend () -> PeerPaymentActionResponse) {
        busy = true
        error = null
        scope.launch {
            runCatching { call() }
                .onSuccess { r -> r.chatMessage?.let { shown = it } }
                .onFailure { error = friendlyWalletError(ApiError.message(it)) }
            busy = false
        }
    }
    Column {
        PeerPaymentMessageContent(
            message = shown,
            myUserId = myUserId,
            mine = mine,
            busy = busy,
            onPay = { uuid -> act { chat.payPeerPayment(uuid) } },
            onDecline = { uuid -> act { chat.declinePeerPayment(uuid) } },
            onCancel = { uuid -> act { chat.cancelPeerPayment(uuid) } },
        )
        error?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error) }
    }
}
