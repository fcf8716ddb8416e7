/*
 * Carries the nullable path and URL given for an uploaded catalog image.
 */
package com.qualeno.messenger.data.api

data class CatalogImageUploadResponse(
    val path: String?,
    val url: String?,
)
