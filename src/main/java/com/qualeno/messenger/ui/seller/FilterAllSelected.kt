/*
 * A no-argument callback that writes the literal "all" into the given filter state each time it is
 * invoked.
 */
package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

private class FilterAllSelected(
    private val filter: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setFilter(filter, "all")
    }
}

private fun <T> setFilter(state: androidx.compose.runtime.MutableState<T>, value: T) {
    state.value = value
}
