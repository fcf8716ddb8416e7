/*
 * Request body naming a backup to restore by backup_id and/or backup_uuid, both optional.
 */
package com.qualeno.messenger.data.api

import com.google.gson.annotations.SerializedName

data class BackupRestoreBody(
    @SerializedName("backup_id") val backupId: Long? = null,
    @SerializedName("backup_uuid") val backupUuid: String? = null
)
