/*
 * Wraps one optional link preview, which is null when the reply omits it.
 */
package com.qualeno.messenger.data.api

data class LinkPreviewResponse(
    val preview: LinkPreviewDto? = null
)
