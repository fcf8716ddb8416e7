/*
 * One session record for a peer and device, with wire version, an optional blob string, its state,
 * a stale flag and updated_at.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * An absent JSON key leaves its property null, so callers must null-check every field.
 */
data class SessionDto(
    @SerializedName("peer_id") val peerId: Long? = null,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("session_id") val sessionId: String? = null,
    @SerializedName("wire_version") val wireVersion: Int? = null,
    val blob: String? = null,
    @SerializedName("has_blob") val hasBlob: Boolean? = null,
    @SerializedName("blob_state") val blobState: String? = null,
    val stale: Boolean? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
