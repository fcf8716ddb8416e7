package com.qualeno.messenger.ui.onboarding

import androidx.compose.runtime.MutableState

/** Updates the area MutableState with the entered text. */
internal class AreaChange(
    private val areaState: MutableState<String>,
) : (String) -> Unit {
    /**
     * Stores the text unchanged, with no trimming or validation, so clearing the field stores an
     * empty string.
     */
    override fun invoke(value: String) {
        areaState.value = value
    }
}
