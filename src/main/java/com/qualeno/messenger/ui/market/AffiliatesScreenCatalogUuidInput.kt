/*
 * Change handler for the catalog UUID field that stores a trimmed copy of each input.
 */
package com.qualeno.messenger.ui.market

import androidx.compose.runtime.MutableState

private class AffiliatesScreenCatalogUuidInput (
    val catalogUuid: MutableState<String>
) : Function1<String, Unit> {
    override operator fun invoke(it: String) {
        // Trimming happens on every change, so typed leading or trailing spaces disappear at once.
        affiliatesScreenSetCatalogUuid(catalogUuid, it.trim())
    }
}

private fun affiliatesScreenSetCatalogUuid(catalogUuid: MutableState<String>, normalizedUuid: String) { catalogUuid.value = normalizedUuid }
