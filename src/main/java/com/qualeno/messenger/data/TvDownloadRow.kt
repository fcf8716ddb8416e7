/*
 * Holds one offline download entry: its id, title, local file path and size in bytes.
 */
package com.qualeno.messenger.data

data class TvDownloadRow(
    val id: String,
    val title: String,
    val path: String,
    val bytes: Long,
)
