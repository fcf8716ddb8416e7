package com.qualeno.messenger.ui.seller

import androidx.compose.runtime.MutableState

/**
 * Zero-argument callback that selects the "draft" filter when invoked.
 */
private class FilterDraftSelected(
    private val filter: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        setFilter(filter, "draft")
    }
}
