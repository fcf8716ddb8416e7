/*
 * One exported media file with an optional url and filename, both defaulting to null.
 */
package com.qualeno.messenger.data.api

data class ExportMediaFileDto(
    val url: String? = null,
    val filename: String? = null,
)
