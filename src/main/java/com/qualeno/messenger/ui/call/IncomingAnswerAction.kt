package com.qualeno.messenger.ui.call

import android.content.Context

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto

import kotlinx.coroutines.CoroutineScope

internal class IncomingAnswerAction(
    private val scope: CoroutineScope,
    private val declineMessageBusy: MutableState<Boolean>,
    private val incomingActionBusy: MutableState<String?>,
    private val acceptInFlight: MutableState<Boolean>,
    private val incomingActionError: MutableState<String?>,
    private val incomingRetryKind: MutableState<String?>,
    private val incomingCallUuid: String,
    private val call: MutableState<CallDto?>,
    private val permissionsReady: MutableState<Boolean>,
    private val answerAfterPerms: MutableState<Boolean>,
    private val showCallPermRationale: MutableState<Boolean>,
    private val calls: CallRepository,
    private val enableVideo: Boolean,
    private val context: Context,
    private val roomMode: String,
    private val status: MutableState<String?>,
    private val acceptedAtMs: MutableLongState,
    private val cameraOn: MutableState<Boolean>,
    private val inCallVideo: MutableState<Boolean>,
    private val sfuConnectRequested: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : (() -> Unit) {
    override fun invoke() {
        performIncomingAnswer(
            scope = scope,
            answering = declineMessageBusy,
            incomingActionBusy = incomingActionBusy,
            acceptInFlight = acceptInFlight,
            incomingActionError = incomingActionError,
            retryKind = incomingRetryKind,
            incomingCallUuid = incomingCallUuid,
            call = call,
            permissionsReady = permissionsReady,
            answerAfterPerms = answerAfterPerms,
            showCallPermRationale = showCallPermRationale,
            calls = calls,
            enableVideo = enableVideo,
            context = context,
            roomMode = roomMode,
            status = status,
            acceptedAtMs = acceptedAtMs,
            cameraOn = cameraOn,
            inCallVideo = inCallVideo,
            sfuConnectRequested = sfuConnectRequested,
            error = error,
        )
    }
}
