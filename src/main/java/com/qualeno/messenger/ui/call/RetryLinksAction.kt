/*
 * Packages the call-links screen's retry step as a no-argument callback, so a button can trigger
 * it without holding its dependencies. The constructor captures the shared Compose state holders,
 * repository, scope, context and navigation callbacks, and invoking it passes them all to
 * retryLinksHonesty.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.call.CallLinksHonesty
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallLinkDto
import kotlinx.coroutines.CoroutineScope

/**
 * Holds references to the screen's state objects, so values written through them during the retry
 * land in the same state the screen reads.
 */
internal class RetryLinksAction(
    private val busy: MutableState<Boolean>,
    private val busyPhase: MutableState<CallLinksHonesty.Phase>,
    private val error: MutableState<String?>,
    private val lastRetry: MutableState<String>,
    private val scope: CoroutineScope,
    private val info: MutableState<String?>,
    private val calls: CallRepository,
    private val mediaMode: MutableState<String>,
    private val kind: MutableState<String>,
    private val created: MutableState<CallLinkDto?>,
    private val context: Context,
    private val myLinks: MutableState<List<CallLinkDto>>,
    private val mineLoaded: MutableState<Boolean>,
    private val tab: MutableState<Int>,
    private val joinInput: MutableState<String>,
    private val preview: MutableState<CallLinkDto?>,
    private val onJoinedCall: (conversationId: String, callId: String, callerName: String, isVideoCall: Boolean) -> Unit,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    /**
     * Arguments follow retryLinksHonesty's positional order; swapping same-typed states such as
     * mediaMode and kind would still compile.
     */
    override fun invoke() = retryLinksHonesty(
        busy, busyPhase, error, lastRetry, scope, info, calls, mediaMode, kind, created,
        context, myLinks, mineLoaded, tab, joinInput, preview, onJoinedCall, onDismiss
    )
}
