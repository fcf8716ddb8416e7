/*
 * Reply to a gallery upload: gallery list, single url, message.
 */
package com.qualeno.messenger.data.api

data class ServiceGalleryUploadResponse(
    val gallery: List<String>? = null,
    val honesty: String? = null,
    val url: String? = null,
    val message: String? = null
)
