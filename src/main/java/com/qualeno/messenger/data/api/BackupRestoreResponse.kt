/*
 * Gson maps backup and restore replies onto this class. Every field is nullable with a null
 * default, so any JSON key missing from a reply leaves its property null.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * One shape covers several replies: restore and verify results, one backup or a backups list, and
 * summary status such as has_backup, size_bytes and can_restore. It also carries the frequency and
 * include_videos settings that mirror BackupPrefsBody.
 */
data class BackupRestoreResponse(
    val message: String? = null,
    val restore: TransferRestoreDto? = null,
    val verify: BackupVerifyDto? = null,
    val backup: BackupListItemDto? = null,
    @SerializedName("has_backup") val hasBackup: Boolean? = null,
    @SerializedName("last_backup_at") val lastBackupAt: String? = null,
    @SerializedName("last_backup_label") val lastBackupLabel: String? = null,
    @SerializedName("last_backup_relative") val lastBackupRelative: String? = null,
    @SerializedName("size_bytes") val sizeBytes: Long? = null,
    @SerializedName("backup_count") val backupCount: Int? = null,
    @SerializedName("can_restore") val canRestore: Boolean? = null,
    @SerializedName("status_message") val statusMessage: String? = null,
    @SerializedName("restore_hint") val restoreHint: String? = null,
    val frequency: String? = null,
    @SerializedName("include_videos") val includeVideos: Boolean? = null,
    val due: Boolean? = null,
    val backups: List<BackupListItemDto>? = null
)
