/*
 * Maps a catalogue entry to its uuid, or an empty string when absent.
 */
package com.qualeno.messenger.ui.market

import com.qualeno.messenger.data.api.CatalogDto

private object CatalogUuidOrEmpty : Function1<CatalogDto, Any> {
    override fun invoke(it: CatalogDto): Any = it.uuid ?: ""
}
