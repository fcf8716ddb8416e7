package com.qualeno.messenger.ui.call

import android.content.Context

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto

import kotlinx.coroutines.CoroutineScope

internal class IncomingDeclineAction(
    private val scope: CoroutineScope,
    private val declineMessageBusy: MutableState<Boolean>,
    private val incomingActionBusy: MutableState<String?>,
    private val incomingActionError: MutableState<String?>,
    private val incomingRetryKind: MutableState<String?>,
    private val incomingCallUuid: String,
    private val declineMessageError: MutableState<String?>,
    private val call: MutableState<CallDto?>,
    private val calls: CallRepository,
    private val context: Context,
    private val connectedAtMs: MutableLongState,
    private val finalDurationSec: MutableLongState,
    private val status: MutableState<String?>,
) : (() -> Unit) {
    override fun invoke() {
        performIncomingDecline(
            scope = scope,
            declineMessageBusy = declineMessageBusy,
            incomingActionBusy = incomingActionBusy,
            incomingActionError = incomingActionError,
            incomingRetryKind = incomingRetryKind,
            incomingCallUuid = incomingCallUuid,
            declineMessageError = declineMessageError,
            call = call,
            calls = calls,
            context = context,
            connectedAtMs = connectedAtMs,
            finalDurationSec = finalDurationSec,
            status = status,
        )
    }
}
