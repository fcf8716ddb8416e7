package com.qualeno.messenger.data.api

/** { "industries": [ { "slug", "name" } ] }. */
data class RoomIndustriesResponse(
    val industries: List<RoomIndustryDto> = emptyList()
)
