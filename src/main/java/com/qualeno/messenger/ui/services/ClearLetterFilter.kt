/*
 * Resets a shared, nullable letter-filter state to null; it can be passed wherever a no-argument
 * callback is expected.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

/**
 * Clears the active letter filter.
 */
internal class ClearLetterFilter(private val letterFilter: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        // Null stands for no active filter, and composables reading this state recompose after the
        // write.
        letterFilter.value = null
    }
}
