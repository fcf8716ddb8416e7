package com.qualeno.messenger.data.api

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Response of the backup export request.
 */
data class BackupExportResponse(
    val message: String? = null,
    val backup: BackupMetaDto? = null,
    val snapshot: JsonElement? = null,
    @SerializedName("has_backup") val hasBackup: Boolean? = null,
    @SerializedName("last_backup_at") val lastBackupAt: String? = null,
    @SerializedName("size_bytes") val sizeBytes: Long? = null,
    val frequency: String? = null,
    @SerializedName("include_videos") val includeVideos: Boolean? = null,
    val due: Boolean? = null
) {
    /** Snapshot serialized back to a JSON string, or null when absent. */
    fun getSnapshotJson(): String? = snapshot?.toString()
}
