/*
 * Text-field callback that keeps the shared title state equal to whatever the field last reported.
 */
package com.qualeno.messenger.ui.social

import androidx.compose.runtime.MutableState

// Updates the creator request title.
internal class CreatorTitleChangeHandler(private val creatorTitle: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        creatorTitle.value = it
    }
}
