/*
 * Holds the backup status the server returns, mapped by Gson into one data class: counts, size,
 * timestamps, restore ability, display hints and the current and listed backups. Every property is
 * nullable and defaults to null, so a key missing from the JSON leaves its field null instead of
 * failing the parse.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BackupStatusResponse(
    @SerializedName("has_backup") val hasBackup: Boolean? = null,
    @SerializedName("last_backup_at") val lastBackupAt: String? = null,
    @SerializedName("last_backup_label") val lastBackupLabel: String? = null,
    @SerializedName("last_backup_relative") val lastBackupRelative: String? = null,
    @SerializedName("size_bytes") val sizeBytes: Long? = null,
    @SerializedName("backup_count") val backupCount: Int? = null,
    @SerializedName("can_restore") val canRestore: Boolean? = null,
    @SerializedName("status_message") val statusMessage: String? = null,
    @SerializedName("restore_hint") val restoreHint: String? = null,
    @SerializedName("empty_hint") val emptyHint: String? = null,
    @SerializedName("local_export_hint") val localExportHint: String? = null,
    @SerializedName("drive_status") val driveStatus: String? = null,
    @SerializedName("identity_note") val identityNote: String? = null,
    @SerializedName("busy_hint") val busyHint: String? = null,
    @SerializedName("select_hint") val selectHint: String? = null,
    @SerializedName("soft_fail_hint") val softFailHint: String? = null,
    val frequency: String? = null,
    @SerializedName("include_videos") val includeVideos: Boolean? = null,
    val provider: String? = null,
    val encryption: String? = null,
    @SerializedName("google_drive_available") val googleDriveAvailable: Boolean? = null,
    @SerializedName("google_drive_note") val googleDriveNote: String? = null,
    val due: Boolean? = null,
    val message: String? = null,
    @SerializedName("current_backup") val currentBackup: BackupListItemDto? = null,
    val backups: List<BackupListItemDto>? = null,
)
