/*
 * Models a marketplace sellers reply with two seller lists, optional meta and message, and a
 * soft_error flag.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class MarketplaceSellersResponse(
    val sellers: List<BusinessDto> = emptyList(),
    val data: List<BusinessDto>? = null,
    val meta: MetaDto? = null,
    val message: String? = null,
    @SerializedName("soft_error") val softError: Boolean? = null,
)
