/*
 * Sets both the rating error and the rating info states to null, so no rating message remains
 * shown.
 */
package com.qualeno.messenger.ui.call

import androidx.compose.runtime.MutableState

internal class ClearRatingMessagesAction(
    private val ratingError: MutableState<String?>,
    private val ratingInfo: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        ratingError.value = null
        ratingInfo.value = null
    }
}
