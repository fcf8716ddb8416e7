/*
 * A callback that, on each call, sets the given filter state to "published" through a generic
 * setFilter helper.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class FilterPublishedSelected(
    private val filter: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setFilter(filter, "published")
    }
}

private fun <T> setFilter(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
