/*
 * Pairs a local file with its bucket, size, modification time and source label.
 */
package com.qualeno.messenger.data

import java.io.File

data class LocalMediaItem(
    val file: File,
    val bucket: LocalMediaBucket,
    val displayName: String,
    val bytes: Long,
    val modifiedAtMs: Long,
    val sourceLabel: String,
)
