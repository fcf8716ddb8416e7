/*
 * Response holding an optional message and an optional chat export, both defaulting to null.
 */
package com.qualeno.messenger.data.api

data class ExportConversationResponse(
    val message: String? = null,
    val export: ChatExportDto? = null,
)
