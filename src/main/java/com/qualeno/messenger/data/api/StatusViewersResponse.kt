package com.qualeno.messenger.data.api

/** Status viewers response: viewers list with user and viewed_at per viewer. */
data class StatusViewersResponse(
    val viewers: List<StatusViewerDto> = emptyList(),
    val message: String? = null
)
