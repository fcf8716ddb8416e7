/*
 * Holds a conversation's saved composer text plus optional reply target details.
 */
package com.qualeno.messenger.data

data class DraftSnapshot(
    val text: String = "",
    val replyToUuid: String? = null,
    val replyPreview: String? = null,
    val replyToType: String? = null,
)
