/*
 * Holds a location path from industry and country through city, town, sub town and area to a room
 * and conversation, with snake_case JSON keys mapped by Gson.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so missing keys stay null.
 */
data class LastRoomsPathDto(
    @SerializedName("industry_slug") val industrySlug: String? = null,
    @SerializedName("country_code") val countryCode: String? = null,
    val city: String? = null,
    val town: String? = null,
    @SerializedName("sub_town") val subTown: String? = null,
    val area: String? = null,
    @SerializedName("room_uuid") val roomUuid: String? = null,
    @SerializedName("conversation_uuid") val conversationUuid: String? = null,
)
