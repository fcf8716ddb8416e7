/*
 * Invoking this callback object overwrites the shared filter state with "draft", replacing
 * whatever filter was selected before.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class FilterDraftSelected(
    private val filter: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setFilter(filter, "draft")
    }
}

private fun <T> setFilter(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
