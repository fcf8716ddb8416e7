/*
 * Marketplace listing reply: catalog items, meta, a message and a soft_error flag.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MarketplaceResponse(
    val items: List<CatalogDto> = emptyList(),
    val meta: MetaDto? = null,
    val message: String? = null,
    @SerializedName("soft_error") val softError: Boolean? = null,
)
