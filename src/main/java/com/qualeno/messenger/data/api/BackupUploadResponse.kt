/*
 * Gson-mapped upload reply: an optional message plus the stored backup's metadata, each possibly
 * null.
 */
package com.qualeno.messenger.data.api

data class BackupUploadResponse(
    val message: String? = null,
    val backup: BackupMetaDto? = null,
)
