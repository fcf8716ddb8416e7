/*
 * Shows the company filter panel by setting its visibility flag true; nothing else changes.
 */
package com.qualeno.messenger.ui.services

import androidx.compose.runtime.MutableState

internal class ShowCompanyFiltersOpen(
    private val showCompanyFilters: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        writeShowCompanyFilters(showCompanyFilters, true)
    }
}
