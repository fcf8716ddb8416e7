/*
 * Request body with optional notes, title and ack flag, each null by default.
 */
package com.qualeno.messenger.data.api

data class EducationAiContextBody(
    val notes: String? = null,
    val title: String? = null,
    val ack: Boolean? = null,
)
