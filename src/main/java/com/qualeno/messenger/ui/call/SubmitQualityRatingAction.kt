/*
 * Adapts submitQualityRating to a one-argument callback. The chosen rating arrives as the invoke
 * parameter, and everything else comes from fields fixed at construction.
 */
package com.qualeno.messenger.ui.call

import android.content.Context
import androidx.compose.runtime.MutableState
import com.qualeno.messenger.data.CallRepository
import com.qualeno.messenger.data.api.CallDto
import kotlinx.coroutines.CoroutineScope

/**
 * Takes the same holders and strings as RetryEndRatingAction, including a non-null
 * MutableState<Int> for the rating. Both actions can therefore be built from one set of screen
 * states.
 */
internal class SubmitQualityRatingAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val ratingBusy: MutableState<Boolean>,
    private val ratingInfo: MutableState<String?>,
    private val ratingError: MutableState<String?>,
    private val call: MutableState<CallDto?>,
    private val qualityRating: MutableState<Int>,
    private val ratingSubmitted: MutableState<Boolean>,
    private val calls: CallRepository,
    private val mediaMode: String,
    private val roomMode: String,
) : (Int) -> Unit {
    /**
     * Both the new rating and the qualityRating holder go to the callee. This method does not
     * write the holder itself, so any update to it happens inside submitQualityRating.
     */
    override fun invoke(rating: Int) = submitQualityRating(
        context = context,
        scope = scope,
        ratingBusy = ratingBusy,
        ratingInfo = ratingInfo,
        ratingError = ratingError,
        callState = call,
        ratingValue = qualityRating,
        ratingSaved = ratingSubmitted,
        repository = calls,
        mediaMode = mediaMode,
        defaultRoomMode = roomMode,
        rating = rating,
    )
}
