/*
 * Holds a backup verification response read from JSON by Gson. Snake_case JSON keys map to
 * camelCase properties through @SerializedName, while checksum and provider match keys of the same
 * name. Every property is nullable with a null default, so a key absent from the response leaves
 * its property null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * Because the flags and counts are nullable, callers must tell an absent value (null) apart from
 * false or zero.
 */
data class BackupVerifyDto(
    @SerializedName("checksum_ok") val checksumOk: Boolean? = null,
    val checksum: String? = null,
    @SerializedName("backup_id") val backupId: Long? = null,
    @SerializedName("backup_uuid") val backupUuid: String? = null,
    @SerializedName("exported_at") val exportedAt: String? = null,
    @SerializedName("include_videos") val includeVideos: Boolean? = null,
    @SerializedName("expected_conversations") val expectedConversations: Int? = null,
    @SerializedName("expected_messages") val expectedMessages: Int? = null,
    @SerializedName("restored_conversations") val restoredConversations: Int? = null,
    @SerializedName("restored_messages") val restoredMessages: Int? = null,
    @SerializedName("messages_upserted") val messagesUpserted: Int? = null,
    @SerializedName("messages_skipped_existing") val messagesSkippedExisting: Int? = null,
    @SerializedName("conversations_skipped_missing") val conversationsSkippedMissing: Int? = null,
    @SerializedName("restored_media") val restoredMedia: Int? = null,
    @SerializedName("membership_ok") val membershipOk: Boolean? = null,
    @SerializedName("restore_mode") val restoreMode: String? = null,
    val provider: String? = null,
    @SerializedName("verified_at") val verifiedAt: String? = null,
)
