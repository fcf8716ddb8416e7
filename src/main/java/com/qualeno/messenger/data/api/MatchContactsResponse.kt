/*
 * Models the reply to a contact match: matched users, an invite link and message, added and
 * skipped counts, and two quota objects.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the snake_case JSON keys to camelCase fields, and every field except matched
 * is nullable.
 */
data class MatchContactsResponse(
    val matched: List<MatchedContactDto> = emptyList(),
    @SerializedName("invite_url") val inviteUrl: String? = null,
    @SerializedName("invite_message") val inviteMessage: String? = null,
    @SerializedName("added_count") val addedCount: Int? = null,
    @SerializedName("skipped_count") val skippedCount: Int? = null,
    val message: String? = null,
    @SerializedName("request_quota") val requestQuota: FriendRequestQuotaDto? = null,
    @SerializedName("intro_dm_quota") val introDmQuota: IntroDmQuotaDto? = null,
)
