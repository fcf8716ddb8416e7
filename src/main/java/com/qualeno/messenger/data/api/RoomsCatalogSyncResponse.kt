/*
 * Gson maps one rooms catalog sync reply into these fields: rooms to upsert, uuids to delete, and
 * paging and version markers.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so absent keys leave the lists empty and the flags null.
 */
data class RoomsCatalogSyncResponse(
    val upserts: List<PublicRoomDto> = emptyList(),
    @SerializedName("deleted_uuids") val deletedUuids: List<String> = emptyList(),
    @SerializedName("next_since") val nextSince: String? = null,
    @SerializedName("catalog_version") val catalogVersion: String? = null,
    val unchanged: Boolean? = null,
    @SerializedName("has_more") val hasMore: Boolean? = null,
    @SerializedName("hub_meta") val hubMeta: RoomsHubMetaDto? = null,
    @SerializedName("soft_error") val softError: Boolean? = null,
    val message: String? = null,
)
