/*
 * Backup metadata carried in the export response's backup field, mapped by Gson from snake_case
 * JSON keys.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable and default to null, so keys missing from the JSON stay null.
 */
data class BackupMetaDto(
    val id: Long? = null,
    val uuid: String? = null,
    @SerializedName("last_backup_at") val lastBackupAt: String? = null,
    @SerializedName("size_bytes") val sizeBytes: Long? = null,
    val checksum: String? = null
)
