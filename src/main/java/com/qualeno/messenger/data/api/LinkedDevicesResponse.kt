/*
 * Holds the linked-devices payload that Gson decodes from JSON: the device list, a pending link
 * code with its expiry, remaining lifetime and QR data, session and companion counts, sync status,
 * and several hint strings.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so keys missing from the JSON leave null or an empty list;
 * SerializedName maps the snake_case keys, while devices and sync match by name.
 */
data class LinkedDevicesResponse(
  val devices: List<LinkedDeviceDto> = emptyList(),
  @SerializedName("link_code") val linkCode: String? = null,
  @SerializedName("link_expires_at") val linkExpiresAt: String? = null,
  @SerializedName("link_ttl_remaining_seconds") val linkTtlRemainingSeconds: Int? = null,
  @SerializedName("qr_payload") val qrPayload: String? = null,
  @SerializedName("qr_payload_url") val qrPayloadUrl: String? = null,
  @SerializedName("link_hint") val linkHint: String? = null,
  @SerializedName("session_count") val sessionCount: Int? = null,
  @SerializedName("other_session_count") val otherSessionCount: Int? = null,
  @SerializedName("companion_count") val companionCount: Int? = null,
  @SerializedName("current_session_id") val currentSessionId: Long? = null,
  val sync: CompanionSyncStatusDto? = null,
  @SerializedName("empty_hint") val emptyHint: String? = null,
  @SerializedName("identity_note") val identityNote: String? = null,
  @SerializedName("revoke_hint") val revokeHint: String? = null,
  @SerializedName("soft_fail_hint") val softFailHint: String? = null
)
