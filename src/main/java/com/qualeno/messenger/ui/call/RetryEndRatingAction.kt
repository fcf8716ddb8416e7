/*
 * Resends the end-of-call quality rating by forwarding the rating states, call holder, repository
 * and mode strings to retryEndRatingHonesty on each no-argument invoke.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import kotlinx.coroutines.CoroutineScope

/**
 * qualityRating is typed MutableState<Int>. Since MutableState is invariant, a MutableState<Int?>
 * holder, like the one HangupAction takes, cannot be passed here.
 */
internal class RetryEndRatingAction(
    private val ratingBusy: MutableState<Boolean>,
    private val ratingInfo: MutableState<String?>,
    private val ratingError: MutableState<String?>,
    private val qualityRating: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val call: MutableState<CallDto?>,
    private val ratingSubmitted: MutableState<Boolean>,
    private val calls: CallRepository,
    private val mediaMode: String,
    private val roomMode: String,
) : () -> Unit {
    /**
     * The call holder is passed rather than its current value, so the callee can read whichever
     * CallDto is current when the retry runs.
     */
    override fun invoke() = retryEndRatingHonesty(
        ratingBusy = ratingBusy,
        ratingInfo = ratingInfo,
        ratingError = ratingError,
        ratingValue = qualityRating,
        context = context,
        scope = scope,
        callState = call,
        ratingSaved = ratingSubmitted,
        repository = calls,
        mediaMode = mediaMode,
        defaultRoomMode = roomMode,
    )
}
