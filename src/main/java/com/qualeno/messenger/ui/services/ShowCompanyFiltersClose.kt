/*
 * Hides the company filter panel; filters stay as they are and nothing reloads.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

internal class ShowCompanyFiltersClose(
    private val showCompanyFilters: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeShowCompanyFilters(showCompanyFilters, false)
    }
}
