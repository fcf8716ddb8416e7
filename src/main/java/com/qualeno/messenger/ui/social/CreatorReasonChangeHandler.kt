/*
 * Text-field callback that keeps the shared reason state equal to whatever the field last
 * reported.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

// Updates the creator request reason.
internal class CreatorReasonChangeHandler(private val creatorReason: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        creatorReason.value = it
    }
}
