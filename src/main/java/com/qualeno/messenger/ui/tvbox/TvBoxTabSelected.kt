/*
 * Stores the selected hub tab in the shared tab state, replacing the previous tab.
 */
package com.qualeno.messenger.ui.tvbox

import androidx.compose.runtime.MutableState

internal class TvBoxTabSelected(
    private val tab: MutableState<TvHubTab>,
) : (TvHubTab) -> Unit {
    override fun invoke(it: TvHubTab) {
        tab.value = it
    }
}
