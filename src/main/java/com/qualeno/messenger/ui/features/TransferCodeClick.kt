/*
 * Returns a click handler that requests a new transfer code. It sets busy and clears the error,
 * then calls createTransferCode in a coroutine on scope. The code, QR payload and expiry are
 * written on success, and the ApiError message on failure.
 */
package com.qualeno.messenger.ui.features

import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.ChatRepository
import com.qualeno.messenger.data.api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun transferCodeClick(scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>, chat: ChatRepository, code: MutableState<String>, qrPayload: MutableState<String?>, expiresAt: MutableState<String?>): () -> Unit = {
    setTransferBusy(busy, true)
    setTransferError(error, null)
    scope.launch {
        runCatching { chat.createTransferCode() }
            .onSuccess { r ->
                setTransferCode(code, r.transfer?.code.orEmpty())
                setTransferQrPayload(qrPayload, r.transfer?.qrPayload)
                setTransferExpiresAt(expiresAt, r.transfer?.expiresAt)
            }
            .onFailure { setTransferError(error, ApiError.message(it)) }
        setTransferBusy(busy, false)
    }
}
